/*
 * Exposes a DOM element as an attribute-reading context for stamp annotations. Plain lookups read
 * attributes of the current element, while raw lookups read the root element. The element's
 * trimmed text and its single CDATA section serve as further values. Nested elements are reached
 * by tag paths, each yielding child contexts that share the same root. Each context builds one
 * StampProperties over itself and hands it out as its annotation view.
 */
package com.wellaza.pdfps.annotation.xml;

import com.wellaza.pdf.FileHelper;
import com.wellaza.pdfps.redaction.model.AnnotationView;
import com.wellaza.pdfps.redaction.model.AttributeReader;
import com.wellaza.pdfps.redaction.annotation.api.Context;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Context backed by XML DOM elements. Attributes are looked up by name, falling back to the lower-case name.
 */
public final class XmlElementContext extends AttributeReader {

    private static final String EMPTY_CDATA_MESSAGE = "SVG path data should be provided in CDATA section, but it is empty.";
    private static final String UNEXPECTED_STATE_MESSAGE = "Unexpected state: 1 CDATA element expected, {0} found.";
    /**
     * Passed unchanged to every context created by getSubContexts, so raw lookups from any nested
     * context still read the top element.
     */
    private final Element rootElement;
    private final Element element;
    private final StampProperties properties;

    public XmlElementContext(Element rootElement, Element element) {
        this.rootElement = rootElement;
        this.element = element;
        // Built once per context with this context as its source, so every getAnnotation call
        // returns the same view, including its cached font data.
        properties = new StampProperties(this);
    }

    @Override
    public String getString(String key) {
        return getAttributeOf(element, key);
    }

    @Override
    public String getRawString(String key) {
        return getAttributeOf(rootElement, key);
    }

    /**
     * Tries the exact name first and only then the lower-cased one, so "lineColor" matches
     * lineColor or linecolor; returns null when neither attribute exists.
     */
    public String getAttributeOf(Element elem, String key) {
        Attr attribute = elem.getAttributeNode(key);
        if (attribute == null) {
            attribute = elem.getAttributeNode(key.toLowerCase());
        }
        String value = null;
        if (attribute != null) {
            value = attribute.getValue();
        }
        return value;
    }

    @Override
    public String getKind() {
        // Text content covers all descendants, CDATA included, trimmed as a whole.
        return FileHelper.emptyIfNull(element.getTextContent().trim());
    }

    @Override
    public String getName() {
        NodeList childNodes = element.getChildNodes();
        List<String> results = new ArrayList<>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            // Only direct CDATA children count; CDATA nested inside child elements is ignored, and
            // zero or several matches both throw.
            if (childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                results.add(childNode.getTextContent());
            }
        }
        if (results.isEmpty()) {
            throw new IllegalArgumentException(EMPTY_CDATA_MESSAGE);
        } else if (results.size() > 1) {
            throw new IllegalArgumentException(MessageFormat.format(UNEXPECTED_STATE_MESSAGE, results.size()));
        } else {
            return results.get(0);
        }
    }

    @Override
    public AnnotationView getAnnotation() {
        return properties;
    }

    @Override
    public Context getSubContext(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Context> getSubContexts(String... keys) {
        // Each key but the last steps into the first matching element anywhere below the current
        // one; the last key returns every match as a context sharing rootElement. For
        // ("line-rectangles", "rectangle") that is every rectangle under the first line-rectangles
        // element, and a step with no match yields an empty list.
        Element node = element;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (node == null) {
                return new ArrayList<>();
            } else {
                NodeList nodes = node.getElementsByTagName(key);
                if (nodes == null || nodes.getLength() == 0) {
                    return new ArrayList<>();
                } else {
                    if (i == keys.length - 1) {
                        List<Context> results = new ArrayList<>();
                        for (int j = 0; j < nodes.getLength(); j++) {
                            Element sub = (Element) nodes.item(j);
                            results.add(new XmlElementContext(rootElement, sub));
                        }
                        return results;
                    } else {
                        node = (Element) nodes.item(0);
                    }
                }
            }
        }
        // Reached only when no keys are given, since every loop pass either returns or descends.
        throw new IllegalStateException("getSubContexts() function passed beyond rubicon.");
    }
}
