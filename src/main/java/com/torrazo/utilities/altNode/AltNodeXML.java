/*
 * Reads an XML document from a file path or a URL into an AltNode tree, with the JDK's parser.
 */
package com.torrazo.utilities.altNode;

import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads XML documents.
 */
public final class AltNodeXML {

   private AltNodeXML() {
   }

   /**
    * Reads an XML document
    * @param fileOrURL the path of an existing file, else a URL
    * @return the document's root element
    * @throws AltNodeException when the document can't be read or parsed
    */
   public static AltNode xmlFromFileOrURL(String fileOrURL) throws AltNodeException {
      try {
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         File file = new File(fileOrURL);
         return new AltNode((file.isFile() ? builder.parse(file) : builder.parse(fileOrURL)).getDocumentElement());
      } catch (ParserConfigurationException | SAXException | IOException e) {
         throw new AltNodeException("Cannot read XML from " + fileOrURL, e);
      }
   }
}
