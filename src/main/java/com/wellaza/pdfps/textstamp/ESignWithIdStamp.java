/*
 * Draws e-signature text, moved by minus a quarter of its height, followed by a separate
 * ESignIdStamp. prepare must run before draw, because only prepare creates idStamp.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

public class ESignWithIdStamp extends ESignStamp
{
    private ESignIdStamp idStamp;

    public ESignWithIdStamp(String dataType, Context context)
    {
        super(dataType, context);
    }

    @Override
    public boolean prepare(Source source)
    {
        if (!super.prepare(source))
            return false;

        this.bounds.y += -this.bounds.height * .25;

        // The ID stamp reads its own settings from the same source, so both stamps share one set
        // of e-signature keys.
        idStamp = new ESignIdStamp(dataType, this.source);
        idStamp.prepare(source);

        return true;
    }

    @Override
    public void draw(PdfDocument document, PdfPage page)
    {
        super.draw(document, page);
        idStamp.draw(document, page);
    }

}
