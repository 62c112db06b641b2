/*
 * Builds a map from folder ID to slash-terminated folder path by walking a PDF portfolio's
 * Collection Folders tree. buildPaths follows Catalog, Collection, Folders and Child, then hands
 * the first folder to collectPaths. collectPaths stores each folder's path, built from its
 * parent's path, and then follows Child and Next. Call buildPaths before getFolderPaths, or the
 * map stays empty.
 */
package com.wellaza.pdfps.portfolio;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;

public class FolderPathBuilder {

  private final PDDocument document;
  private final Map<Integer, String> folderPaths;

  public FolderPathBuilder(PDDocument document) {
    this.folderPaths = new HashMap<Integer, String>();
    this.document = document;
  }

  public void buildPaths() {
    PDDocumentCatalog catalog = this.document.getDocumentCatalog();

    if (catalog == null)
      return;

    COSDictionary collection = (COSDictionary) catalog.getCOSObject().getDictionaryObject(COSName.COLLECTION);
    if (collection == null)
      return;

    COSDictionary folders = (COSDictionary) collection.getDictionaryObject(COSName.FOLDERS);
    if (folders == null)
      return;

    COSBase firstChild = folders.getItem("Child");
    if (firstChild instanceof COSObject) {
      COSObject obj = (COSObject) firstChild;
      collectPaths(this.folderPaths, (COSDictionary) obj.getObject(), -1);
    }

  }

  /**
   * Depth first: a folder is stored before its Child is visited, so children always find the
   * parent's path. Top-level "A" (ID 1) with child "B" (ID 2) gives {1: "A/", 2: "A/B/"}.
   */
  private static int collectPaths(Map<Integer, String> folderPaths, COSDictionary folderDict, int parentId) {
    if (folderDict != null) {
      // An absent ID reads as -1; such a folder, or one without a Name, ends the walk there, so
      // its children and later siblings get no path.
      int id = folderDict.getInt(COSName.ID);

      if (id == -1)
        return parentId;

      String folderName = folderDict.getString(COSName.NAME);

      if (folderName == null)
        return parentId;

      String path = folderName + "/";
      if (parentId != -1) {
        String parentPath = folderPaths.get(parentId);
        path = parentPath + path;
      }
      folderPaths.put(id, path);

      COSObject kidObj = (COSObject) folderDict.getItem("Child");

      if (kidObj != null) {
        COSDictionary kidObjDict = (COSDictionary) kidObj.getObject();
        id = collectPaths(folderPaths, kidObjDict, id);
      }

      COSBase nextObj = folderDict.getItem(COSName.NEXT);
      if (nextObj instanceof COSObject) {
        collectPaths(folderPaths, (COSDictionary) ((COSObject) nextObj).getObject(), parentId);
      }

      return id;
    }
    return parentId;
  }

  public Map<Integer, String> getFolderPaths() {
    return folderPaths;
  }

}
