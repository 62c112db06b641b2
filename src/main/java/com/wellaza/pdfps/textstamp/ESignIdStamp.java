/*
 * Builds the ID line of an e-signature: " label uuid date". After ESignStamp has read its
 * settings, each value falls back to a constant when it is zero, negative or empty. The bounds are
 * then moved vertically by their height less the line height and font size.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;

public class ESignIdStamp extends ESignStamp
{
    private static final String defaultIdPrefix = "eSign ID:";
    private static final int defaultWidth = 280;
    private static final int defaultLineHeight = 10;
    private static final String defaultFontFace = "Tahoma";
    private static final int defaultSignFontSize = 8;

    public ESignIdStamp(String dataType, Context context)
    {
        super(dataType, context);
    }

    @Override
    public boolean prepare(Source source)
    {
        if (!super.prepare(source))
            return false;

        this.bounds.width = (this.signWidth <= 0) ? defaultWidth : signWidth;
        int heightValue = (this.signHeight <= 0) ? defaultLineHeight : signHeight;

        // With no label, date or font face given, the text becomes " eSign ID: <uuid> (" plus
        // today's date in the month-name pattern and ")", drawn in Tahoma at size 8.
        this.text = " " + ((this.idLabel.length() == 0) ? defaultIdPrefix : this.idLabel);
        this.text += " " + this.uuid + " ";
        this.text += (this.signDate.length() == 0) ? "(" + FileHelper.formatNow("MMMM d, yyyy") + ")" : this.signDate;

        this.fontName = (this.fontFace.length() == 0) ? defaultFontFace : this.fontFace;
        this.fontSize = (this.signFontSize <= 0) ? defaultSignFontSize : signFontSize;

        // Example: bounds height 50, line height 10 and font size 8 move y by 32.
        this.bounds.y += this.bounds.height - (heightValue + this.fontSize);

        return true;
    }
}
