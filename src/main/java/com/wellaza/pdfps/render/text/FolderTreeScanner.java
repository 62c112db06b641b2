/*
 * Walks a directory tree breadth-first and collects the root and every nested directory.
 * findSubFolders wraps scanTree and returns only the root if an I/O error occurs. scanTree queues
 * children from listChildDirectories and records each canonical directory once, in visit order.
 */
package com.wellaza.pdfps.render.text;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FolderTreeScanner {
	private static final Logger logger = LogManager.getLogger(FolderTreeScanner.class);
	private final File root;

	public FolderTreeScanner(File rootFolder) {
		this.root = rootFolder;
	}
	
	/**
	 * Projects a list of unique subfolders within the root path.
	 * 
	 * @return List of *unique* sub-folders, including root.
	 *         Contains only the root folder if an exception occurs.
	 */
	public List<File> findSubFolders() {
		try {
			return scanTree();
		} catch (IOException e) {
			logger.warn("Unable to scan sub-folders with", "root", root.getAbsolutePath(), "error", e);
			return Collections.singletonList(root);
		}
	}

	/**
	 * Projects a list of unique subfolders within the root path.
	 * 
	 * @return List of *unique* sub-folders, including root.
	 * @throws IOException
	 */
	private List<File> scanTree() throws IOException {
		Queue<File> folders = new LinkedList<>();
		Set<File> result = new LinkedHashSet<>();
		// The root is made canonical so that it compares equal to the canonical entries stored in
		// result.
		folders.add(root.getCanonicalFile());
		while (!folders.isEmpty()) {
			// Canonical before the check, so a link back to a folder already walked is not walked
			// again.
			File dir = folders.poll().getCanonicalFile();
			if (!result.contains(dir)) {
				Collection<File> subFolders = listChildDirectories(dir);
				if (subFolders != null && subFolders.size() > 0) {
					folders.addAll(subFolders);
				}
				// Stored in canonical form, so two paths to the same directory appear once. An
				// IOException from getCanonicalFile ends the whole walk, and the caller falls back
				// to the root.
				result.add(dir.getCanonicalFile());
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * Creates a list of all child directories found under a given root.
	 * 
	 * @param root - root folder to scan for subfolder.
	 * @return List of child folders in the root. Empty (but not null) if the
	 *         root is not a folder.
	 */
	public static Collection<File> listChildDirectories(File root) {
		try {
			if (root != null) {
				List<File> subFolders = new ArrayList<>();
				// listFiles returns null for a non-directory or an I/O error. The method then
				// returns an empty list instead of null.
				File[] files = root.listFiles();
				if (files != null && files.length > 0) {
					for (File folder : files) {
						if (folder.isDirectory()) {
							subFolders.add(folder);
						}
					}
				}
				return subFolders;
			}
			logger.warn("Unable to scan sub-folders with null root");
			return Collections.emptyList();
		} catch (NullPointerException e) {
			logger.warn("Unable to scan sub-folders with null root");
			return Collections.emptyList();
		} catch (RuntimeException e) {
			if (root != null) {
				logger.warn("Unable to scan sub-folders with", "root", root.getAbsolutePath(), "error", e);
			}
			return Collections.emptyList();
		}
	}
}
