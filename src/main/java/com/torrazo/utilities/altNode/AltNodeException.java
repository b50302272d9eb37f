/*
 * Thrown when an XML file or URL can't be read or parsed.
 */
package com.torrazo.utilities.altNode;

/**
 * An XML document could not be read.
 */
public class AltNodeException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * @param message what went wrong
    * @param cause the underlying exception
    */
   public AltNodeException(String message, Throwable cause) {
      super(message, cause);
   }
}
