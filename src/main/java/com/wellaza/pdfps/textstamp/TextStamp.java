/*
 * Base text stamp. prepare reads text, alignment, font name, size, colour, style and strikethrough
 * from the layout, falling back to Arial at 20 and multiplying the size by getScaleX. draw loads
 * the font once, sets pen, brush, wrap and alignment on the page, copies the bounds into textX,
 * textY, textWidth and textHeight, and calls drawText. drawText runs prepareLayout and writes
 * through TextWriter. Subclasses adjust behaviour through the padsWidth, wrapText, isClipped,
 * prepareLayout, textColor and layoutFontSize hooks. Fonts come from a static cache, so one
 * PdfFont object can serve many stamps, and its size and style are set just before each use.
 */
package com.wellaza.pdfps.textstamp;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.draw.Element;
import com.wellaza.pdfps.redaction.FontNotFoundException;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.wellaza.pdfps.render.text.FontScanner;
import com.wellaza.pdfps.render.text.TextWriter;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextStamp extends Element {
	public enum TextAlignment {
		LEFT, RIGHT, CENTER
	};

	protected static final String alignKey = "ALIGN";
	/**
	 * Formatter alignment codes used in this class are 1 for left, 2 for right and 4 for centre.
	 */
	protected static final int alignLeft = 1;
	public static final String defaultFontName = "Arial";
	private static final double defaultFontSize = 20.0;
	private static final int defaultFlags = 0;
	/**
	 * Shared across all instances and threads. The key combines name, style, type and the unicode
	 * flag, so equal requests get the same mutable PdfFont object.
	 */
	private static final Map<String, PdfFont> fontCache = new ConcurrentHashMap<String, PdfFont>();
	// need to map font names provided in the properties as "FontName" to the file
	// name of the font
	private static final Map<String, String> standardFontMap = Map.ofEntries(
			Map.entry("Times−Roman",     "Times-Roman"),
			Map.entry("Times−Bold",      "Times-Roman"),
			Map.entry("Times−Italic",    "Times-Roman"),
			Map.entry("Times−BoldItalic","Times-Roman"),
			Map.entry("Helvetica",       "Helvetica"),
			Map.entry("Helvetica−Bold",  "Helvetica"),
			Map.entry("Helvetica−Oblique","Helvetica"),
			Map.entry("Helvetica−BoldOblique","Helvetica"),
			Map.entry("Courier",       "Courier"),
			Map.entry("Courier−Bold",  "Courier"),
			Map.entry("Courier−Oblique","Courier"),
			Map.entry("Courier−BoldOblique","Courier"),
			Map.entry("Symbol",        "Symbol"),
			Map.entry("ZapfDingbats",  "ZapfDingbats"));

	/**
	 * Alias targets are passed on to createFont, where a target listed in standardFontMap is
	 * created as a standard PDF font.
	 */
	protected final static Map<String, String>  fontAliases =  Map.ofEntries(
			Map.entry("Arial","Helvetica"),
 			Map.entry("Courier New","Courier"),
 			Map.entry("Times New Roman","Times−Roman"));

	/**
	 * The drawing region is reset from bounds on every draw, then adjusted by padsWidth and
	 * prepareLayout before drawText reads it.
	 */
	protected double textX;
	protected double textY;
	protected double textWidth;
	protected double textHeight;

	protected String text = null;
	protected String fontName = defaultFontName;
	protected int textAlign = alignLeft;
	protected double fontSize = defaultFontSize;
	/**
	 * The layout size before getScaleX is applied; BackedTextStamp restores fontSize to it.
	 */
	protected double baseFontSize = defaultFontSize;
	protected PdfFont font;
	int colorValue = 0;
	protected int fontStyle = defaultFlags;
	private boolean strikethrough = false;
	/**
	 * Alpha, from 0 to 255, of the page brush set in draw.
	 */
	protected int textAlpha = 255;

	/**
	 * Builds a stamp with no context: Element receives nulls, and a null hex string gives colour
	 * 0.
	 */
	public TextStamp(String text, String aFontName, String aHexColorString, double aFontSize, int anAlignment) {
		super(null, null);
		this.text = text;
		this.fontName = aFontName;
		this.colorValue = (aHexColorString == null) ? 0 : FileHelper.parseHexColor(aHexColorString);
		this.fontSize = aFontSize;
		this.textAlign = anAlignment;
	}

	public TextStamp(String text, Context context) {
		super(text, context);
	}

	@Override
	public boolean prepare(Source source) {
		if (!super.prepare(source))
			return false;

		this.text = layout.getText();

		this.alignment = layout.getHorizontalAlignment();

		// alignment codes: 1 left, 2 right, 4 center
		if (this.alignment != null) {
			// Matching ignores case. RIGHT gives 2, MIDDLE or CENTER gives 4, and anything else
			// gives left. A null alignment keeps the current textAlign.
			this.alignment = this.alignment.toUpperCase();
			if (this.alignment.equals(TextAlignment.RIGHT.name()))
				this.textAlign = 2;
			else if (this.alignment.equals("MIDDLE") || this.alignment.equals("CENTER"))
				this.textAlign = 4;
			else
				this.textAlign = alignLeft;
		}

		this.fontName = layout.getFontName();

		if (this.fontName == null || fontName.length() == 0)
			this.fontName = defaultFontName;

		// Null, zero or negative sizes fall back to 20. Example: a layout size of 10 with
		// getScaleX 1.5 gives fontSize 15 and baseFontSize 10.
		Double defFontSize = layout.getFontSize();

		if (defFontSize == null || defFontSize <= 0.0)
			defFontSize = defaultFontSize;

		this.fontSize = defFontSize;
		this.baseFontSize = this.fontSize;
		this.fontSize = this.fontSize * getScaleX();

		this.colorValue = layout.getFontColor(0);
		this.fontStyle = layout.getFontStyleBits();

		this.strikethrough = layout.isStrikethrough();

		return true;
	}

	/**
	 * Aliases are applied only here. The font is created at layoutFontSize, not at fontSize, so
	 * callers set the size they need afterwards.
	 */
	protected PdfFont lookupFont(String fontName, int fontStyle) {
		if (fontAliases.containsKey(fontName)) {
			String aliasName = fontAliases.get(fontName);
			return createFont(aliasName, 0, fontStyle, false);
		} else
			return createFont(fontName, 0, fontStyle, false);
	}

	/**
	 * Tries in order: the cache, a standard PDF font, a scanned font file with style fallbacks,
	 * then a font created from the bare name. It throws FontNotFoundException when all of these
	 * fail. The cache key uses the parameters, while the file search reads the this.fontName and
	 * this.fontStyle fields.
	 */
	protected PdfFont createFont(String fontName, int fontType, int fontStyle, boolean isUnicode) {
		PdfFont gnosticeFont = null;
		PdfFont result = null; // "found" font for checking if we really found a suitable font
		int actualFontStyle = this.fontStyle;
		String cacheKey = fontName + "_" + fontStyle + "_" + fontType + "_" + isUnicode;

		PdfFont cachedFont = fontCache.get(cacheKey);
		if (cachedFont != null)
			return cachedFont;

		if (standardFontMap.containsKey(fontName))
			gnosticeFont = createPdfFont(standardFontMap.get(fontName), fontType, fontStyle, isUnicode);

		if (gnosticeFont == null) {
			File file = FontScanner.getInstance().findFont(this.fontName, this.fontStyle);

			// This holds only when both style bits 2 and 4 are set; for example, style 6 retries
			// the search with style 2.
			if (file == null && (this.fontStyle & 6) == 6) {
				// Can't find a bold italic font.
				// Try to find the bold font, and we'll synthesize the italics on our own.
				actualFontStyle = this.fontStyle & ~4; // ~ITALICIZED_FONT_STYLE
				file = FontScanner.getInstance().findFont(this.fontName, actualFontStyle);
			}

			if (file == null) {
				// Can't find the specific style. Just use the base font
				// and we'll synthesize style anything we weren't able to find.
				actualFontStyle = 0;

				file = FontScanner.getInstance().getFontFile(this.fontName);
			}

			// Scanned files are created as type 2 with the full requested style. If italic was
			// requested but the file found lacks it, the font is slanted by atan(0.25), about 14
			// degrees.
			if (file != null) {
				gnosticeFont = createPdfFont(file.getAbsolutePath(), 2, this.fontStyle, isUnicode);

				if (gnosticeFont != null && (this.fontStyle & 4) != 0 && (actualFontStyle & 4) == 0) {
					gnosticeFont.setItalicAngleForNonItalicFont((float) Math.toDegrees(Math.atan(0.25f)));
				}
			}

		}

		if (gnosticeFont != null)
			result = gnosticeFont;

		if (result == null) // can we try once more?
			result = createPdfFont(fontName, fontType, fontStyle, isUnicode);

		if (result == null) {
			// Returning null will cause attempts to draw to throw a really nasty exception,
			// so make this at least somewhat informative
			throw new FontNotFoundException(this.fontName);
		}

		// Only successful results are cached; a failure throws and is tried again on the next
		// call.
		fontCache.put(cacheKey, result);
		return result;
	}

	/**
	 * Types 1 and 2 use the typed factory and set the style afterwards; other types pass the style
	 * at creation. Any exception yields null, and only the library's unsupported-format message
	 * goes unlogged.
	 */
	private PdfFont createPdfFont(String fontName, int fontType, int fontStyle, boolean isUnicode) {

		PdfFont pdfFont = null;
		int size = layoutFontSize();
		try {
			int pdfIsUnicode = isUnicode ? 1 : 0;
			if (fontType == 1 || fontType == 2) {
				// For font types 1 and 2 the type is passed on creation
				// and the style is set separately.
				pdfFont = PdfFont.create(fontName, size, pdfIsUnicode, (byte) fontType);
				pdfFont.setStyle(fontStyle);
			} else
				pdfFont = PdfFont.create(fontName, fontStyle, size, pdfIsUnicode);
		} catch (Exception e) {
			pdfFont = null;
			if (!(e instanceof PdfException) || !e.getMessage().equals("Unsupported font file or format.")) {
				FileHelper.logException(e);
			}
		}

		return pdfFont;
	}

	/**
	 * Bounding-box values are in thousandths of the em and are scaled by the font's current size,
	 * so set the size first. Example: bbox height 1000, y -200 and size 12 give 1200/1000*12 =
	 * 14.4, truncated to 14.
	 */
	protected int computeFontHeight(PdfFont font) {
		double fontHeight = font.getHeight();

		// If the font provides the bbox (bounding box),
		// use that data to come up with a more accurate height.
		if (font.getFontBBoxRect() != null) {
			PdfRect rect = font.getFontBBoxRect();
			fontHeight = (rect.getHeight() - rect.getY()) / 1000.0 * font.getSize();
		}
		return Double.valueOf(fontHeight).intValue();
	}

	/**
	 * The size used when createPdfFont builds a font; AutoFitTextStamp overrides it with its
	 * rounded fontSize.
	 */
	protected int layoutFontSize() {
		return 10;
	}

	/**
	 * fontSize is truncated to an int before measuring, and the lock covers the cached font that
	 * other stamps may share.
	 */
	public double measureHeight() {
		initFont();
		double retVal;

		synchronized (this.font) {
			this.font.setSize((int) fontSize);
			this.font.setStyle(this.fontStyle);
			retVal = this.font.getHeight();
		}

		return retVal;
	}

	public void setBounds(Rectangle2D.Double bounds) {
		this.bounds = bounds;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextAlpha(int alpha) {
		this.textAlpha = alpha;
	}

	public void setColor(int aPackedRGB) {
		this.colorValue = aPackedRGB;
	}

	public int getColor() {
		return this.colorValue;
	}

	@Override
	public void draw(PdfDocument document, PdfPage page) {
		// Null or empty text draws nothing and leaves the font unloaded.
		if (this.text == null)
			return;

		if (text.length() == 0)
			return;

		initFont();

		// The pen is always solid black and the brush alpha comes from textAlpha, while the glyph
		// colour is set on the font from textColor.
		page.setPenColor(new java.awt.Color(0, 0, 0, 255)); // Solid black for text annotation
		page.setBrushColor(new java.awt.Color(0, 0, 0, this.textAlpha));
		page.setMeasurementUnit(1);

		page.getTextFormatter().setWrap(this.wrapText());

		textX = bounds.x;
		textY = bounds.y;
		textWidth = bounds.width;
		textHeight = bounds.height;

		page.getTextFormatter().setAlignment(this.textAlign);

		java.awt.Color awtColor = this.textColor();

		synchronized (font) {
			font.setSize((int) fontSize);
			font.setStyle(this.fontStyle);
			font.setColor(awtColor);
			font.setStrokeColor(awtColor);

			// Example: a measured width of 200 becomes 220, and x moves right by 2.
			if (this.padsWidth()) {
				// pad the measured text width for proper placement
				textWidth = font.getWidth(text, 1) * 1.10;
				textX += 2;
			}

			drawText(page, text, font, this.textAlign, 1.0f, this.strikethrough);

		}
	}

	/**
	 * Draws this.text with this.strikethrough, ignoring those parameters, in a region as tall as
	 * the page. On PdfException it writes the text directly using the page width and height.
	 */
	protected void drawText(PdfPage page, String text, PdfFont font, int alignment, float horizScale, boolean hasStrikethrough) {
		try {
			// Each drawText implementation requires more setup before drawing the text.
			// If you're overriding drawText, don't forget to first prepareLayout().
			prepareLayout();
			PdfRect aRegion = new PdfRect(textX, textY, textWidth, page.getHeight());
			TextWriter writer = new TextWriter();

			writer.drawText(page, this.text, font, this.textAlign, aRegion, 1.0f, this.strikethrough, this.isClipped());

		} catch (PdfException writeException) {
			// Fall back to writing the text directly over the page width.
			PdfRect region = new PdfRect(textX, textY, page.getWidth(), page.getHeight());
			page.writeText(this.text, font, region);
		}
	}

	protected boolean padsWidth() {
		return false;
	}

	protected boolean wrapText() {
		return true;
	}

	protected boolean isClipped() {
		return true;
	}

	protected void prepareLayout() {
	}

	/**
	 * Any character at or above 128 selects font type 2 with unicode. The font is kept for the
	 * life of the stamp, so a later setText does not pick it again.
	 */
	private void initFont() {
		// init the font only once
		if (this.font != null)
			return;

		boolean hasUnicode = false;

		for (int i = 0; i < this.text.length(); ++i)
			if (this.text.charAt(i) >= 128) {
				hasUnicode = true;
				break;
			}

		if (hasUnicode) {
			// replace tabs with spaces in unicode text
			if (this.text.contains("\t")) {
				this.text = this.text.replaceAll("\t", " ");
			}
		}

		this.font = createFont(this.fontName, hasUnicode ? 2 : 0, this.fontStyle, hasUnicode);
	}

	@Override
	public String toString() {
		return new StringBuffer().append(super.toString()).append(":").append(this.text).toString();
	}

	/**
	 * Color(int) ignores the top byte of colorValue, so the colour itself is opaque.
	 */
	protected Color textColor() {
		return new Color(colorValue);
	}

	protected void setColorHex(String aHexColorString) {
		this.colorValue = FileHelper.parseHexColor(aHexColorString);
	}

	/**
	 * Subclasses call this after super.prepare so that it overrides the layout's alignment.
	 */
	protected void alignCenter() {
		this.textAlign = 4;
	}

	/**
	 * Reads this.font, so initFont must have run first; draw ensures this before drawText calls
	 * prepareLayout. Example: textHeight 40 and a font height of 12 move textY by 14.
	 */
	protected void centerVertically() {
		int size = this.font.getSize();

		PdfFont oFont = this.lookupFont(fontName, fontStyle);
		oFont.setSize(size);

		this.textY += ((this.textHeight - oFont.getHeight()) / 2);
	}
}
