/*
 * Caches loaded PDF documents in a static map keyed by path and password, so repeated opens reuse
 * one PDDocument. The map holds its keys weakly. loadAndCache keeps each new key alive through a
 * SoftReference in a ring of slots sized by configure. Once a slot is overwritten, the older entry
 * can be collected, and CachedDocument closes its document when finalized.
 */
package com.wellaza.pdf;

import com.wellaza.jbsf.metrics.JbsfMetrics;
import com.timgroup.statsd.StatsDClient;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;

public class DocumentCache {

  public static class CachedDocument {
    PDDocument document;
    PDPageTree pageTree;

    public CachedDocument(PDDocument document) {
      super();
      this.document = document;
    }

    /**
     * Loads the page tree lazily; replaceDocument clears it so the next call reads the new
     * document.
     */
    public PDPageTree getPageTree() {
      if (null == pageTree) {
        pageTree = document.getPages();
      }
      return pageTree;
    }

    public PDDocument getDocument() { return document; }

    @Override
    protected void finalize() throws Throwable {
      FileHelper.closeDocument(document);
      document = null;
      pageTree = null;
      super.finalize();
    }
  }

  static class CacheKey {
    String path;
    String password;

    public CacheKey(String path, String password) {
      super();
      this.path = path;
      this.password = password;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof CacheKey) {
        final CacheKey k = (CacheKey) obj;
        // Both fields compare null-safely, so keys with null passwords match; hashCode follows the
        // same rule.
        final boolean samePath = (this.path == null) ? k.path == null : this.path.equals(k.path);
        final boolean samePassword = (this.password == null) ? k.password == null : this.password.equals(k.password);
        return samePath && samePassword;
      } else return super.equals(obj);
    }

    @Override
    public int hashCode() {
      return ((path == null ? 0 : path.hashCode()) + (((password == null ? 0 : password.hashCode()) * 37)));
    }


  }

  private static final Logger logger = LogManager.getLogger(DocumentCache.class);



  private static SoftReference<CacheKey>[] softKeys = null;
  private static Map<CacheKey, CachedDocument> cache = Collections.synchronizedMap(new WeakHashMap<CacheKey, CachedDocument>());
  private static final Object lock = new Object();
  private static int nextSlot = 0;
  private static int capacity = 0;

  public static CachedDocument open(String file, String password) throws IOException {
    StatsDClient statsDClient = JbsfMetrics.getClient();
    if (null != statsDClient) {
      statsDClient.increment("Counter.DocumentCacheRequests");
    }
    CacheKey key = new CacheKey(file, password);
    CachedDocument doc = cache.get(key);
    // An entry whose underlying COS document is null counts as a miss and is reloaded.
    if (doc==null || doc.document.getDocument()==null) {
      if (null != statsDClient) {
        statsDClient.increment("Counter.DocumentCacheMisses");
      }
      doc = loadAndCache(file, password, key);
    }
    return doc;
  }

  public static void configure(int size) {
    // Only the first call takes effect; a size of zero or less gives two slots per processor, e.g.
    // 8 slots on four processors.
    if (null == softKeys) {
      synchronized (lock) {
        if (null == softKeys) {
          DocumentCache.capacity = size;
          if (DocumentCache.capacity <= 0) {
            DocumentCache.capacity = Runtime.getRuntime().availableProcessors() * 2;
          }
          softKeys = new SoftReference[capacity];
        }
      }
    }
  }

  private static void resetSlots() {
    DocumentCache.capacity = Runtime.getRuntime().availableProcessors() * 2;
    softKeys = new SoftReference[capacity];
  }
  /**
   * Rechecking under the class lock means concurrent misses for one key load the file only once.
   */
  private synchronized static CachedDocument loadAndCache(String file, String password, CacheKey key) {
    CachedDocument doc = cache.get(key);
    if (doc==null || doc.document.getDocument()==null) {
      doc = new CachedDocument(PdfLoader.loadDocument(file, password));
      cache.put(key, doc);
      if (null==softKeys) {
        resetSlots();
      }
      // The soft reference keeps the key reachable, so the weak map retains the entry until this
      // slot is reused or memory runs short.
      softKeys[nextSlot++] = new SoftReference<CacheKey>(key);
      logger.info("lastSoftKey: " + nextSlot);
      // With capacity 8, writing slot 7 leaves nextSlot at 8, which wraps back to 0.
      if (nextSlot >= capacity) {
        nextSlot = 0;
      }
    }
    return doc;
  }

  /**
   * Swaps the document only in an existing entry; an uncached key does nothing, and the old
   * document is not closed here.
   */
  public static void replaceDocument(String file, String password, PDDocument document) {
    CacheKey key = new CacheKey(file, password);
    CachedDocument doc = cache.get(key);
    if (null != doc) {
      doc.document = document;
      doc.pageTree = null;
    }
  }
}
