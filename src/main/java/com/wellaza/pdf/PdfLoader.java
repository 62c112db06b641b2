package com.wellaza.pdf;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;

public class PdfLoader {
  private static final Logger logger = LogManager.getLogger(PdfLoader.class);

  private static final Pattern SCHEME_PATTERN = Pattern.compile(
      "\\s*(file|data|javascript|[a-z]):.*",
      Pattern.CASE_INSENSITIVE);

  static {
    // only log ERROR or more
    Logger pdfboxLogger = LogManager.getLogger("org.apache.pdfbox");
    if (pdfboxLogger != null) {
      Configurator.setLevel(pdfboxLogger.getName(), Level.ERROR);
    }
  }

  @SneakyThrows
  public static PDDocument loadDocument(String path, String password) {
    path = FileHelper.normalizePath(path);
    byte[] contents = Files.readAllBytes(FileSystems.getDefault().getPath(path));
    PDDocument doc = PDDocument.load(contents, password);

    if (doc.isEncrypted()) {
      doc.setAllSecurityToBeRemoved(true);
    }

    return doc;
  }

  public static PDDocument loadDocumentFile(String path, String password) throws IOException {
    path = FileHelper.normalizePath(path);
    File file = new File(path);
    PDDocument doc = PDDocument.load(file, password);

    if (doc.isEncrypted()) {
      doc.setAllSecurityToBeRemoved(true);
    }

    return doc;
  }

  /**
   * Gets the URI of a {@link PDAction}. Returns empty string if its bytes
   * cannot be decoded as UTF-8.
   *
   * @param action action holding a URI entry
   * @return the decoded URI
   */
  final public static String getUri(PDAction action) {
    String result = "";
    try {
      COSDictionary dict = action.getCOSObject();
      COSString cos = (COSString) dict.getDictionaryObject("URI");
      result = new String(cos.getBytes(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      logger.error("", e);
    }
    return result;
  }

  /**
   * Does the action have the given subtype/action type? ie.
   * ("URI","GoTo" etc)
   */
  final private static boolean hasSubType(PDAction action, String subType) {
    if (action == null)
      return false;

    String type = action.getSubType();
    if (type == null)
      return false;

    if (type.equals(subType))
      return true;

    return false;
  }

  /**
   * is the action of subtype "URI"?
   */
  final public static boolean isUriAction(PDAction action) {
    return hasSubType(action, "URI");
  }

  /**
   * is the action of subtype "GoTo"?
   */
  final public static boolean isGoToAction(PDAction action) {
    return hasSubType(action, "GoTo");
  }

  /**
   * is the action of subtype "URI" with a file, data, javascript or single-letter scheme?
   */
  final public static boolean isDangerousUri(PDAction action) {
    if (!hasSubType(action, "URI")) return false;

    String uri = getUri(action);

    return SCHEME_PATTERN.matcher(uri)
        .matches();
  }
}
