/*
 * Draws text inside a padded box, centring it vertically and clipping it to the box. drawText
 * shrinks the box by PADDING and measures the widest space-separated word. It wraps the text to at
 * least that width with the inherited wrapLines, gets a starting y from verticalOffset and keeps
 * only as many lines as linesThatFit allows. Each line is then trimmed to the box width and passed
 * to the inherited drawTextLine, with y advancing by font size times line spacing.
 */
package com.wellaza.pdfps.render.text;

import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.fonts.PdfFont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextBlockWriter extends TextWriter {
	private static final double PADDING = 1.875;
	
	@Override
	public void drawText(PdfPage page, String text, PdfFont font, int align, PdfRect box, float lineSpacing, boolean hasStrikethrough,
			boolean breakWords) {
		
        // The origin moves in by PADDING, and y then moves back by the font height minus the font
        // size. Width and height each lose PADDING only once, so the far edges get no inner
        // margin.
        PdfRect boundingBox = new PdfRect(box.getX() + PADDING, 
        		box.getY() + PADDING - (font.getHeight() - font.getSize()), 
        		box.getWidth() - PADDING, 
        		box.getHeight() - PADDING);
		
        List<String> textList = Arrays.asList(text.split(" "));
        // Width of the widest single word. Wrapping never uses a width below this, so with a
        // narrow box, words are never split by wrapLines here.
        double maxWordWidth = maxWidth(textList, font); 
        
        double contentWidth = Math.max(boundingBox.getWidth(), maxWordWidth);
        
        List<String> wrappedLines = wrapLines(text, font, contentWidth, breakWords);
        
        double fontSize = font.getSize(); 
        
        double yOffset = verticalOffset(fontSize, lineSpacing, wrappedLines.size(), boundingBox);

        List<String> fitLines = linesThatFit(wrappedLines, boundingBox.getHeight(), fontSize, lineSpacing);
        
        for (String fitLine : fitLines) {
        	// When there is total width wider than the containing box.
        	double xOffset = 0;
        	// When a word is wider than the padded box, each line is shifted so it is centred
        	// within the widest-word width. align is forced to 1 (left), so the formatter does not
        	// realign the already offset text.
        	if (maxWordWidth > boundingBox.getWidth()) {
				// Centre-align text relative to the center of the boundingbox.
				xOffset = PADDING + centerOffset(fitLine, maxWordWidth, font);
				// Left alignment; the offset does the centering.
				align = 1;
			}
        	// Trim the line to fit the box width
        	fitLine = trimToWidth(fitLine, font, xOffset, box.getWidth());
        	// Draw
        	drawTextLine(page, fitLine, font, align, box, yOffset, hasStrikethrough, xOffset);
        	yOffset += fontSize * lineSpacing;
        }
	}
    
	private String trimToWidth(String line, PdfFont font, double xOffset, double lineWidth) {
		String trimmedLine = line;
		double realWidth = font.getWidth(trimmedLine, 1) + xOffset;
		// Removes one trailing character per pass and measures again. The result can be an empty
		// string when even one character plus xOffset is too wide, and drawTextLine then draws
		// nothing.
		while (realWidth > lineWidth && trimmedLine.length() > 0) {
			trimmedLine = trimmedLine.substring(0, trimmedLine.length()-1);
			realWidth = font.getWidth(trimmedLine, 1) + xOffset;
		}
		return trimmedLine;
	}

	public double verticalOffset(double fontSize, double lineSpacing, int lines, PdfRect boundingBox) {
    	double yOffset = boundingBox.getY();
		double textHeight = fontSize * lines * lineSpacing;
        // A capacity below one means the box is shorter than one line. Example: height 8, font 10,
        // spacing 1 gives capacity 0 and shifts y by (8 - 10)/2 = -1, above the top. With height
        // 30, font 10, spacing 1.5 and one line, the block is 15 tall, so y moves down by 7.5. A
        // block at least as tall as the box stays at the top.
        if (linesCapacity(boundingBox.getHeight(), fontSize, lineSpacing) < 1) {
        	// Less than one line.
        	yOffset += (boundingBox.getHeight() - fontSize)/2; 
        } else if (textHeight < boundingBox.getHeight()) {
        	// Center the overall block.
        	yOffset += (boundingBox.getHeight() - textHeight)/2; 
        }
        return yOffset;
    }
    
    public double centerOffset(String line, double contentWidth, PdfFont font) {
		double lineWidth = font.getWidth(line, 1);
		// How much to shift the line to be centered relative to the 
		// centerpoint of the boundingBox.
		return (contentWidth - lineWidth)/2;
	}
    
    public double maxWidth(List<String> textList, PdfFont font) {
    	double maxWidth = 0;
    	for (String line : textList) {
			double width = font.getWidth(line, 1);
			maxWidth = (maxWidth < width)? width : maxWidth;
		}
		return maxWidth;
	}
    
	public List<String> linesThatFit(List<String> wrappedLines, double boxHeight, double fontSize, float spacing) {
		List<String> previewLines = new ArrayList<>();
		double linesCapacity = linesCapacity(boxHeight, fontSize, spacing);
		
		// At least one line is always kept, even when the box is shorter than a line, so the first
		// line is still drawn.
		linesCapacity = (linesCapacity < 1)? 1 : linesCapacity;
		for (int i = 0; i < linesCapacity && i < wrappedLines.size(); i++) {
		    previewLines.add(wrappedLines.get(i));
		}
		return previewLines;
	}
	
	private double linesCapacity(double boxHeight, double fontSize, double spacing) {
		// Whole lines only. Height 30 with font 10 and spacing 1.2 gives floor(2.5) = 2 lines.
		return  Math.floor(boxHeight / (fontSize * spacing));
	}
}
