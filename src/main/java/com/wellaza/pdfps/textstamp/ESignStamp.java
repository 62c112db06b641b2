/*
 * Reads e-signature settings from the source under fixed keys into protected fields, turning null
 * strings into empty ones and missing integers into 0, for subclasses to apply. prepare also
 * nudges the bounds vertically and shifts them right, and padsWidth makes TextStamp.draw size the
 * region to the measured text.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;

public class ESignStamp extends TextStamp {
	private static final String uuidKey = "uuid";
	private static final String dateKey = "eSignDate";
	private static final String idLabelKey = "eSignIdLabel";
	private static final String widthKey = "eSignWidth";
	private static final String heightKey = "eSignHeight";
	private static final String fontFaceKey = "eSignFontFace";
	private static final String fontSizeKey = "eSignFontSize";

	protected String uuid = "";
	protected String signDate = "";
	protected String idLabel = "";
	protected int signWidth;
	protected int signHeight;
	protected String fontFace = "";
	protected int signFontSize;

	public ESignStamp(String dataType, Context context) {
		super(dataType, context);
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		uuid = FileHelper.emptyIfNull(this.source.getString(uuidKey));
		signDate = FileHelper.emptyIfNull(this.source.getString(dateKey));
		idLabel = FileHelper.emptyIfNull(this.source.getString(idLabelKey));
		signWidth = this.source.getInteger(widthKey, 0);
		signHeight = this.source.getInteger(heightKey, 0);
		fontFace = FileHelper.emptyIfNull(this.source.getString(fontFaceKey));
		signFontSize = this.source.getInteger(fontSizeKey, 0);

		// fontSize here is the scaled value from TextStamp.prepare. Up to 20, y moves by 1% of the
		// height; above that, by 10%. For example, height 30 at size 24 gives minus 3.
		if (fontSize <= 20) {
			this.bounds.y += -this.bounds.height * 0.01;
		} else {
			this.bounds.y += -this.bounds.height * (0.10);
		}

		this.bounds.x += 2;

		return true;
	}

	@Override
	protected boolean padsWidth() {
		return true;
	}

}
