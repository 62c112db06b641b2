/*
 * Element variant whose alpha is always 50, whatever input it gets, and whose fill and line
 * colours both default to one shared value.
 */
package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;

public class HighlightRedaction extends Element {

    private static final int DEFAULT_OPACITY = 50;
    /**
     * The hex digits are parsed as base 16 into an int, which serves as both the fill and the line
     * default.
     */
    private static final int DEFAULT_COLOR = Integer.parseInt("FFFF00", 16);

    public HighlightRedaction(final String dataType, final Context source) {
        super(dataType, source);
    }

    @Override
    protected int resolveAlpha() {
        return DEFAULT_OPACITY;
    }

    @Override
    protected Integer defaultFillColor() {
        return DEFAULT_COLOR;
    }

    @Override
    protected Integer defaultLineColor() {
        return DEFAULT_COLOR;
    }
}
