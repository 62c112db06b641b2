package com.wellaza.pdf;

import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;

import java.awt.Color;

/**
 * CSS-style parsers for font size and color body parameters.
 */
public class StyleParser {

  /**
   * Parses a CSS-style font size, allowing but not requiring a trailing "pt".
   * Exceptions are converted into exceptions that indicate the body parameter
   * involved.
   * @param pt Font size like "12pt".
   * @return Integer representing the decoded size.
   */
  public static int parseFontSize(String pt) {
    if (pt.endsWith("pt")) {
      pt = pt.substring(0, pt.length() - 2);
    }

    try {
      return Integer.parseInt(pt);
    } catch (NumberFormatException e) {
      throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "fontSize", e);
    }
  }

  /**
   * Parses a CSS-style hex-triplet color, allowing but not requiring a leading "#" symbol.
   * Exceptions are converted into exceptions that indicate the body parameter
   * involved.
   * @param css Hex-triplet color like "#FFFF00" or "ff0000".
   * @return Color representing the decoded color.
   */
  public static Color parseColor(String css) {
    if (css == null) {
      throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "color");
    }
    if (css.length() == 6) {
      css = "#" + css;
    }

    try {
      return Color.decode(css);
    } catch (NumberFormatException e) {
      throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "color", e);
    }
  }
}
