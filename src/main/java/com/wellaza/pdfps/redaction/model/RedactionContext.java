/*
 * A Source over one PDF document and a map of settings. getString reads the map, and getBounds
 * measures a page of the document. The six-argument constructor also stores a flag and two
 * opacities, which isDraftMode, getFillAlpha and getStrokeAlpha return.
 */
package com.wellaza.pdfps.redaction.model;

import com.wellaza.pdfps.redaction.annotation.api.Source;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;

import java.awt.geom.Rectangle2D;
import java.util.Map;

public class RedactionContext implements Source {

	
	/**
	 * With this constructor, draftMode stays false and both opacities stay 0, so isDraftMode
	 * returns false and getFillAlpha and getStrokeAlpha return 0.
	 */
	public RedactionContext(PdfDocument document, boolean cropToBox, Map<String, String> attributes) {
		this.document = document;
		this.cropToBox = cropToBox;
		this.attributes = attributes;
	}
	
	public RedactionContext(
			PdfDocument document, 
			boolean cropToBox, 
			Map<String, String> attributes, 
			boolean draftMode, 
			float fillOpacity, 
			float strokeOpacity) 
	{
		this(document, cropToBox, attributes);
		this.draftMode = draftMode;
		this.fillOpacity = fillOpacity;
		this.strokeOpacity = strokeOpacity;
	}


	@Override
	public int getFillAlpha() {
		// Scales the fill opacity by 255 and truncates the result, so 0.5 gives 127 (127.5
		// truncated) and 1.0 gives 255.
		return (int) (this.fillOpacity * 255f);
	}


	@Override
	public int getStrokeAlpha() {
		// Same scaling as getFillAlpha, applied to the stroke opacity.
		return (int) (this.strokeOpacity * 255f);
	}


	@Override
	public Boolean isDraftMode() {
		// The value is autoboxed from a primitive field, so it is never null.
		return this.draftMode;
	}


	@Override
	public String getString(String param) {
		return attributes.get(param);
	}


	@Override
	public Rectangle2D.Double getBounds(int pageIndex) {
		
		PdfPage page = this.document.getPage(pageIndex); 
		
        // With cropToBox, the rectangle starts at 0,0 and has the crop box's size. Otherwise it
        // starts at the crop box's left and top and has the full page's width and height.
        return new Rectangle2D.Double(
        		this.cropToBox? 0 : page.getCropLeft(), 
        		this.cropToBox? 0 : page.getCropTop(),
        		this.cropToBox? page.getCropBoxWidth() : page.getWidth(), 
        		this.cropToBox? page.getCropBoxHeight() : page.getHeight());
	}

	
	//********************************
	//Data
	//********************************
	
	private PdfDocument document;
	private boolean cropToBox;
	
	private Map<String, String> attributes;
	private boolean draftMode;
	private float fillOpacity;
	private float strokeOpacity;
}
