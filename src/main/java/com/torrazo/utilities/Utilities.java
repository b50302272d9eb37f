/*
 * General helpers: looking up an enum constant by a loosely written name, sleeping, and naming
 * the operating system.
 */
package com.torrazo.utilities;

/**
 * Static general-purpose helpers.
 */
public final class Utilities {

   private Utilities() {
   }

   /**
    * Finds the enum constant whose name matches, ignoring case and underscores, so "SystemVerilog"
    * gives SYSTEM_VERILOG.
    * @param <E> the enum type
    * @param enumClass the enum's class
    * @param name the name to look up, or null
    * @return the constant, or null if none matches
    */
   public static <E extends Enum<E>> E valueOf(Class<E> enumClass, String name) {
      if (name == null) {
         return null;
      }
      String wanted = name.replace("_", "");
      for (E constant : enumClass.getEnumConstants()) {
         if (constant.name().replace("_", "").equalsIgnoreCase(wanted)) {
            return constant;
         }
      }
      return null;
   }

   /**
    * Sleeps, returning early if interrupted
    * @param milliseconds how long to sleep
    */
   public static void sleep(long milliseconds) {
      try {
         Thread.sleep(milliseconds);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * @return "win32" on Windows, else the OS name in lower case without spaces
    */
   public static String getShortOS() {
      String os = System.getProperty("os.name").toLowerCase();
      return os.startsWith("windows") ? "win32" : os.replace(" ", "");
   }
}
