/*
 * Replaces {{pageNumber}} and {{pageCount}} tokens in a string with numbers. A token may carry an
 * "N+" prefix offset, a "+N" suffix offset and a ",W" zero-pad width, as in {{2+pageNumber+3,4}}.
 * Page-number tokens are replaced first, then page-count tokens are found in the result.
 */
package com.wellaza.pdfps.render.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageNumberTokens {
	private static Pattern PAGE_NUMBER_PATTERN = Pattern.compile("\\{\\{([0-9]+\\+)?pageNumber(\\+[0-9]+)?(,[0-9]+)?\\}\\}");
	private static Pattern PAGE_COUNT_PATTERN  = Pattern.compile("\\{\\{([0-9]+\\+)?pageCount(\\+[0-9]+)?(,[0-9]+)?\\}\\}");

	public static String replaceTokens(String str, int pageNumber, int pageCount) {
		if (str == null) {
			return null;
		}

		Matcher pageMatcher;
		Matcher pageCountMatcher;

		String out = str;
		pageMatcher = PAGE_NUMBER_PATTERN.matcher(out);
		pageCountMatcher = PAGE_COUNT_PATTERN.matcher(out);

		if (pageMatcher.find()) {
			// Each token is formatted with its own offset and width groups.
			out = pageMatcher.replaceAll(match ->
					formatPageNumber(
							match.group(3),
							applyOffset(match.group(1),
									match.group(2),
									pageNumber)));
			// A new matcher is needed because the old one was bound to the string before
			// replacement.
			pageCountMatcher = PAGE_COUNT_PATTERN.matcher(out);
			pageMatcher.reset();
		}
		if (pageCountMatcher.find()) {
			out = pageCountMatcher.replaceAll(match ->
					formatPageNumber(
							match.group(3),
							applyOffset(match.group(1),
									match.group(2),
									pageCount)));
			pageCountMatcher.reset();
		}

		return out;
	}
	
	private static String formatPageNumber(String padFormat, int pageNumber) {
		String str = Integer.toString(pageNumber);
		
		if (padFormat == null) {
			return str;
		}
		
		// padFormat includes the comma, so ",3" gives width 3 and page 7 becomes "007".
		int totalWidth = Integer.parseInt(padFormat.substring(1));
		
		// Numbers already at or above the width are returned whole, so 1234 with ",2" stays
		// "1234".
		if (totalWidth <= str.length()) {
			return str;
		}
		
		StringBuilder sb = new StringBuilder(totalWidth);
		
		for (int i = str.length(); i < totalWidth; i++) {
			sb.append('0');
		}
		
		sb.append(str);
		
		return sb.toString();
	}

	private static int applyOffset(String prefixOffset, String suffixOffset, int pageNumber) {
		// Prefix offset should be e.g. "{{10+pageNumber}}".
		if (prefixOffset != null && prefixOffset.length() >= 2) {
			String operation = prefixOffset.substring(prefixOffset.length() - 1);
			String amount = prefixOffset.substring(0, prefixOffset.length() - 1);
			
			if (operation.equals("+")) {
				pageNumber += Integer.parseInt(amount);
			}
		}
		
		// Suffix offset should be e.g. "{{pageNumber+10}}".
		if (suffixOffset != null && suffixOffset.length() >= 2) {
			String operation = suffixOffset.substring(0, 1);
			String amount = suffixOffset.substring(1);
			
			if (operation.equals("+")) {
				pageNumber += Integer.parseInt(amount);
			}
		}
		
		return pageNumber;
	}
}
