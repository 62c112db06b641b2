package com.wellaza.pdfps.contentclip;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.pdfbox.util.Matrix;

/**
 * A TextBounds models a bounding box in AWT page space.
 */
public class TextBounds {
	/** bounding box in page space.
	 */
	private Rectangle2D.Double bounds;

	/**
	 * Create a TextBounds from the box numbers in the given list, transformed by the given matrix
	 * and flipped against the page height.
	 *
	 * @param charData
	 * 			A list holding the box position at indices 4 and 3 and its extent at indices 2 and 1.
	 */
	public TextBounds(List charData, Matrix stringUserSpaceTransform, float pageHeight)	{
		float x1 = ContentClipper.numberAt(charData, 4);
		float y1 = ContentClipper.numberAt(charData, 3);
		float x2 = x1 + ContentClipper.numberAt(charData, 2);
		float y2 = y1 + ContentClipper.numberAt(charData, 1);

		// Take box-coordinates and transform them to 'user' coordinates'
		Point2D.Float p1 = stringUserSpaceTransform.transformPoint(x1, y1);
		Point2D.Float p2 = stringUserSpaceTransform.transformPoint(x2, y2);

		this.bounds = new Rectangle2D.Double(
				p2.x >= p1.x ? p1.x : p2.x,
				pageHeight - (p2.y >= p1.y ? p2.y : p1.y),
				p2.x >= p1.x ? p2.x - p1.x : p1.x - p2.x,
				p2.y >= p1.y ? p2.y - p1.y : p1.y - p2.y);
	}

	/** Given a sequence of regions, tells if the first region that intersects this
	 *  bounding box covers at least the given share of its area.
	 */
	public boolean overlapsAnyRegion(List<Rectangle2D.Double> rects, double minimumOverlapRatio) {
		return overlapsRatio(this.bounds, rects, minimumOverlapRatio);
	}

	public static boolean overlapsRatio(Rectangle2D.Double bounds, List<Rectangle2D.Double> rects, double overlapRatio) {
		for(Rectangle2D.Double redactRectangle : rects) {
			boolean overlaps = redactRectangle.intersects(bounds);
			if(overlaps) {
				Rectangle2D overlap = redactRectangle.createIntersection(bounds);
				return overlap.getWidth() * overlap.getHeight() >= bounds.getHeight() * bounds.getWidth() * overlapRatio;
			}
		}
		return false;
	}
}
