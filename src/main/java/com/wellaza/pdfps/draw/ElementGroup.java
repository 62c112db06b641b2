package com.wellaza.pdfps.draw;

import com.wellaza.pdfps.redaction.annotation.api.Context;

/**
 * A strikethrough: one line through the middle of each marked text line.
 */
public class ElementGroup extends CompositeAnnotation {

    public ElementGroup(String dataType, Context k) {
        super(dataType, k);
    }

    @Override
    protected boolean isStrikethrough() {
        return true;
    }

    @Override
    protected Element createChild(Context k) {
        return new LineAnnotation(dataType, k);
    }
}
