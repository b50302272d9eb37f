/*
 * The device family object for an EDeviceFamily constant. The simulation model generator looks it
 * up to get the family's display name.
 */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

/**
 * A device family, as named by an EDeviceFamily constant.
 */
public final class DeviceFamily implements IDeviceFamily {
   private final EDeviceFamily family;

   private DeviceFamily(EDeviceFamily family) {
      this.family = family;
   }

   /**
    * Get the device family for a family constant
    * @param family the family constant
    * @return the device family
    */
   public static DeviceFamily getDeviceFamily(EDeviceFamily family) {
      return new DeviceFamily(family);
   }

   @Override
   public String getDisplayName() {
      return this.family.getDisplayName();
   }
}
