/*
 * The texts of the messages that the HDL analyzer and the simulation model generator log. Each
 * constant's toString() is its format string; the arguments named beside it fill it in.
 */
package com.torrazo.hdlcomponent;

/**
 * Message formats for HDL analysis and simulation model generation.
 */
public enum HDLStrings {
   /** the port's name and its type */
   PORT_TYPE_UNKNOWN("Port %s has unknown type %s"),
   /** the file and the directory */
   SIMULATION_MODEL_CANT_COPY_FILE("Cannot copy %s to %s"),
   /** the files found instead */
   SIMULATION_MODEL_NOT_CREATED("No simulation model was created; the temp directory holds: %s");

   private final String format;

   private HDLStrings(String format) {
      this.format = format;
   }

   @Override
   public String toString() {
      return this.format;
   }
}
