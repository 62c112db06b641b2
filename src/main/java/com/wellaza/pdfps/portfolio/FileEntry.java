/*
 * Pairs the display name, with its folder prefix, with the path where the extracted file was
 * written. Only the path has a getter.
 */
package com.wellaza.pdfps.portfolio;

import com.wellaza.jbsf.JbsfResponseObject;

@JbsfResponseObject
public class FileEntry {

  private String displayName;
  private String filePath;

  public FileEntry(String displayName, String filePath) {
    this.displayName = displayName;
    this.filePath = filePath;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return filePath;
  }
  
}
