/*
 * Singleton that indexes font files by the names found inside them. Folders come from platform
 * locations, fontconfig on Linux and a default directory, each expanded to all nested subfolders.
 * Scanning is lazy: lookups call ensureScanned, which reads every .ttf file (and .otf files if
 * enabled) on its own thread. Up to three names per file go into a concurrent map, and static
 * counters are polled until every queued file is done. initialize must run before getInstance.
 */
package com.wellaza.pdfps.render.text;

import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.pdf.FileHelper;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.fonts.PdfFont;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Use the FontScanner to scan for fonts across multiple directories.
 *
 */
public class FontScanner {
	private static final String FONTCONFIG_PATH = "/etc/fonts/fonts.conf";
	private static final String FONTCONFIG_DIR_XPATH = "/fontconfig/dir";
	
    /**
     * Split by addPathList on File.pathSeparator, which is ':' on the Linux and macOS systems that
     * use these lists.
     */
    private static final String LINUX_FONT_DIRS = "~/.fonts:/usr/share/fonts:/usr/local/share/fonts";
    private static final String MAC_FONT_DIRS = "~/Library/Fonts:/Library/Fonts/:/System/Library/Fonts/";
    
    static final Logger logger = LogManager.getLogger(FontScanner.class);
    /**
     * Static, so the counts add up across every scan. scanFolders waits until completed catches up
     * with queued.
     */
    private static AtomicInteger queuedFiles = new AtomicInteger(0);	// total queued files.
    private static AtomicInteger completedFiles = new AtomicInteger(0);	// total completed files. 
    private static FontScanner instance = null;

    private final ConcurrentHashMap<String, File> fontsByName = new ConcurrentHashMap<>();

    /**
     * False by default, so only .ttf files are indexed unless setIncludeOtf(true) is called before
     * the scan.
     */
    private boolean includeOtf = false;
    
    /**
     * Cleared whenever addFolder adds a new folder. The next lookup then rescans all folders, not
     * only the new ones.
     */
    private boolean scanComplete = false;

    private Set<File> folders = new HashSet<>();

    private FontScanner(String defaultDir) {
        initScanner(defaultDir);
    }
    
	/**
	 * Get the static ScanningFontManager. It must be initialized prior using
	 * initialize().
	 */
	public static FontScanner getInstance() {
		if (instance == null) {
			throw new JbsfException("InternalError", JbsfException.SERVER_ERROR_NUMBER, "ScanningFontManager is not initialized");
		}
		return instance;
	}

	/**
	 * Create a new FontManager with the supplied defaultDir as an initial
	 * scanning directory. the supplied defaultDir will be processed in the same
	 * manner as added folders using addFolder().
	 * <p>
	 * If the instance is already initialized, it is returned without updating
	 * it.
	 */
	public static FontScanner initialize(String defaultDir) {
		// The unlocked null check is a fast path. createInstance repeats it under the class lock,
		// so only one instance is built. A later call with a different defaultDir does not add
		// that directory.
		if (instance == null) {
			instance = createInstance(defaultDir);
		}
		return instance;
	}

	@SuppressWarnings("resource")
	private static synchronized FontScanner createInstance(String defaultDir) {
		// synchronized to prevent concurrent creation of multiple instances.
		if (instance == null) {
			instance = new FontScanner(defaultDir);
		}
		return instance;
	}
	
	/**
	 * Get the first non-null value from an array.
	 */
	@SafeVarargs
	public static <T> T firstNonNull(T... inputValues) {
		// firstNonNull(null, "x") returns "x". With no arguments, or only nulls, it returns null.
		for (T value : inputValues) {
			if (value != null) {
				return value;
			}
		}
		return null;
	}
	
    /**
     * Scan this folder (recursively) for font resources. The font scan is
     * delayed until one of the find/enumeration methods is called. Additional
     * folders can be added after scanning has started, but the newly added
     * folders will NOT be scanned until the next time a font is searched.
     * 
     * Scanned folders are cumulative.
     * 
     * @param path
     * @return this instance for method chaining.
     */
    private FontScanner addFolder(String path) {
        try {
            // Expand filesystem to full normal/canonical path.
        	File root = new File(FilenameUtils.normalize(FileHelper.getCanonicalPath(path)));
			FolderTreeScanner scanner = new FolderTreeScanner(root);
			// The list includes the root and every nested folder. scanDirectory lists only one
			// level, so each subfolder must be registered on its own.
			for (File folder : scanner.findSubFolders()) {
                if (!folders.contains(folder)) {
                	folders.add(folder);
                	this.scanComplete = false;
                }
			}
        } catch (Exception e) {
        	logger.warn("cantAddFontScanFolder", "path", path, "exception", e.getMessage());
        }
        return this;
    }

    /**
     * All folders in the list are added to the font scanning folderset. Folders
     * already in the set are ignored.
     * 
     * Entries in the supplied path list are broken apart on the path separator.
     * 
     * @param pathList - formatted as per 'PATH'.
     * @return this
     */
    public FontScanner addPathList(String pathList) {
    	String[] folders = pathList.split(File.pathSeparator);
    	for (String folder : folders) {
			this.addFolder(folder);
		}
    	return this;
    }

    /**
     * Add multiple folders at a time.
     * @param folders
     * @return this instance for method chaining.
     */
    public FontScanner addFolders(Collection<String> folders) {
        for (String folder : folders) {
            addFolder(folder);
        }
        return this;
    }

    /**
     * Returns the live internal set, not a copy. Changes made through it alter what is scanned
     * without clearing scanComplete.
     */
    public final Set<File> getFolders() {
        return folders;
    }

    public FontScanner setIncludeOtf(boolean includeOtfFonts) {
        this.includeOtf = includeOtfFonts;
        return this;
    }

    /**
     * Get the font file registered under the exact given name, scanning first
     * if needed.
     *
     * @param fontName
     * @return File corresponding to font, null if not found in scan set.
     */
    public File getFontFile(String fontName) {
        ensureScanned();
        // An exact, case-sensitive match against any of the names registered for a file.
        return fontsByName.get(fontName);
    }
    
    /**
     * Attempt to the find the font resource definition corresponding to the 
     * provided font family name, and style metrics. Style metrics are used 
     * to discern bold/italic variants associated with the base family.
     * 
     * @param fontName
     * @param fontStyle style bits: 2 = bold, 4 = italic
     * @return File corresponding to font, null if not found in scan set.
     */
    public File findFont(String fontName, int fontStyle) {
    	ensureScanned();
		// Only bits 2 and 4 are kept, so weight is 0, 2, 4 or 6 and the default branch is never
		// taken.
		final int weight = fontStyle & 6;
		// ConcurrentHashMap.search with threshold 1 may run in parallel and returns some non-null
		// match. When several names match, which file comes back is not fixed.
		return fontsByName.search(1L, (name, f) -> {
			String n = String.valueOf(name).toUpperCase();
			// The entry name must contain the requested name, ignoring case. Plain style (0) needs
			// an exact name. For bold, "Arial" matches "ARIAL BOLD" but not "ARIAL BOLD ITALIC".
			if (n.contains(fontName.toUpperCase())) {
				switch (weight) {
					case 0:
						if (n.equals(fontName.toUpperCase())) { return f; }
						break;
					case 2:
						if (n.contains("BOLD") && !n.contains("ITALIC")) { return f; }
						break;
					case 4:
						if (n.contains("ITALIC") && !n.contains("BOLD")) { return f; }
						break;
					case 6:
						if (n.contains("ITALIC") && n.contains("BOLD")) { return f; }
						break;
					default:
						if (!n.contains("ITALIC") && !n.contains("BOLD")) { return f; }
						break;
				}
			}
			return null;
		});
    }

    /**
     * Get all found font names, scanning first if needed.
     *
     * @return non-null set of references matching this class's documentation.
     */
    public Set<String> getFontNames() {
        ensureScanned();
        // A live view backed by the map, so later scans show up in a set that was already
        // returned.
        return fontsByName.keySet();
    }

    /**
     * Get the current size of the found font map.
     *
     * If scan is not complete, only currently found fonts are returned. The map
     * may be empty.
     *
     * Call {@link #ensureScanned()} prior to acquiring font count.
     *
     * @return number of fonts found in the current map.
     */
    public int getFontCount() {
        // Does not trigger a scan, so it may be 0 before ensureScanned.
        return fontsByName.size();
    }

    /**
     * Perform a dedicated scan for all fonts contained in the registered folder set.
     * 
     * Multiple calls are ignored unless the set of folders being scanned has changed.
     * 
     * @return this instance for method chaining.
     */
    public FontScanner ensureScanned() {
        if (!scanComplete) scanFolders();
        return this;
    }
    
    /**
     * Scan all registered folders, without requiring a search operation.
     *
     * @return this for call chaining.
     */
    public FontScanner scanFolders() {
        // Load Font Descriptions from .ttf and .otf files
        logger.info("Scanning folders for fonts", "number", folders.size());
        for (File folder : folders) {
            logger.info("Scanning folder", "path", folder.getPath());
            // SneakyThrows lets createFont's checked exceptions escape undeclared. LoadTask then
            // catches them. The three names are the full font name, the logical name and the
            // family, in the US locale.
            scanDirectory(folder, ".ttf", new FontFileReader() {
                @Override
                @SneakyThrows
				String[] readFontNames(File file) {
                    // Read font names by using awt Font's file parsing capability.
					Font fontRef = Font.createFont(Font.TRUETYPE_FONT, file);
					String[] names = new String[] { 
						    fontRef.getFontName(Locale.US), 
                        	fontRef.getName(),
                        	fontRef.getFamily(Locale.US)
						};
					logger.info("Font found", 
							"filename", file.getName(), 
							"name1", names[0],
							"name2", names[1],
							"name3", names[2]);
					return names;
            	}
            });
            if (includeOtf)  {
                scanDirectory(folder, ".otf", new FontFileReader() {
					@Override
					String[] readFontNames(File file) {
						// Size 20 and style 0 only serve to open the file, so its three names can
						// be read.
						PdfFont pdfFont = PdfFont.create(file.getAbsolutePath(), 20, 0);
						String[] names = new String[] {
								pdfFont.getBaseFontName(),
								pdfFont.getName(),
								pdfFont.getPDFName()
						};
						logger.info("Font found", 
								"filename", file.getName(), 
								"name1", names[0],
								"name2", names[1],
								"name3", names[2]);
						return names;
					}
                });
            }
        }

        // Wait for all parsing to complete
        while (queuedFiles.get() > completedFiles.get()) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// keep the interrupt for the caller and stop waiting
				Thread.currentThread().interrupt();
				break;
			}
        }

        scanComplete = true;

        return this;
    }
    
	/**
	 * Runs one file's registration on its own thread. Checked failures are printed and that file
	 * is skipped.
	 */
	final class LoadTask implements Runnable {
		private FontFileReader reader;
		private File file;
		LoadTask(FontFileReader reader, File file) {
			this.reader = reader;
			this.file = file;
		}
		@Override
		public void run() {
			try {
				reader.registerFont(this.file);
			} catch (FontFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (PdfException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a font file and attempts to resolve the font names from it.
	 */
	abstract class FontFileReader {
        /**
         * Set by scanDirectory to the scanner's own map before any load starts, so every reader
         * writes into the same concurrent map.
         */
        protected Map<String, File> fontMap;

		public FontFileReader setFontMap(Map<String, File> fontMap) {
			this.fontMap = fontMap;
			return this;
		}
		
		/**
		 * Attempt to resolve font names from the given file, which is assumed to be a font.
		 * 
		 * @param file
		 * @return array of font names resolved.
		 */
		abstract String[] readFontNames(File file);

		/**
		 * Start a thread to attempt to read {@link Font} from the given
		 * file. This is done in a new thread as it can be a somewhat 
		 * time consuming operation (kind of IO-ish).
		 * 
		 * @param file - font file to read.
		 */
		void startLoad(File file) {
			// Starts one new thread per font file, with no pool, so a large folder starts many
			// threads at once.
			new Thread(new LoadTask(this, file)).start();
		}
    
		void registerFont(File file) throws FontFormatException, IOException, PdfException {
    		int count = 0;
			try {
			    String[] names = readFontNames(file);
			    for (String name : names) {
					// The first two names always overwrite; later names only fill gaps.
			    	if (!fontMap.containsKey(name) || count < 2) {
						fontMap.put(name, file);
					}
			    	count++;
	            }
			} finally {
				// In finally, so a file that fails still counts as completed and the wait loop in
				// scanFolders can end.
				completedFiles.incrementAndGet();
			}
		}
	}

    private void initScanner(String defaultDir) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ge.getAllFonts();

        addPlatformFolders();
        addFolder(defaultDir);
    }

    private void addPlatformFolders() {
        // Only the start of os.name is checked. Anything not starting with "Windows" or "Mac" is
        // treated as Linux.
        if (System.getProperty("os.name").startsWith("Windows")) {
            addWindowsFolders();
        } else if (System.getProperty("os.name").startsWith("Mac")) {
            addMacFolders();
        } else {
            addLinuxFolders();
        }
    }

    private void addWindowsFolders() {
    	// The first set variable wins: windir, WINDIR, then SystemRoot, with C:\Windows as the
    	// last fallback. Fonts is appended as a subfolder.
    	String fontPath = firstNonNull(System.getenv("windir"), System.getenv("WINDIR"), System.getenv("SystemRoot"),
    			"C:\\Windows");
        addFolder(fontPath + "\\" + "Fonts");
    }

    private void addMacFolders() {
    	addPathList(MAC_FONT_DIRS);
    }

    private void addLinuxFolders() {
    	// Add what we know to be there
    	addPathList(LINUX_FONT_DIRS);
    	// Make a best effort to scan font directories
    	try {
			File fontConfFile = new File(FONTCONFIG_PATH);
			if (fontConfFile.isFile()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setXIncludeAware(false);
				factory.setExpandEntityReferences(false);
				Document doc = factory.newDocumentBuilder().parse(fontConfFile);
				XPathExpression expr = XPathFactory.newInstance().newXPath()
						.compile(FONTCONFIG_DIR_XPATH);
				NodeList nodes = (NodeList) expr.evaluate(doc,
						XPathConstants.NODESET);
				for (int i = 0; i < nodes.getLength(); i++) {
					addFolder(nodes.item(i).getTextContent());
				}
			}
			
    	} catch (Exception e) {
    		// Absorb.
    	}
    }

    private void scanDirectory(File rootDir, String extStr, FontFileReader processor) {
    	// Set the font map for the processor. 
    	processor.setFontMap(this.fontsByName);
        // Only direct children are listed. The extension check ignores case, so "ARIAL.TTF"
        // matches ".ttf".
        File[] fonts = rootDir.listFiles(new FilenameFilter() {
            @Override
			public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(extStr);
            }
        });

        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // nothing is queued.
        if (fonts == null) return;

        // Load the font descriptions
        for (File f : fonts) {
        	// increase outstanding reads
        	queuedFiles.incrementAndGet();
        	// Start a new reader to get font names from the file.
        	processor.startLoad(f);
        }
    }
}
