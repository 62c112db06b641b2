/*
 * Wraps text to a width and writes it line by line onto a PDF page through the page's text
 * formatter. wrapLines splits on newlines and cuts each paragraph at the last space that fits. It
 * puts the leftover back into the paragraph list so it is wrapped again. drawText stacks the lines
 * downward from the top of the box. drawTextLine writes one line and, for strikethrough, reads
 * offsets from an AWT font built by toAwtFont. toAwtFont caches fonts in a map shared by all
 * instances and can fall back to files found by FontScanner.
 */
package com.wellaza.pdfps.render.text;

import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.fonts.PdfFont;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper for writing text to a PDF.
 */
public class TextWriter {
	/**
	 * Shared by all instances and keyed by base name, size and style. Two threads missing the same
	 * key may both build the font, and the last put wins.
	 */
	private static Map<FontKey, Font> fontCache = new ConcurrentHashMap<>();

    public TextWriter() {
    }


    /**
     * Wrap lines of text to fit a given box.
     *  
     * @param text - Full body of text
     * @param font - Font to use for wrapping
     * @param boxWidth - Width to wrap within.
     * @param breakWords - Whether words too wide for the box may be broken.
     * @return List of strings that each fit within the width provided.
     */
    public static List<String> wrapLines(String text, PdfFont font, double boxWidth, boolean breakWords) {
        List<String> lines = new ArrayList<>();

        // Get all the paragraphs into a list where they will be individually wrapped
        List<String> paragraphs = new LinkedList<>();
        // String.split drops trailing empty strings, so "a\n\n" gives one paragraph. Empty lines
        // inside the text stay as empty strings, which always fit and become empty lines.
        Collections.addAll(paragraphs, text.split("\n"));

        // Need to keep track of current insert position for looping back around
        ListIterator<String> itr = paragraphs.listIterator();
        lineLoop:
        while (itr.hasNext()) {
            String line = itr.next();
            double lineWidth = font.getWidth(line, 1);
            // Does the whole line fit within the box?
            if (lineWidth <= boxWidth) {
                lines.add(line);
            } else { // Need to sub-divide the line on word breaks.
                int lastWordBreak = line.lastIndexOf(' ');
                String linePart = line;
                // Drops words from the end one at a time until the prefix fits or no space is
                // left. Example: for "aa bb cc" it tries "aa bb" and then "aa".
                while (lastWordBreak > -1) {
                    linePart = linePart.substring(0, lastWordBreak); // Remove the last word
                    lineWidth = font.getWidth(linePart, 1);
                    if (lineWidth <= boxWidth) { 
                        // Found part of the line that fits
                        break;
                    }
                    lastWordBreak = linePart.lastIndexOf(' ');
                }
                
                if (lastWordBreak > -1) {
                    lines.add(linePart);
                    // Add the leftovers for wrapping at the next line.
					itr.add(line.substring(lastWordBreak + 1));
					// Go back to the previous element, so next iteration goes
					// over this new one. (in case whole thing doesn't fit on
					// 1 line)
					itr.previous();
                } else {
                	// Reached when no prefix ending at a space fits, because the line has no space
                	// or its first word alone is too wide.
                	String rest = "";
                	// A shorter linePart means the line contained a space. The line is split into
                	// its first word and a rest that starts with the space.
                	if (linePart.length() != line.length()) {
                		int firstWordBreak = line.indexOf(' ');
                		rest = line.substring(firstWordBreak);
                	    line = line.substring(0, firstWordBreak);
                	}
                	if (breakWords) {
                		// Tries the longest prefix first, shrinking one character at a time, and
                		// queues the rest of the word plus the remaining text. Example: for
                		// "abcdef ghi" where three characters fit, it adds "abc" and queues "def
                		// ghi".
                		for (int i = line.length(); i > 0; i--) {
                			linePart = line.substring(0, i);
                			lineWidth = font.getWidth(linePart, 1);
                			if (lineWidth <= boxWidth) {
                				lines.add(linePart);
                				itr.add(line.substring(i) + rest);
                				itr.previous();
                				continue lineLoop;
                			}
                		}
                		// Reached only when not even one character fits. One empty line is added
                		// per character, and neither the word nor rest is queued again.
                		for (int i = 0; i < line.length(); i++) {
                			lines.add("");
                		}
                	} else {
                		// Without breakWords, the overlong word is kept whole. rest loses its
                		// leading space before it is queued for wrapping.
                		lines.add(line);
                		if (rest.length() > 0) {
                			if (rest.indexOf(' ') == 0) { rest = rest.substring(1, rest.length()); }
                			itr.add(rest);
                			itr.previous();
                		}
                	}
                }
            }
        }
        return lines;
    }
    
	public void drawText(PdfPage currentPage, String text, PdfFont font, int align, PdfRect box, float lineSpacing, boolean hasStrikethrough,
			boolean breakWords) {
        List<String> lines = wrapLines(text, font, box.width(), breakWords);

        double fontSize = font.getSize(); 
        // The first line starts at the box top, and each later line moves down by fontSize *
        // lineSpacing, with no vertical centring or clipping.
        double yOffset = box.getY();

        for (String line : lines) {
        	drawTextLine(currentPage, line, font, align, box, yOffset, hasStrikethrough, 0);
        	yOffset += fontSize * lineSpacing;
        }
	}

    /**
     * Draw a single line of text, optionally struck through.
     *
     */
	protected void drawTextLine(PdfPage currentPage, String line, PdfFont font, int align, PdfRect bounds, double yOffset,
			boolean hasStrikethrough, double xOffset) {
		// Null, empty and whitespace-only lines draw nothing, not even a strikethrough.
		if (line == null || line.isEmpty()) {
        	return;
        }
		
        if (line.trim().isEmpty()) { return; }
        
        double x0 = bounds.getX();
        
        currentPage.getTextFormatter().setAlignment(align);
        currentPage.getTextFormatter().setCharSpacing(0);
        
        // Draw using PDF internal renderer
        currentPage.writeText(line, font, 
        		// Line box height is the font height.
        		new PdfRect(x0, yOffset, bounds.getWidth(), font.getHeight()),
        		0, xOffset);
        
        if (hasStrikethrough) { 
        	double lineWidth = font.getWidth(line, 1);
        	double sx0, sx1;
        	// Align codes 1, 2 and 4 are left, right and centre. Any other code throws, but only
        	// when strikethrough is requested, and only after the text has been written.
        	switch (align) {
        	case 1: // left
        		sx0 = x0;
        		sx1 = x0 + lineWidth;
        		break;
        	case 2: // right
        		sx1 = x0 + bounds.getWidth();
        		sx0 = sx1 - lineWidth;
        		break;
        	case 4: // center
        		double xCenter = x0 + bounds.getWidth()/2d;
        		sx0 = xCenter - lineWidth/2d;
        		sx1 = xCenter + lineWidth/2d;
        		break;
    		default:
    			throw new RuntimeException("Invalid text align value provided: " + align);
        	}
        	 
        	Font awtFont = toAwtFont(font);
        	// A 1x1 image supplies a Graphics object, which is needed only to query AWT font
        	// metrics.
        	BufferedImage bufferedImage = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
        	FontMetrics fontMetrics = bufferedImage.getGraphics().getFontMetrics(awtFont);
        	LineMetrics lineMetrics = fontMetrics.getLineMetrics(line, bufferedImage.getGraphics());
        	double sOffset = lineMetrics.getStrikethroughOffset();
        	double sThickness = lineMetrics.getStrikethroughThickness();
        	// AWT gives the strikethrough offset relative to the baseline, with negative values
        	// above it. Adding the ascent to the line top finds the baseline first.
        	double sy0 = yOffset + lineMetrics.getAscent() + sOffset;
        	currentPage.setPenWidth(sThickness);
        	currentPage.setPenColor(font.getColor());
        	currentPage.setBrushColor(font.getColor());
        	currentPage.drawLine(sx0, sy0, sx1, sy0);
		}
	}

	private Font toAwtFont(PdfFont font) {
		FontKey key = new FontKey(font);
		// The check and the put are separate steps, so concurrent callers can build the same font
		// twice. The entry is stored only once the font is built.
		if (!fontCache.containsKey(key)) {
			int style = Font.PLAIN;
			// PDF style bits: 2 = bold, 4 = italic
			if (0 != (font.getStyle() & 2)) { style |= Font.BOLD; }
			if (0 != (font.getStyle() & 4)) { style |= Font.ITALIC; }
			
			String name = font.getBaseFontName();
        	Font awtFont = new Font(name, style, font.getSize());
			// AWT reports "Dialog" when the requested name is not installed. The font file is then
			// taken from FontScanner, which must already be initialized, or getInstance throws.
			if ("Dialog".equals(awtFont.getFontName()) && !"Dialog".equals(name)) {
				// AWT fell back to "Dialog"; load the font file found by the scanner instead.
				File sysFont = FontScanner.getInstance().getFontFile(name);
				try {
					// deriveFont(float) sets the size and deriveFont(int) then sets the style. The
					// order matters because the two overloads change different attributes.
					awtFont = Font.createFont(Font.TRUETYPE_FONT, sysFont)
							.deriveFont((float) font.getSize())
							.deriveFont(style);
				} catch (FontFormatException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			
        	fontCache.put(key, awtFont);
		}
		return fontCache.get(key);
	}

	/**
	 * Immutable cache key. equals and hashCode use the same three fields, as the map requires.
	 * Sizes are compared with floatToIntBits, so 0.0f and -0.0f are different keys.
	 */
	private static class FontKey {
		public final String baseFontName;
		public final float size;
		public final int style;
		
		public FontKey(PdfFont font) {
			baseFontName = font.getBaseFontName();
			size = font.getSize();
			style = font.getStyle();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((baseFontName == null) ? 0 : baseFontName.hashCode());
			result = prime * result + style;
			result = prime * result + Float.floatToIntBits(size);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			FontKey other = (FontKey) obj;
			if (baseFontName == null) {
				if (other.baseFontName != null)
					return false;
			} else if (!baseFontName.equals(other.baseFontName))
				return false;
			if (style != other.style)
				return false;
			if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
				return false;
			return true;
		}
	}
}
