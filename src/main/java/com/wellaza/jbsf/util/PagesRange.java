/*
 * Parses a page list such as "1,3-5,8-" into single pages, inclusive closed ranges and one
 * open-ended start, then iterates them. The iterator first yields the sorted single pages, then
 * counts upward from the open-range start. Closed ranges reach the iteration only after
 * setTotalPageCount merges them into the single pages, and before that call the open range never
 * ends. Page numbers at or above the total are dropped.
 */
package com.wellaza.jbsf.util;

import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

public class PagesRange implements Iterable<Integer> {

	private int[] separatePages;
	/**
	 * Lowest start of any "N-" piece, or -1 when none is given; several open pieces collapse to
	 * the smallest.
	 */
	private int lowestRange;
	private int totalPageCount = -1;
	private final List<int[]> closedRanges = new ArrayList<>();

	/**
	 * Pieces that are empty or non-numeric, such as "-" or "-5", fail in Integer.parseInt; "3-5-7"
	 * and reversed ranges throw the input error.
	 */
	public PagesRange(String pagesParamValue) {
		Set<Integer> set = new HashSet<>();
		lowestRange = -1;
		for (String rangeSpec : pagesParamValue.split("[,;]")) {
			if (rangeSpec.endsWith("-")) {
				int startVal = Integer.parseInt(rangeSpec.substring(0, rangeSpec.length() - 1));
				if (lowestRange == -1 || lowestRange > startVal) {
					lowestRange = startVal;
				}
			}
			else if (rangeSpec.indexOf('-') > -1) {
				String[] bounds = rangeSpec.split("-");
				if (bounds.length != 2) {
					throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "pages");
				} else {
					int startVal = Integer.parseInt(bounds[0]);
					int endVal   = Integer.parseInt(bounds[1]);
					if (startVal > endVal) {
						throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "pages");
					}
					closedRanges.add(new int[] {startVal, endVal});
				}
			}
			else {
				int pgNum = Integer.parseInt(rangeSpec);
				// This only compares against open starts seen so far, so later open pieces are
				// handled by the filter below.
				if (lowestRange == -1 || pgNum < lowestRange) {
					set.add(pgNum);
				}
			}
		}

		// Example "2,5,4-": the set holds {2,5}, the open start is 4, so only 2 stays and
		// iteration gives 2,4,5,6,...
		if (lowestRange > -1) {
			Set<Integer> set2 = new HashSet<>();
			for (int pg : set) {
				if (pg < lowestRange) { set2.add(pg); }
			}
			set = set2;
		}

		separatePages = new int[set.size()];
		int index = 0;
		for (int pg : set) {
			separatePages[index++] = pg;
		}
		Arrays.sort(separatePages);
	}

	public void setTotalPageCount(int docTotalPageCount) {
		this.totalPageCount = docTotalPageCount;
		// the closed ranges add their pages below the page count and below an open range
		Set<Integer> set = new TreeSet<>();
		for (int pg : separatePages) { set.add(pg); }
		for (int[] range : closedRanges) {
			// Each range end is capped one below the smaller of the open start and the total; with
			// total 10, start 6 and range 4-9, only 4 and 5 are added.
			int endVal = Math.min(range[1], (lowestRange == -1 ? docTotalPageCount : Math.min(lowestRange, docTotalPageCount)) - 1);
			for (int i = range[0]; i <= endVal; i++) { set.add(i); }
		}
		separatePages = set.stream().mapToInt(Integer::intValue).toArray();
		// first, any of the "separate pages" that are at or above the totalPageCount get eliminated
		int newLen = separatePages.length;
		// The array is sorted, so the first page at or above the total marks where everything
		// after is cut.
		for (int i = 0; i < separatePages.length; i++) {
			if (separatePages[i] >= docTotalPageCount) {
				newLen = i;
				break;
			}
		}
		if (newLen != separatePages.length) {
			// have elements to eliminate
			int[] newSeparate = new int[newLen];
			System.arraycopy(separatePages, 0, newSeparate, 0, newLen);
			separatePages = newSeparate;
		}

		// also, if there is a lowestRange, and it happens to be higher than totalPageCount, then just eliminate it
		if (lowestRange > -1 && lowestRange > docTotalPageCount) {
			lowestRange = -1;
		}
	}

	@Override
	public Iterator<Integer> iterator() {
		return new PageIterator();
	}

	private class PageIterator implements Iterator<Integer> {
		private int nextIndex = 0;

		@Override
		public boolean hasNext() {
			int nxtIndx = nextIndex;
			if (separatePages.length > 0 && nxtIndx < separatePages.length) {
				return true;
			}

			if (lowestRange == -1) { return false; }
			// Indexes past the single pages become offsets into the open range; with pages [1,2],
			// start 5 and total 7, indexes 2 and 3 give 5 and 6.
			int incContIndx = nxtIndx - separatePages.length;

			if (totalPageCount == -1) {
				// unknown number of pages in the document, so just assume yes
				return true;
			}

			return (lowestRange + incContIndx) < totalPageCount;
		}

		@Override
		public Integer next() {
			return nextPage();
		}

		public Integer nextPage() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			int nxtIndx = nextIndex++;
			if (separatePages.length > 0 && nxtIndx < separatePages.length) {
				return separatePages[nxtIndx];
			}

			int incContIndx = nxtIndx - separatePages.length;
			if (lowestRange == -1) { throw new NoSuchElementException(); }

			if (totalPageCount != -1) {
				if ((lowestRange + incContIndx) >= totalPageCount) {
					throw new NoSuchElementException();
				}
			}

			return lowestRange + incContIndx;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

}
