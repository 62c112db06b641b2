package com.wellaza.pdf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdfwriter.COSWriter;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Specialized COSWriter that removes potentially dangerous actions while the PDF is saved.
 * Dictionaries are filtered in {@code visitFromDictionary} before they are written.
 */
public class ActiveContentStripper extends COSWriter {
  private static final HashSet<String> blockedActionTypes = new HashSet<>(4);
  static {
    blockedActionTypes.add(COSName.JAVA_SCRIPT.getName());
    blockedActionTypes.add("Launch");
    blockedActionTypes.add("Rendition");
    blockedActionTypes.add("GoTo3DView");
  }
  private int removedCount = 0;

  public ActiveContentStripper(OutputStream outputStream) {
    super(outputStream);
  }

  /**
   * Writes doc to path with all encountered JavaScript, Launch, Rendition and GoTo3DView actions filtered out.
   * @param doc Document to sanitize.
   * @param path Path to write sanitized copy to.
   * @return Count of removed elements.
   */
  @SneakyThrows
  public static int writeStripped(PDDocument doc, String path) {
    try (FileOutputStream fileOut = new FileOutputStream(path)) {
      ActiveContentStripper writer = new ActiveContentStripper(fileOut);
      writer.write(doc);
      return writer.removedCount;
    }
  }

  @Override
  public Object visitFromDictionary(COSDictionary dic) throws IOException {
    stripActions(dic);
    stripAdditionalActions(dic);
    return super.visitFromDictionary(dic);
  }

  /**
   * Removes potentially dangerous actions from the passed dictionary.
   * @param dic Dictionary to strip actions from.
   */
  private void stripActions(COSDictionary dic) {
    removeAction(dic, COSName.A);
    removeAction(dic, COSName.OPEN_ACTION);
  }

  private void removeAction(COSDictionary dic, COSName key) {
    COSBase action = dic.getItem(key);
    if (null == action) {
      return;
    }

    COSDictionary actionDic = asDictionary(action);
    if ((null != actionDic) && hasBlockedType(actionDic)) {
      dic.removeItem(key);
      removedCount++;
    }
  }

  /**
   * Removes potentially dangerous actions from the passed dictionary's AA (Additional Actions) dictionary.
   * @param dic Dictionary to strip actions from.
   */
  private void stripAdditionalActions(COSDictionary dic) {
    COSDictionary aa = asDictionary(dic.getItem(COSName.AA));
    if (pruneActionEntries(aa)) {
      dic.removeItem(COSName.AA);
    }
  }

  /**
   * Removes potentially dangerous actions from the passed Additional Actions dictionary.
   * @param aa Additional action dictionary to prune potentially dangerous keys from.
   * @return True if every entry of aa is blocked and aa should be removed entirely, false otherwise
   */
  private boolean pruneActionEntries(COSDictionary aa) {
    boolean removeAll = false;
    List<COSName> toRemove = new ArrayList<>();
    if (null != aa && aa.size() > 0) {
      Set<Map.Entry<COSName, COSBase>> entries = aa.entrySet();
      for (Map.Entry<COSName, COSBase> entry : entries) {
        COSBase action = entry.getValue();
        COSDictionary actionDic = asDictionary(action);
        if ((null != actionDic) && hasBlockedType(actionDic)) {
          toRemove.add(entry.getKey());
        }
      }

      if (toRemove.size() > 0) {
        if (toRemove.size() == aa.size()) {
          //Every entry is blocked, so the dictionary can be removed entirely
          removeAll = true;
        } else {
          for (COSName key : toRemove) {
            aa.removeItem(key);
          }
        }
      }
    }
    if (toRemove.size() > 0) {
      removedCount += toRemove.size();
    }
    return removeAll;
  }

  private static COSDictionary asDictionary(COSBase obj) {
    COSDictionary natural = (obj instanceof COSDictionary) ? (COSDictionary) obj : null;
    if (natural == null && obj instanceof COSObject && ((COSObject) obj).getObject() instanceof COSDictionary) {
      natural = (COSDictionary) ((COSObject) obj).getObject();
    }

    return natural;
  }

  /**
   * Given an action dictionary, determines if it is one we would strip.
   * @param dic Action dictionary to examine.
   * @return True if dic has a blocked Type, false otherwise.
   */
  private static boolean hasBlockedType(COSDictionary dic) {
    boolean blocked = false;
    COSBase typeItem = dic.getItem(COSName.S);

    if (typeItem instanceof COSName) {
      COSName type = (COSName) typeItem;
      blocked = blockedActionTypes.contains(type.getName());
    }

    return blocked;
  }
}
