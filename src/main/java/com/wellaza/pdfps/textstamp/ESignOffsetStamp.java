/*
 * Draws ESignStamp text with its bounds moved by minus a quarter of their height, so 40 high gives
 * minus 10.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;

public class ESignOffsetStamp extends ESignStamp {
	public ESignOffsetStamp(String dataType, Context context) {
		super(dataType, context);
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		this.bounds.y += -this.bounds.height * .25;

		return true;
	}

}
