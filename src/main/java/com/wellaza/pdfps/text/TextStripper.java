package com.wellaza.pdfps.text;

import java.io.IOException;
import java.io.Writer;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Collects one glyph per character of a page's text, with word and line separators as glyphs too, up to a
 * per-page character limit.
 */
class TextStripper extends PDFTextStripper {

	private final int limit;
	private boolean sortRtl;

	private int rotation;
	private GlyphBoxBuilder builder;
	private final List<TextGlyph> glyphs = new ArrayList<>();
	private TextGlyph previous;

	TextStripper(int limit, boolean sortRtl) throws IOException {
		this.limit = limit;
		this.sortRtl = sortRtl;
	}

	void setFirstPage(int pageNumber) {
		setStartPage(pageNumber);
	}

	void setLastPage(int pageNumber) {
		setEndPage(pageNumber);
	}

	void extractText(PDDocument document, Writer writer, boolean sortRtl) throws IOException {
		this.sortRtl = sortRtl;
		writeText(document, writer);
	}

	PageContext getContext() {
		for (final TextGlyph glyph : this.glyphs) {
			glyph.normalize();
		}
		return new PageContext(this.rotation, this.glyphs);
	}

	@Override
	protected void startPage(PDPage page) throws IOException {
		super.startPage(page);
		this.rotation = page.getRotation();
		this.builder = new GlyphBoxBuilder(this.rotation);
		this.glyphs.clear();
		this.previous = null;
	}

	@Override
	protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
		final List<TextGlyph> word = new ArrayList<>();
		final StringBuilder unicode = new StringBuilder();
		for (final TextPosition position : textPositions) {
			final String chars = position.getUnicode();
			for (int i = 0; i < chars.length(); i++) {
				final TextGlyph glyph = this.builder.computeBox(position, this.previous, i, chars.length());
				glyph.text = chars.substring(i, i + 1);
				word.add(glyph);
				this.previous = glyph;
			}
			unicode.append(chars);
		}
		// the glyphs of a right-to-left word come in visual order: put them in reading order
		if (this.sortRtl && new Bidi(unicode.toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).isRightToLeft()) {
			Collections.reverse(word);
		}
		for (final TextGlyph glyph : word) {
			add(glyph);
		}
	}

	@Override
	protected void writeWordSeparator() throws IOException {
		addSeparator(" ");
	}

	@Override
	protected void writeLineSeparator() throws IOException {
		addSeparator("\n");
		this.previous = null;
	}

	/**
	 * A separator gets an empty box right after the glyph before it; a word separator is stretched up to the next glyph.
	 */
	private void addSeparator(String text) {
		final TextGlyph separator = this.previous == null ? new TextGlyph(text, 0, 0, 0, 0) : new TextGlyph(this.previous);
		separator.text = text;
		if (separator.rotated) {
			separator.y += separator.height;
			separator.height = 0;
		} else {
			separator.x += separator.width;
			separator.width = 0;
		}
		separator.estimated = true;
		add(separator);
		this.previous = separator;
	}

	private void add(TextGlyph glyph) {
		if (this.glyphs.size() < this.limit) {
			this.glyphs.add(glyph);
		}
	}
}
