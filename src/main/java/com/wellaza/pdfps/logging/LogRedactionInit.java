/*
 * Gives the framework a logger replace map that pairs each of the srcPassword, appendedPassword,
 * header and footer keys with "***"; a new map is built on each call.
 */
package com.wellaza.pdfps.logging;

import com.wellaza.jbsf.JbsfInit;

import java.util.HashMap;
import java.util.Map;

public class LogRedactionInit implements JbsfInit
{

    @Override
    public Map<String, String> initLoggerReplaceMap()
    {
        Map<String, String> replaceMap = new HashMap<>();
        replaceMap.put("srcPassword","***");
        replaceMap.put("appendedPassword", "***");
        replaceMap.put("header", "***");
        replaceMap.put("footer", "***");
        return replaceMap;
    }

}
