/*
 * Names the PDF content-stream operators used for path building, stroking, closing, CTM
 * concatenation and graphics-state save and restore, so the segment classes can compare and emit
 * them without literal strings.
 */
package com.wellaza.pdfps.contentclip;

public class OperatorNames
{
    public static final String CLOSE_STROKE = "s";
    public static final String STROKE = "S";
    public static final String CLOSE_PATH = "h";
    public static final String MOVE_TO = "m";
    public static final String RECTANGLE = "re";
    public static final String LINE_TO = "l";
    public static final String CURVE_TO = "c";
    public static final String CURVE_TO_Y = "y";
    public static final String CURVE_TO_V = "v";
    public static final String CONCATENATE = "cm";
    public static final String SAVE = "q";
    public static final String RESTORE = "Q";
}
