/*
 * Access to the process environment.
 */
package com.torrazo.utilities;

/**
 * Static helpers for the system the library runs on.
 */
public final class AltSystem {

   private AltSystem() {
   }

   /**
    * @param name an environment variable's name
    * @return its value, or null when it is not set
    */
   public static String getenv(String name) {
      return System.getenv(name);
   }
}
