package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.fonts.PdfFont;

public class FitWidthTextStamp extends TextStamp {
	private static final int defaultSize = 20;
	private static final int minSize = 0;
	private static final int maxSize = 500;

	public FitWidthTextStamp(String text, Context context) {
		super(text, context);
	}

	private void fitFontSize() {
		PdfFont oFont = this.lookupFont(fontName, fontStyle);

		final int scaleSize = 12;

		// Measure the text at a 12 point size.
		oFont.setSize(scaleSize);

		double height = computeFontHeight(oFont);
		double width = oFont.getWidth(this.text, 1);

		// Scale the measured size to the bounds and go with the smallest,
		// whether it's the width or the height.
		fontSize = (int) Math.floor(Math.min(scaleSize * bounds.width / width, scaleSize * bounds.height / height));
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		// compute the font size in case none is provided
		if (layout.getFontSize() == null)
			fitFontSize();

		return true;
	}

	@Override
	protected boolean wrapText() {
		return false;
	}

	@Override
	protected void prepareLayout() {
		centerVertically();
	}
}
