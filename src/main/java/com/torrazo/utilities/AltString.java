/*
 * String helpers: reading numbers and booleans from the text of HDL defaults, joining, and
 * null-safe comparisons.
 */
package com.torrazo.utilities;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for strings.
 */
public final class AltString {
   private static final Pattern BIT_STRING = Pattern.compile("([BOXbox]?)\"([0-9A-Fa-f_]+)\"");
   private static final Pattern SIZED_LITERAL = Pattern.compile("[0-9]*'([bodhBODH])([0-9A-Fa-f_]+)");

   private AltString() {
   }

   /**
    * @param s a string, or null
    * @return whether the string (trimmed) is a decimal int
    */
   public static boolean stringIsInt(String s) {
      try {
         Integer.parseInt(s.trim());
         return true;
      } catch (RuntimeException e) {
         return false;
      }
   }

   /**
    * @param s a string, or null
    * @return the decimal int in the string (trimmed), or 0 when it holds none
    */
   public static int stringToInt(String s) {
      return stringIsInt(s) ? Integer.parseInt(s.trim()) : 0;
   }

   /**
    * @param s a string, or null
    * @return whether the string is true, 1, on or yes, in any case
    */
   public static boolean stringToBoolean(String s) {
      if (s == null) {
         return false;
      }
      String v = s.trim().toLowerCase();
      return v.equals("true") || v.equals("1") || v.equals("on") || v.equals("yes");
   }

   /**
    * Reads a bit vector value: a quoted bit string such as "0101" (or, in VHDL, B"0101", O"17" or
    * X"FF"), a Verilog sized literal such as 8'hFF or 4'b1010, or a plain decimal number.
    * @param s the value's text, or null
    * @return the value, or 0 when the text holds none of those
    */
   public static BigInteger stringToBig(String s) {
      if (s == null) {
         return BigInteger.ZERO;
      }
      String v = s.trim();
      try {
         Matcher m = BIT_STRING.matcher(v);
         if (m.matches()) {
            int radix = "box".indexOf(m.group(1).toLowerCase());
            return new BigInteger(m.group(2).replace("_", ""), new int[] {2, 8, 16}[radix]);
         }
         m = SIZED_LITERAL.matcher(v);
         if (m.matches()) {
            int radix = "bodh".indexOf(Character.toLowerCase(m.group(1).charAt(0)));
            return new BigInteger(m.group(2).replace("_", ""), new int[] {2, 8, 10, 16}[radix]);
         }
         return new BigInteger(v);
      } catch (NumberFormatException e) {
         return BigInteger.ZERO;
      }
   }

   /**
    * @param parts the strings to join
    * @param separator the text between two strings
    * @return the strings joined
    */
   public static String join(String[] parts, String separator) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
         if (i > 0) {
            sb.append(separator);
         }
         sb.append(parts[i]);
      }
      return sb.toString();
   }

   /**
    * @param a a string, or null
    * @param b a string, or null
    * @return whether both are null or both are equal
    */
   public static boolean equals(String a, String b) {
      return (a == null) ? (b == null) : a.equals(b);
   }

   /**
    * @param s a string, or null
    * @return whether the string holds more than whitespace
    */
   public static boolean aintBlank(String s) {
      return (s != null) && (s.trim().length() > 0);
   }
}
