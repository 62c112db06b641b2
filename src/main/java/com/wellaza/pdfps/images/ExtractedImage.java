/*
 * Response object for one extracted image: the path of its file and the number of its page, each
 * set through its own setter.
 */
package com.wellaza.pdfps.images;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class ExtractedImage {
  private String filePath;
  private int pageNumber;

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }
}
