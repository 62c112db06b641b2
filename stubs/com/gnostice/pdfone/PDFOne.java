/*
 * Stand-in for the PDF library class com.gnostice.pdfone.PDFOne (library activation), written for this
 * project because the library is not available from any registry. It takes the project's encoded
 * activation values and does nothing with them.
 */
package com.gnostice.pdfone;

public class PDFOne {
    public static void activate(String key, String code) {
    }
}
