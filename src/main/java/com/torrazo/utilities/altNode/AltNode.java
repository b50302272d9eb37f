/*
 * One element of an XML tree, as read by AltNodeXML: its child elements by name and its
 * attribute values.
 */
package com.torrazo.utilities.altNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element.
 */
public final class AltNode {
   private final Element element;

   AltNode(Element element) {
      this.element = element;
   }

   /**
    * @param name a child element name
    * @return the child elements of that name, in document order; empty when there are none
    */
   public List<AltNode> getChildren(String name) {
      List<AltNode> children = new ArrayList<AltNode>();
      for (Node n = this.element.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
            children.add(new AltNode((Element) n));
         }
      }
      return children;
   }

   /**
    * @param name a child element name
    * @return the first child element of that name, or null
    */
   public AltNode getChild(String name) {
      List<AltNode> children = getChildren(name);
      return children.isEmpty() ? null : children.get(0);
   }

   /**
    * @param attribute an attribute name
    * @return the attribute's value, or null when the element has no such attribute
    */
   public String getValue(String attribute) {
      return this.element.hasAttribute(attribute) ? this.element.getAttribute(attribute) : null;
   }

   /**
    * @param attribute an attribute name
    * @param defaultValue the answer when the element has no such attribute
    * @return the attribute's value, or defaultValue
    */
   public String getValue(String attribute, String defaultValue) {
      String value = getValue(attribute);
      return (value == null) ? defaultValue : value;
   }
}
