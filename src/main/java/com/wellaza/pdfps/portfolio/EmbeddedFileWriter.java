/*
 * Copies every file embedded in a PDF's EmbeddedFiles name tree into a target directory and
 * records each one in a shared FileList. writeAll starts a depth-first walk of the name tree, and
 * leaf nodes go to writeEntries. writeEntries builds a display name from the folder prefix map and
 * the spec's file name. writeFile then saves the bytes under a name made of a counter and the
 * content's MD5 hash. Read, folder-creation and write failures are logged and rethrown as
 * JbsfException with the server error number.
 */
package com.wellaza.pdfps.portfolio;

import com.wellaza.pdf.FileHelper;
import com.wellaza.jbsf.errors.JbsfException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class EmbeddedFileWriter {
  private final PDDocument document;
  private final String targetDir;
  /**
   * Folder ID to path prefix such as "A/B/", looked up with the number parsed from each name tree
   * key.
   */
  private final Map<Integer, String> prefixesByIndex;
  /**
   * Owned by the caller; each written file is appended here in walk order.
   */
  private FileList fileList;
  /**
   * Grows by one per written file for the life of this instance, so the first file gets 1.
   */
  private int counter = 0;

  private static final Logger logger = LogManager.getLogger(EmbeddedFileWriter.class);

  public EmbeddedFileWriter(PDDocument document, String targetDir, Map<Integer, String> prefixesByIndex,
      FileList fileList) {
    this.document = document;
    this.prefixesByIndex = prefixesByIndex;
    this.targetDir = targetDir;
    this.fileList = fileList;
  }

  /**
   * A document without an EmbeddedFiles tree writes nothing and leaves fileList unchanged.
   */
  public void writeAll() {
    PDEmbeddedFilesNameTreeNode embeddedFiles =
        new PDDocumentNameDictionary(this.document.getDocumentCatalog())
            .getEmbeddedFiles();

    if (embeddedFiles != null) {
      walk(embeddedFiles);
    }
  }

  private void walk(PDNameTreeNode<PDComplexFileSpecification> node) {
    Map<String, PDComplexFileSpecification> names;
    try {
      names = node.getNames();
    } catch (IOException e) {
      logger.error("CannotGetPortfolioFileData");
      throw new JbsfException("CannotGetPortfolioFileData", JbsfException.SERVER_ERROR_NUMBER);
    }
    // A node with names is a leaf; otherwise its kids are walked, and a node with neither ends the
    // branch.
    if (names != null) {
      writeEntries(names);
    } else {
      List<PDNameTreeNode<PDComplexFileSpecification>> kids = node.getKids();

      if (kids == null) {
        return;
      }

      for (PDNameTreeNode<PDComplexFileSpecification> child : kids) {
        walk(child);
      }
    }
  }

  private void writeEntries(Map<String, PDComplexFileSpecification> entries) {

    for (Map.Entry<String, PDComplexFileSpecification> entry : entries.entrySet()) {
      // A key of "<5>report.pdf" gives 5; a key not starting with '<' gives -1, which
      // FolderPathBuilder never stores, so no prefix applies.
      int index = parseIndex(entry.getKey());

      String prefix = prefixesByIndex.get(index);

      PDComplexFileSpecification spec = entry.getValue();
      // A spec with no embedded stream is skipped and adds no entry.
      PDEmbeddedFile embedded = pickEmbedded(spec);

      if (embedded != null) {

        String name = spec.getFilename();
        if (prefix != null) {
          name = prefix + name;
        }

        // The extension comes from the spec's own file name, not the prefixed display name.
        String ext = extensionOf(spec.getFilename());

        String fileName = writeFile(ext, embedded);
        FileEntry fileEntry = new FileEntry(name, fileName);
        fileList.addFile(fileEntry);
      }
    }
  }

  private static String extensionOf(String fileName) {
    if (fileName == null) {
      return "";
    }
    String plainFileName = new File(fileName).getName();
    int pos = plainFileName.lastIndexOf('.');
    return pos == -1 ? "" : plainFileName.substring(pos + 1).toLowerCase();
  }

  private static int parseIndex(String pdfBoxKey) {
    if (pdfBoxKey.indexOf('<') == 0 && pdfBoxKey.indexOf('>') > 0) {
      return Integer.parseInt(pdfBoxKey.substring(pdfBoxKey.indexOf('<') + 1, pdfBoxKey.indexOf('>')));
    } else {
      return -1;
    }
  }

  private String writeFile(String ext, PDEmbeddedFile embedded) {
    try {
      byte[] bytes = embedded.toByteArray();

      // The content hash names the file, so identical attachments differ only by the counter
      // prefix.
      String fileName = FileHelper.md5Hex(bytes);
      if (fileName.length() == 0) {
        // An empty hash cannot be used as a file name.
        throw new JbsfException("CannotCalculateMd5", JbsfException.SERVER_ERROR_NUMBER);
      }

      // For the third file, hash h and extension "pdf", this gives targetDir/3h.pdf; an empty
      // extension leaves a trailing dot.
      String path = nextPath(fileName + "." + ext);

      File targetFile = new File(path);
      File parentDir = targetFile.getParentFile();
      if (!parentDir.exists() && !parentDir.mkdirs()) {
        logger.error("CannotCreateTargetFolder", "target", this.targetDir);
        throw new JbsfException("CannotCreateTargetFolder", JbsfException.SERVER_ERROR_NUMBER);
      }

      try (FileOutputStream output = new FileOutputStream(targetFile)) {
        output.write(bytes);
      } catch (IOException e) {
        logger.error("CannotWritePortfolioFile", "error", e, "target", path);
        throw new JbsfException("CannotWritePortfolioFile", JbsfException.SERVER_ERROR_NUMBER);
      }

      return path;
    } catch (IOException e) {
      logger.error("CannotGetPortfolioFileData");
      throw new JbsfException("CannotGetPortfolioFileData", JbsfException.SERVER_ERROR_NUMBER);
    }

  }

  private String nextPath(String fileName) {
    counter++;
    return targetDir + "/" + counter + fileName;
  }

  /**
   * Tries the Unicode, DOS, Mac and Unix variants before the plain embedded file, and uses the
   * first one that is present.
   */
  private static PDEmbeddedFile pickEmbedded(PDComplexFileSpecification spec) {
    PDEmbeddedFile pick = null;

    if (spec != null) {
      pick = spec.getEmbeddedFileUnicode();
      if (pick == null) {
        pick = spec.getEmbeddedFileDos();
      }
      if (pick == null) {
        pick = spec.getEmbeddedFileMac();
      }
      if (pick == null) {
        pick = spec.getEmbeddedFileUnix();
      }
      if (pick == null) {
        pick = spec.getEmbeddedFile();
      }
    }
    return pick;
  }

}
