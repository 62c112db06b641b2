package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.wellaza.pdfps.render.text.TextWriter;
import com.gnostice.pdfone.fonts.PdfFont;

import java.util.List;

public class AutoFitTextStamp extends BackedTextStamp
{
    public AutoFitTextStamp(String dataType, Context context)
    {
        super(dataType, context);
    }

    @Override
    public boolean prepare(Source source)
    {
        if (!super.prepare(source))
            return false;

        this.fontSize = computeFitFontSize();

        background.setFill(false);
        background.setStroke(false);
        background.setAlpha(0);

        return true;
    }

    int computeFitFontSize()
    {
        PdfFont fitFont = this.lookupFont(this.fontName, this.fontStyle);

        // Binary search for the largest font size whose wrapped lines fit the bounds.
        int min = 1, max = source == null ? 0 : source.getInteger("maxFontSize", 0);

        if (max == 0)
            max = (int) this.bounds.height;

        double maxWidth = this.bounds.width - 3;
        final double correctionFactor = 0.95; // height correction factor
        final double fudge = 0.5; // the fudge factor to return it to its normal even value

        LOOP:
        while (min < max)
        {
            int px = (min + max) / 2;

            // Apply the correction factor before breaking the text into lines.
            fitFont.setSize(Double.valueOf((px - fudge) * correctionFactor).intValue());
            List<String> lines = TextWriter.wrapLines(this.text, fitFont, maxWidth, true);

            fitFont.setSize(px);

            int lineHeight = computeFontHeight(fitFont);

            if (lines.size() * lineHeight <= this.bounds.height)
            {
                if (min == px)
                    break LOOP;

                min = px;
            } else
            {
                max = px;
            }
        }

        // remove the fudge factor and apply the correction
        return Double.valueOf((fitFont.getSize() - fudge) * correctionFactor).intValue();
    }

    @Override
    protected int layoutFontSize()
    {
        return (int) Math.round(this.fontSize);
    }
}
