/*
 * Holds two public static string fields that are not final, so any caller can read or replace them
 * at run time.
 */
package com.wellaza.pdfps.render.text;

public class StringConstants {
	
	public static String encodedValueA = "RW82E0:Z0922T8:53G88WV:KE75QD0:943010";
	public static String encodedValueB = "586V22FQ:5AX2A29EO:72Z596R00:IN8RN0531:R12";
	
}
