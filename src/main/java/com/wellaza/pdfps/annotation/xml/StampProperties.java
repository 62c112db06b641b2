/*
 * Maps the attributes and text of a stamp context onto the drawing view's getters. Geometry is
 * scaled from page-relative fractions, colour-keyed values are read as integers unless marked
 * transparent, and child rectangles become new attribute maps. Text and font values come from the
 * context's trimmed text. That text is parsed once, on first use, into a FontSpec, either as plain
 * text or as markup of P and FONT elements with B, I, U and S children. Several getters return
 * attributes or font fields under keys that differ from the getter name, as noted on each.
 */
package com.wellaza.pdfps.annotation.xml;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.draw.path.SvgPath;
import com.wellaza.pdfps.redaction.model.AnnotationView;
import com.wellaza.pdfps.redaction.model.MapAttributeSource;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.wellaza.pdfps.redaction.annotation.api.Source;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StampProperties extends AnnotationView {

    protected static final String HEIGHT_PERCENT = "height_percent";
    protected static final String WIDTH_PERCENT = "width_percent";
    protected static final String Y_PERCENT = "y_percent";
    protected static final String X_PERCENT = "x_percent";
    protected static final String ALPHA = "alpha";
    protected static final String OPACITY = "opacity";
    public static final String LINE_COLOR = "lineColor";
    protected static final String DRAG_DIRECTION = "dragDirection";
    protected static final String LINE_WIDTH = "lineWidth";
    protected static final String FILL_COLOR = "fillColor";
    protected static final String TRANSPARENT = "transparent";
    protected static final String ALIGN = "ALIGN";
    private static final String FONT_COLOR = "fontColor";
    private static final String IMAGE_STAMP_ID = "imageStampId";
    private static final String META = "meta";

    private FontSpec fontSpec;
    private static final String P_TAG = "P";
    private static final String FONT_TAG = "FONT";
    private static final String FACE_ATTR = "FACE";
    private static final String SIZE_ATTR = "SIZE";
    private static final String COLOR_ATTR = "COLOR";

    public StampProperties(Context context) {
        super(context);
    }

    @Override
    public String getLabel() {
        return context.getString(DRAG_DIRECTION);
    }

    @Override
    public Rectangle2D.Double getBounds(com.wellaza.pdfps.draw.Element element) {
        // Multiplies each fraction by the page size and shifts by the page origin; with x_percent
        // 0.25, page width 600 and page x 0 the left edge is 150. Missing fractions count as 0.
        Rectangle2D.Double pageBounds = element.getPageBounds();
        return new Rectangle2D.Double(
                context.getDouble(X_PERCENT, 0.0) * pageBounds.getWidth() - pageBounds.getX(),
                context.getDouble(Y_PERCENT, 0.0) * pageBounds.getHeight() - pageBounds.getY(),
                context.getDouble(WIDTH_PERCENT, 0.0) * pageBounds.getWidth(),
                context.getDouble(HEIGHT_PERCENT, 0.0) * pageBounds.getHeight());
    }

    @Override
    public Integer getFillColor(Integer defaultValue) {
        // Returns null when fillColor is exactly "transparent"; otherwise returns fillColor read
        // through getInteger with defaultValue.
        if (TRANSPARENT.equals(context.getString(FILL_COLOR))) {
            return null;
        }
        return context.getInteger(FILL_COLOR, defaultValue);
    }

    @Override
    public Integer getBorderColor(Integer defaultValue) {
        // Same rule as getFillColor but keyed on lineColor.
        if (TRANSPARENT.equals(context.getString(LINE_COLOR))) {
            return null;
        }
        return context.getInteger(LINE_COLOR, defaultValue);
    }

    @Override
    public int getThickness() {
        // lineWidth attribute, 0 when not given.
        return context.getInteger(LINE_WIDTH, 0);
    }

    @Override
    public int getOpacity(int defaultValue) {
        // alpha takes precedence over opacity, which takes precedence over defaultValue.
        return context.getInteger(ALPHA, context.getInteger(OPACITY, defaultValue));
    }

    @Override
    public double getWidth(double width) {
        // Returns the pageWidth attribute with width as fallback; getLines divides by this value.
        return context.getNumber("pageWidth", width);
    }

    @Override
    public double getHeight(double height) {
        // pageHeight attribute with height as fallback; getLines divides vertical values by it.
        return context.getNumber("pageHeight", height);
    }

    @Override
    public String getReason() {
        return context.getString(META);
    }

    @Override
    public int getPageNumber() {
        // Returns the id attribute as an int, -1 by default.
        return context.getInt("id", -1);
    }

    @Override
    public Line2D.Double getLine(com.wellaza.pdfps.draw.Element element) {
        double x1;
        double x2;
        double y1;
        double y2;
        Rectangle2D.Double bounds = element.getBounds();
        // A description starting with "t" runs the line from the bottom edge up to the top; one
        // ending in "r", or none at all, runs it left to right. For "tl" on bounds (10, 20, 100,
        // 50) the line goes from (110, 70) to (10, 20).
        String description = element.getDescription();
        if (description != null && description.startsWith("t")) {
            y1 = element.getBounds().getY() + bounds.getHeight();
            y2 = bounds.getY();
        } else {
            y1 = bounds.getY();
            y2 = bounds.getY() + bounds.getHeight();
        }
        if (description == null || description.endsWith("r")) {
            x1 = bounds.getX();
            x2 = bounds.getX() + bounds.getWidth();
        } else {
            x1 = bounds.getX() + bounds.getWidth();
            x2 = bounds.getX();
        }
        return new Line2D.Double(x1, y1, x2, y2);
    }

    @Override
    public Point2D.Double getPoint(SvgPath path) {
        // Ignores the path and returns pathWidth and pathHeight, each 0 when missing.
        return new Point2D.Double(
                context.getDouble("pathWidth", 0.0),
                context.getDouble("pathHeight", 0.0));
    }

    @Override
    public List<Context> getLines(Rectangle2D.Double bounds, boolean relative) {
        List<Context> results = new ArrayList<>();
        // Each rectangle under line-rectangles becomes page fractions: x 150 with pageWidth 600
        // gives x_percent 0.25. When relative is true the mark collapses to a zero-height line
        // through the rectangle's vertical middle, so y 0.1 and height 0.04 give y_percent 0.12.
        for (Context element : context.getSubContexts("line-rectangles", "rectangle")) {
            double x = element.getDouble("x", 0.0) / getWidth(bounds.width);
            double y = element.getDouble("y", 0.0) / getHeight(bounds.height);
            double width = element.getDouble("width", 0.0) / getWidth(bounds.width);
            double height = element.getDouble("height", 0.0) / getHeight(bounds.height);
            MapAttributeSource mapSource = new MapAttributeSource(this);
            mapSource.setAttribute(X_PERCENT, String.valueOf(x));
            mapSource.setAttribute(Y_PERCENT, String.valueOf(relative ? y + height / 2.0 : y));
            mapSource.setAttribute(WIDTH_PERCENT, String.valueOf(width));
            mapSource.setAttribute(HEIGHT_PERCENT, String.valueOf(relative ? 0.0 : height));
            // Style values are copied from this stamp, not from the rectangle, so every mark
            // shares the stamp's colours, line width and opacity.
            mapSource.setAttribute(FILL_COLOR, context.getString(FILL_COLOR));
            mapSource.setAttribute(LINE_COLOR, context.getString(LINE_COLOR));
            mapSource.setAttribute(LINE_WIDTH, context.getString(LINE_WIDTH));
            mapSource.setAttribute(OPACITY, context.getString(OPACITY));
            results.add(mapSource);
        }
        return results;
    }

    @Override
    public String getPath() {
        // The element's one CDATA section; throws when there is none or more than one.
        return context.getName();
    }

    @Override
    public String getHorizontalAlignment() {
        // Reads fontSpec without calling parseFont, so the P element's ALIGN is used only after
        // another font getter has parsed; otherwise the ALIGN attribute is returned.
        return (fontSpec == null || fontSpec.align == null) ? context.getString(ALIGN) : fontSpec.align;
    }

    @Override
    public String getText() {
        // Returns the text extracted by parseFont.
        return parseFont().text;
    }

    @Override
    public String getSubject() {
        return getText();
    }

    @Override
    public String getFontName() {
        // Base name of the FONT face, with "Arial" passed as the fallback.
        return FileHelper.getBaseName(parseFont().face, "Arial");
    }

    @Override
    public Double getFontSize() {
        return parseFont().size == null ? null : parseFont().size;
    }

    @Override
    public int getFontColor(int defaultValue) {
        // DOM getAttribute gives an empty string for a missing COLOR, which falls back to
        // defaultValue; otherwise the value is read as a hex colour.
        String color = parseFont().color;
        return color == null || color.isEmpty() ? defaultValue : FileHelper.parseHexColor(color);
    }

    @Override
    public int getDefaultFontColor() {
        // fontColor attribute, -1 by default.
        return context.getInteger(FONT_COLOR, -1);
    }

    @Override
    public int getFontStyleBits() {
        // Bit mask built by parseFontNodes: 2 for B, 4 for I, 8 for U.
        return parseFont().styleFlags;
    }

    @Override
    public boolean isStrikethrough() {
        // True when an S element occurs anywhere under the chosen FONT.
        return parseFont().strikethrough;
    }

    @Override
    public String getImageId() {
        return context.getString(IMAGE_STAMP_ID);
    }

    @Override
    public String getImageDataUrl(Source source) {
        // Looks up, in source, the key named by this stamp's imageStampId attribute.
        return source.getString(getImageId());
    }

    @Override
    public String getSubtype() {
        return context.getString("drawType");
    }

    @Override
    public JsonArray getPoints() {
        // Parses the single CDATA section as JSON and requires an array; Gson throws on malformed
        // text or a non-array value.
        String name = context.getName();
        JsonParser parser = new JsonParser();
        return parser.parse(name).getAsJsonArray();
    }

    private FontSpec parseFont() {
        // Parsed once; later calls return the cached FontSpec regardless of any later change to
        // the context.
        if (fontSpec == null) {
            fontSpec = new FontSpec();
            String source = context.getKind();
            // Empty text leaves every FontSpec field at its default.
            if (source.length() == 0) {
                return fontSpec;
            }
            Element xml = null;
            // Only text containing '<' is treated as markup, and DOCTYPE declarations and external
            // entities are turned off before parsing.
            if (source.indexOf('<') >= 0) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(source.getBytes("UTF-8"))).getDocumentElement();
                } catch (Exception e) {
                    // A parse failure is logged and leaves xml null, so the raw text is then used
                    // as plain text.
                    FileHelper.logException(e);
                }
            }
            if (xml == null) {
                fontSpec.text = source;
                return fontSpec;
            }
            NodeList pNodes = xml.getElementsByTagName(P_TAG);
            Element fontEl;
            // Inside the first P the first FONT is used and P's ALIGN, upper-cased, becomes the
            // align; without any P the first FONT anywhere is used.
            if (pNodes != null && pNodes.getLength() > 0) {
                Element p = (Element) pNodes.item(0);
                fontEl = (Element) p.getElementsByTagName(FONT_TAG).item(0);
                String value = FileHelper.emptyIfNull(p.getAttribute(ALIGN)).toUpperCase();
                if (value != null && !value.isEmpty()) {
                    fontSpec.align = value;
                }
            } else {
                fontEl = (Element) xml.getElementsByTagName(FONT_TAG).item(0);
            }
            // Markup without a FONT element yields its whole trimmed text and no font data.
            if (fontEl == null) {
                fontSpec.text = getNodeText(xml);
                return fontSpec;
            }
            fontSpec.face = FileHelper.emptyIfNull(fontEl.getAttribute(FACE_ATTR)).trim();
            fontSpec.size = FileHelper.toDouble(fontEl.getAttribute(SIZE_ATTR));
            fontSpec.color = fontEl.getAttribute(COLOR_ATTR);
            NodeList children = fontEl.getChildNodes();
            if (children != null) {
                parseFontNodes(children);
            }
            // parseFontNodes sets text only when FONT holds text nodes; otherwise all of FONT's
            // text is used.
            if (fontSpec.text == null) {
                fontSpec.text = getNodeText(fontEl);
            }
        }
        return fontSpec;
    }


    // B, I and U elements set style bits; S marks strike-through; text nodes are joined with spaces.
    private void parseFontNodes(NodeList nodes) {
        // Recurses into every child element, so styles and text are gathered at any depth; each
        // text node is trimmed before joining, so <B>Hello</B> world gives flags 2 and text "Hello
        // world".
        if (nodes == null || nodes.getLength() == 0) {
            return;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child == null) {
                // A null item ends the loop, skipping any remaining siblings.
                break;
            }
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("B".equalsIgnoreCase(child.getNodeName())) {
                    fontSpec.styleFlags |= 2;
                }
                if ("I".equalsIgnoreCase(child.getNodeName())) {
                    fontSpec.styleFlags |= 4;
                }
                if ("U".equalsIgnoreCase(child.getNodeName())) {
                    fontSpec.styleFlags |= 8;
                }
                if ("S".equalsIgnoreCase(child.getNodeName())) {
                    fontSpec.strikethrough = true;
                }
                parseFontNodes(child.getChildNodes());
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                fontSpec.text = fontSpec.text == null ? getNodeText(child) : fontSpec.text + " " + getNodeText(child);
            }
        }
        // Runs at every recursion level, so the joined text is trimmed again after each nested
        // element.
        if (fontSpec.text != null) {
            fontSpec.text = fontSpec.text.trim();
        }
    }

    private String getNodeText(Node node) {
        // Trimmed text content of the node and all of its descendants.
        return FileHelper.emptyIfNull(node.getTextContent().trim());
    }

    /**
     * Mutable result of parseFont; styleFlags and strikethrough start off and are only ever set,
     * never cleared.
     */
    class FontSpec {
        String text;
        String align;
        String face;
        Double size;
        String color;
        int styleFlags = 0;
        boolean strikethrough = false;
    }

}
