// Replacement for the XML reader of com.zehfernando.data.xml (not served here), written from
// GfkParser's calls: an element, or an attribute, of a document read with the platform's own
// DOM parser.
package com.zehfernando.data.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class XML {

    private final Node node;

    /**
     * The document's root element; a text that is not XML gives an element with no children.
     */
    public XML(String text) {
        Node root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getDocumentElement();
        } catch (Exception e) {
            root = null;
        }
        node = root;
    }

    private XML(Node node) {
        this.node = node;
    }

    /**
     * The first child element with that name, or null.
     */
    public XML getChild(String name) {
        ArrayList<XML> children = getChildren(name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * The child elements with that name, in document order.
     */
    public ArrayList<XML> getChildren(String name) {
        ArrayList<XML> children = new ArrayList<XML>();
        if (node != null) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                    children.add(new XML(child));
                }
            }
        }
        return children;
    }

    /**
     * The attribute with that name, or null.
     */
    public XML getAttribute(String name) {
        if (node instanceof Element && ((Element) node).hasAttribute(name)) {
            return new XML(((Element) node).getAttributeNode(name));
        }
        return null;
    }

    public String getText() {
        return node == null ? null : node.getTextContent();
    }

    public int getTextAsInt() {
        return Integer.parseInt(getText().trim());
    }
}
