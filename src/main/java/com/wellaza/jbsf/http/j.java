/*
 * Constants naming the Wellaza-prefixed request headers; the class holds no state or behavior.
 */
package com.wellaza.jbsf.http;

/**
 * Request header names.
 */
public class j {

    public static final String WELLAZA_HEADER_PNAME = "Wellaza-Parent-Name";
    public static final String WELLAZA_HEADER_PPID = "Wellaza-Parent-Pid";
    public static final String WELLAZA_HEADER_PTASKID = "Wellaza-Parent-Taskid";
    public static final String WELLAZA_HEADER_GID = "Wellaza-Gid";
}
