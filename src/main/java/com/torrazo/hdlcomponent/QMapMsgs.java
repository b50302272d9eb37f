/*
 * The texts of the messages that the quartus_map runner logs. Each constant's toString() is its
 * format string; the arguments named beside it fill it in.
 */
package com.torrazo.hdlcomponent;

/**
 * Message formats for running quartus_map.
 */
public enum QMapMsgs {
   /** no arguments */
   EXCEPTION_PARSING_XML("Exception while parsing the XML file written by quartus_map"),
   /** the XML file's name */
   NO_XML_FILE_WRITTEN("quartus_map wrote no XML file %s"),
   /** the temp directory's path */
   NO_TEMP_FILE("Cannot create temp directory %s"),
   /** no arguments */
   QUARTUS_MAP_MISSING("quartus_map not found: set QUARTUS_ROOTDIR to the directory holding bin/quartus_map"),
   /** a text */
   QUARTUS_MAP_MSG("quartus_map: %s"),
   /** the command line */
   QUARTUS_MAP_CMD("quartus_map command: %s");

   private final String format;

   private QMapMsgs(String format) {
      this.format = format;
   }

   @Override
   public String toString() {
      return this.format;
   }
}
