/*
 * Multiplies values by scale factors. Three static factors for screen, print and default start at
 * fixed values and are read by the matching scaleFor* methods. Their setters replace them for
 * every later call in the process. The style methods choose a three-quarter factor for STYLE_BOLD
 * and a factor of one for every other style.
 */
package com.wellaza.pdfps.render.text;

public class UnitScale {
	public static final int    STYLE_REGULAR      = 1;
	public static final int    STYLE_BOLD         = 2;
	
	public static final double PIXEL_SCALE_A      = 1.333333;
	public static final double PIXEL_SCALE_B      = 1.333333;

	public static final double UNIT_SCALE_A       = 1;
	public static final double UNIT_SCALE_B       = 1;
	public static final double UNIT_SCALE_C       = 1d/1;
	public static final double UNIT_SCALE_D       = 1d/1;
	public static final double UNIT_SCALE_E       = 1d/1;
	public static final double UNIT_SCALE_F       = 1;
	
	public static final double COMPACT_SCALE_A    = (double)3/4;
	public static final double COMPACT_SCALE_B    = (double)3/4;
	public static final double COMPACT_SCALE_C    = (double)3/4;
	public static final double COMPACT_SCALE_D    = (double)3/4;
	public static final double COMPACT_SCALE_E    = (double)3/4;
	public static final double COMPACT_SCALE_F    = (double)3/4;
	
	/**
	 * Starts at 1.333333, so scaleForScreen(12) returns about 16.0 until setScreenScale replaces
	 * the factor.
	 */
	private static double screenScale     = PIXEL_SCALE_A;
	private static double printScale      = PIXEL_SCALE_B;
	private static double defaultScale    = UNIT_SCALE_A;
	
	
	public static double scaleForScreen(double value) {
		return value * screenScale;
	}

	public static double scaleForPrint(double value) {
		return value * printScale;
	}

	public static double scaleForDefault(double value) {
		return value * defaultScale;
	}
	
	
	public static void setScreenScale(double screenScale) {
		UnitScale.screenScale = screenScale;
	}

	public static void setPrintScale(double printScale) {
		UnitScale.printScale = printScale;
	}

	public static void setDefaultScale(double defaultScale) {
		UnitScale.defaultScale = defaultScale;
	}
	
	
	/**
	 * Any style other than STYLE_BOLD leaves the value unchanged, including STYLE_REGULAR and
	 * unknown codes; a bold 12 becomes 9.0.
	 */
	public static double scaleForStyle(double value, int style) {
		return value * ((style == STYLE_BOLD) ? COMPACT_SCALE_A : UNIT_SCALE_A);
	}
	
	public static double scaleForStyleAlt(double value, int style) {
		return value * ((style == STYLE_BOLD) ? COMPACT_SCALE_B : UNIT_SCALE_B);
	}
	
	public static double scaleForStyleAlt2(double value, int style) {
		return value * ((style == STYLE_BOLD) ? COMPACT_SCALE_C : UNIT_SCALE_C);
	}
	
	public static double scaleForStyleAlt3(double value, int style) {
		return value * ((style == STYLE_BOLD) ? COMPACT_SCALE_D : UNIT_SCALE_D);
	}
	
	/**
	 * The int cast truncates toward zero, so a bold 10 gives 7.5, which becomes 7.
	 */
	public static int scaleIntForStyle(int value, int style) {
		return (int)(value * ((style == STYLE_BOLD) ? COMPACT_SCALE_F : UNIT_SCALE_F));
	}

	/**
	 * Uses the fixed 3/4 factor and ignores the settable factors, so 8 always becomes 6.0.
	 */
	public static double scaleByThreeQuarters(double value) {
		return value * COMPACT_SCALE_E;
	}
	
}
