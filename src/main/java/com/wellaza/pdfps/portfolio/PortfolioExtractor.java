/*
 * Extracts all embedded files of a PDF portfolio into a directory. FolderPathBuilder first maps
 * folder IDs to paths, then EmbeddedFileWriter writes each file and fills a new FileList with
 * folder-prefixed names.
 */
package com.wellaza.pdfps.portfolio;

import com.wellaza.pdf.FileHelper;
import com.wellaza.jbsf.errors.JbsfException;

import java.io.File;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PortfolioExtractor {
  private final PDDocument document;
  private String targetDir;

  private static final Logger logger = LogManager.getLogger(PortfolioExtractor.class);

  public PortfolioExtractor(PDDocument document, String targetDir) {
    this.document = document;
    this.targetDir = targetDir;

    // The directory is created up front and then stored as a normalized absolute path, so the
    // recorded file paths are absolute.
    File dir = new File(this.targetDir);
    if (!dir.exists() && !dir.mkdirs()) {
      logger.error("CannotCreateTargetFolder", "target", this.targetDir);
      throw new JbsfException("CannotCreateTargetFolder", JbsfException.SERVER_ERROR_NUMBER);
    }
    this.targetDir = FileHelper.normalizePath(dir.getAbsolutePath());
  }

  /**
   * Each call returns a fresh FileList.
   */
  public FileList extract() {
    FileList fileList = new FileList();

    FolderPathBuilder pathBuilder = new FolderPathBuilder(this.document);
    pathBuilder.buildPaths();
    Map<Integer, String> folderPaths = pathBuilder.getFolderPaths();

    EmbeddedFileWriter writer = new EmbeddedFileWriter(this.document, this.targetDir, folderPaths, fileList);
    writer.writeAll();

    return fileList;
  }
}
