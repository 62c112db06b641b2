/*
 * Response list of extracted portfolio files, kept in insertion order. EmbeddedFileWriter appends
 * to it through addFile during its walk.
 */
package com.wellaza.pdfps.portfolio;

import com.wellaza.jbsf.JbsfResponseObject;

import java.util.ArrayList;
import java.util.List;

@JbsfResponseObject
public class FileList {
  private List<FileEntry> files = new ArrayList<FileEntry>();

  /**
   * @return the files
   */
  public List<FileEntry> getFiles() {
    return files;
  }
  
  public void addFile(FileEntry fileEntry) {
    files.add(fileEntry);
  }

  /**
   * @param files the files to set
   */
  public void setFiles(List<FileEntry> files) {
    // Replaces the list reference itself; later addFile calls go to the new list.
    this.files = files;
  }
}
