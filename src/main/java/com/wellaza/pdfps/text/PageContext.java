package com.wellaza.pdfps.text;

import java.util.ArrayList;
import java.util.List;

/**
 * The glyphs of one page: one glyph per character of the page text, in text order, with top-left boxes.
 */
public class PageContext {

	public final List<TextGlyph> glyphs;

	public PageContext(int rotation, List<TextGlyph> glyphs) {
		this.glyphs = glyphs == null ? new ArrayList<TextGlyph>() : glyphs;
	}

	public int getGlyphCount() {
		return this.glyphs.size();
	}

	void translate(float dx, float dy) {
		for (final TextGlyph glyph : this.glyphs) {
			glyph.x += dx;
			glyph.y += dy;
		}
	}

	/**
	 * @return the box of each character of the text, as "[[x,y,width,height],...]"
	 */
	public String getRectangles() {
		final StringBuilder out = new StringBuilder("[");
		for (final TextGlyph glyph : this.glyphs) {
			if (out.length() > 1) {
				out.append(',');
			}
			out.append(glyph);
		}
		return out.append(']').toString();
	}

	@Override
	public String toString() {
		final StringBuilder out = new StringBuilder();
		for (final TextGlyph glyph : this.glyphs) {
			out.append(glyph.text);
		}
		return out.toString();
	}
}
