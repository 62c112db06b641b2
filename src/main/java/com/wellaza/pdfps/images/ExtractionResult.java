package com.wellaza.pdfps.images;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;
import java.util.List;

@JbsfResponseObject
public class ExtractionResult {
  private List<ExtractedImage> pages = new ArrayList<ExtractedImage>();

  /**
   * @return the pages
   */
  public List<ExtractedImage> getPages() {
    return pages;
  }

  /**
   * @param pages the pages to set
   */
  public void setPages(List<ExtractedImage> pages) {
    this.pages = pages;
  }
}
