/*
 * Declares the per-page bounds, draft mode, fill and stroke alpha and named strings an annotation
 * can draw on.
 */
package com.wellaza.pdfps.redaction.annotation.api;

import java.awt.geom.Rectangle2D;

public interface Source
{
	public String getString (String name);

	public Rectangle2D.Double getBounds (int pageNumber);

	public Boolean isDraftMode ();

	public int getFillAlpha ();

	public int getStrokeAlpha ();

}
