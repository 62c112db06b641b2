/*
 * Mutable character box with text, position, signed size, space width and flags for rotated text
 * and estimated width.
 */
package com.wellaza.pdfps.text;

import com.wellaza.pdf.FileHelper;

public class TextGlyph {

	public boolean rotated = false;
	public boolean estimated = false;
	String text;
	float width;
	float height;
	float x;
	float y;
	public float spaceWidth;

	public TextGlyph(String text, float x, float y, float width, float height) {
		this.text = text;
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;

		this.spaceWidth = 0;
	}

	public TextGlyph(TextGlyph character) {
		this.text = character.text;
		this.width = character.width;
		this.height = character.height;
		this.x = character.x;
		this.y = character.y;
		this.spaceWidth = character.spaceWidth;
		estimated = character.estimated;
		rotated = character.rotated;
	}

	public TextGlyph() {
	}

	@Override
	public String toString() {
		return "[" + FileHelper.formatDecimal(this.x, 2) + "," + FileHelper.formatDecimal(this.y, 2) + "," + FileHelper.formatDecimal(this.width, 2) + "," + FileHelper.formatDecimal(this.height, 2)
				+ "]";
	}

	/**
	 * Turns negative sizes, as left by rotation, into positive ones and moves the origin to the
	 * low corner: x 10 with width -4 becomes x 6 with width 4.
	 */
	public void normalize() {
		if (this.width < 0) {
			this.width = -this.width;
			this.x -= this.width;
		}
		if (this.height < 0) {
			this.height = -this.height;
			this.y -= this.height;
		}
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public float getHeight() {
		return this.height;
	}

	public float getWidth() {
		return this.width;
	}

	public String getText() {
		return this.text;
	}
}
