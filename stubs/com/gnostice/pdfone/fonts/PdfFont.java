/*
 * Stand-in for the PDF library class com.gnostice.pdfone.fonts.PdfFont, written over PDFBox 2.0.x:
 * a standard PDF font (by name and style bits) or a TrueType file, with the size, style bits
 * (2 bold, 4 italic, 8 underline), colours and italic angle that PdfPage.writeText reads when it
 * draws. Metrics are in points at the current size. A TrueType file is embedded (as a subset) once
 * per target document, never shared between documents.
 */
package com.gnostice.pdfone.fonts;

import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfRect;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PdfFont {
    private static final String UNSUPPORTED = "Unsupported font file or format.";
    /** Standard family → variants: regular, bold, italic, bold italic. */
    private static final Map<String, PDType1Font[]> STANDARD = new HashMap<>();
    /** Every standard font name → {family, style bits}. */
    private static final Map<String, Object[]> STANDARD_NAMES = new HashMap<>();

    static {
        standard("Helvetica", PDType1Font.HELVETICA, PDType1Font.HELVETICA_BOLD, PDType1Font.HELVETICA_OBLIQUE,
                PDType1Font.HELVETICA_BOLD_OBLIQUE);
        standard("Times-Roman", PDType1Font.TIMES_ROMAN, PDType1Font.TIMES_BOLD, PDType1Font.TIMES_ITALIC,
                PDType1Font.TIMES_BOLD_ITALIC);
        standard("Courier", PDType1Font.COURIER, PDType1Font.COURIER_BOLD, PDType1Font.COURIER_OBLIQUE,
                PDType1Font.COURIER_BOLD_OBLIQUE);
        standard("Symbol", PDType1Font.SYMBOL, PDType1Font.SYMBOL, PDType1Font.SYMBOL, PDType1Font.SYMBOL);
        standard("ZapfDingbats", PDType1Font.ZAPF_DINGBATS, PDType1Font.ZAPF_DINGBATS, PDType1Font.ZAPF_DINGBATS,
                PDType1Font.ZAPF_DINGBATS);
    }

    private static void standard(String family, PDType1Font... variants) {
        STANDARD.put(family, variants);
        for (int i = variants.length - 1; i >= 0; i--) {
            STANDARD_NAMES.put(variants[i].getName(), new Object[] { family, (i & 1) * 2 + (i & 2) * 2 });
        }
    }

    private final String family;
    private final File file;
    private final PDFont metrics;
    /** Holds the metrics font's objects; never saved. */
    private final PDDocument metricsDocument;
    private final boolean boldFile;
    private final String fullName;
    private final String postScriptName;
    private final Map<PDDocument, PDFont> embedded = new WeakHashMap<>();

    private int size;
    private int style;
    private Color color = Color.BLACK;
    private Color strokeColor = Color.BLACK;
    private float italicAngle;

    private PdfFont(String family, File file, PDDocument metricsDocument, PDFont metrics, boolean boldFile,
                    String fullName, String postScriptName, int size, int style) {
        this.family = family;
        this.file = file;
        this.metricsDocument = metricsDocument;
        this.metrics = metrics;
        this.boldFile = boldFile;
        this.fullName = fullName;
        this.postScriptName = postScriptName;
        this.size = size;
        this.style = style;
    }

    /** A TrueType font file. */
    public static PdfFont create(String path, int size, int encoding, byte type) {
        return fromFile(path, size, 0);
    }

    /** A TrueType font file. */
    public static PdfFont create(String path, int size, int encoding) {
        return fromFile(path, size, 0);
    }

    /** A standard PDF font by name (a family with style bits, or a full name such as Helvetica-Bold), or a font file. */
    public static PdfFont create(String name, int style, int size, int encoding) {
        String key = name == null ? "" : name.replace('\u2212', '-');
        Object[] standard = STANDARD_NAMES.get(key);
        if (standard != null) {
            return new PdfFont((String) standard[0], null, null, null, false, key, key, size, style | (Integer) standard[1]);
        }
        return fromFile(key, size, style);
    }

    private static PdfFont fromFile(String path, int size, int style) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new PdfException(UNSUPPORTED);
        }
        try {
            TrueTypeFont ttf = new TTFParser().parse(file);
            String psName = ttf.getName();
            OS2WindowsMetricsTable os2 = ttf.getOS2Windows();
            boolean bold = (ttf.getHeader().getMacStyle() & 1) != 0 || (os2 != null && os2.getWeightClass() >= 600)
                    || (psName != null && psName.contains("Bold"));
            String familyName = ttf.getNaming() != null ? ttf.getNaming().getFontFamily() : psName;
            String subFamily = ttf.getNaming() != null ? ttf.getNaming().getFontSubFamily() : null;
            String full = subFamily == null || subFamily.equals("Regular") ? familyName : familyName + " " + subFamily;
            PDDocument metricsDocument = new PDDocument();
            PDFont metrics = PDType0Font.load(metricsDocument, ttf, true);
            return new PdfFont(familyName, file, metricsDocument, metrics, bold, full, psName, size, style);
        } catch (IOException | RuntimeException e) {
            throw new PdfException(UNSUPPORTED);
        }
    }

    private PDFont metricFont() {
        if (file != null) {
            return metrics;
        }
        return STANDARD.get(family)[((style & 2) != 0 ? 1 : 0) + ((style & 4) != 0 ? 2 : 0)];
    }

    /** The font to draw with into the given document (used by the stand-in PdfPage). */
    public synchronized PDFont getPDFont(PDDocument document) throws IOException {
        if (file == null) {
            return metricFont();
        }
        PDFont font = embedded.get(document);
        if (font == null) {
            font = PDType0Font.load(document, file);
            embedded.put(document, font);
        }
        return font;
    }

    /** The text as drawn: tabs as spaces, other control characters dropped, characters the font lacks as '?'. */
    public synchronized String sanitize(String text) {
        PDFont font = metricFont();
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\t') {
                cp = ' ';
            } else if (Character.isISOControl(cp)) {
                continue;
            }
            String ch = new String(Character.toChars(cp));
            try {
                font.encode(ch);
                out.append(ch);
            } catch (IOException | IllegalArgumentException e) {
                out.append('?');
            }
        }
        return out.toString();
    }

    public synchronized double getWidth(String text, int unit) {
        try {
            return metricFont().getStringWidth(sanitize(text)) / 1000.0 * size;
        } catch (IOException e) {
            throw new PdfException(String.valueOf(e.getMessage()));
        }
    }

    public synchronized double getHeight() {
        PDFontDescriptor descriptor = metricFont().getFontDescriptor();
        double height = descriptor == null ? 0 : descriptor.getAscent() - descriptor.getDescent();
        if (height <= 0) {
            BoundingBox box = boundingBox();
            height = box == null ? 1000 : box.getUpperRightY() - box.getLowerLeftY();
        }
        return height / 1000.0 * size;
    }

    /** Distance from the top of a line to its baseline, in points (used by the stand-in PdfPage). */
    public synchronized double getAscent() {
        PDFontDescriptor descriptor = metricFont().getFontDescriptor();
        double ascent = descriptor == null ? 0 : descriptor.getAscent();
        if (ascent <= 0) {
            BoundingBox box = boundingBox();
            ascent = box == null ? 750 : box.getUpperRightY();
        }
        return ascent / 1000.0 * size;
    }

    private BoundingBox boundingBox() {
        try {
            return metricFont().getBoundingBox();
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized PdfRect getFontBBoxRect() {
        BoundingBox box = boundingBox();
        return box == null ? null
                : new PdfRect(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
    }

    /** Whether bold must be drawn by stroking the glyphs (used by the stand-in PdfPage). */
    public synchronized boolean isSyntheticBold() {
        return file != null && (style & 2) != 0 && !boldFile;
    }

    /** Horizontal shear of synthetic italics (used by the stand-in PdfPage). */
    public synchronized double getItalicShear() {
        return (style & 4) != 0 && italicAngle != 0 ? Math.tan(Math.toRadians(italicAngle)) : 0;
    }

    public void setItalicAngleForNonItalicFont(float degrees) {
        this.italicAngle = degrees;
    }

    public synchronized void setSize(int size) {
        this.size = size;
    }

    public synchronized int getSize() {
        return size;
    }

    public synchronized void setStyle(int style) {
        this.style = style;
    }

    public synchronized int getStyle() {
        return style;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setStrokeColor(Color color) {
        this.strokeColor = color;
    }

    /** Outline colour of synthetic bold (used by the stand-in PdfPage). */
    public Color getStrokeColor() {
        return strokeColor;
    }

    public String getBaseFontName() {
        return family;
    }

    public String getName() {
        return file == null ? metricFont().getName() : fullName;
    }

    public String getPDFName() {
        String name = file == null ? metricFont().getName() : postScriptName;
        return name != null && name.length() > 7 && name.charAt(6) == '+' ? name.substring(7) : name;
    }
}
