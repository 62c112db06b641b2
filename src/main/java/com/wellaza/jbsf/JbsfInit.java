/*
 * A single method that returns a string-to-string map, named for logger initialization.
 */
package com.wellaza.jbsf;

import java.util.Map;

public interface JbsfInit
{
    Map<String, String> initLoggerReplaceMap();
}
