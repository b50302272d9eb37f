/*
 * An FPGA device family. EDeviceFamily names the families, each with the display name that the
 * simulation model generator passes to quartus_map (with its spaces removed) as --family.
 */
package com.torrazo.entityinterfaces.moduleext;

/**
 * A device family.
 */
public interface IDeviceFamily {

   /** The device families, with their display names */
   enum EDeviceFamily {
      HARDCOPY("HardCopy"),
      APEX20KE("APEX 20KE"),
      APEX20KC("APEX 20KC"),
      APEXII("APEX II"),
      ACEX1K("ACEX 1K"),
      FLEX10KE("FLEX 10KE"),
      UNKNOWN("Unknown"),
      STRATIXIIGXLITE("Stratix II GX Lite"),
      MAXII("MAX II"),
      MAXV("MAX V"),
      STRATIXGX("Stratix GX"),
      NONE("None"),
      STRATIXV("Stratix V"),
      CYCLONEIVE("Cyclone IV E");

      private final String displayName;

      private EDeviceFamily(String displayName) {
         this.displayName = displayName;
      }

      /**
       * @return the family's display name, such as "Stratix V"
       */
      public String getDisplayName() {
         return this.displayName;
      }
   }

   /**
    * @return the family's display name, such as "Stratix V"
    */
   String getDisplayName();
}
