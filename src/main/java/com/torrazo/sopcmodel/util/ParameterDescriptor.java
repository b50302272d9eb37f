/*
 * Describes one parameter of an HDL module (a Verilog parameter or a VHDL generic): its name, Java
 * type, VHDL generic type, default value and, where known, the ranges of its legal values.
 */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.util.Collections;
import java.util.List;

/**
 * A parameter of an HDL module.
 *
 * @param <T> the Java type of the parameter's values
 */
public final class ParameterDescriptor<T> implements IParameterHDLType {
   private String name;
   private Class<T> type;
   private VHDLGenericType parameterHDLType;
   private T defaultValue;
   private List<Range> legalRanges = Collections.emptyList();

   /**
    * A range of legal values, from min to max inclusive.
    */
   public static class Range {
      private final Object min;
      private final Object max;

      /**
       * Create a range
       * @param min the lowest legal value
       * @param max the highest legal value
       */
      public Range(Object min, Object max) {
         this.min = min;
         this.max = max;
      }

      /**
       * @return the lowest legal value
       */
      public Object getMin() {
         return this.min;
      }

      /**
       * @return the highest legal value
       */
      public Object getMax() {
         return this.max;
      }

      @Override
      public String toString() {
         return this.min + ".." + this.max;
      }
   }

   private ParameterDescriptor() {
   }

   /**
    * Create an empty parameter descriptor
    * @param <T> the Java type of the parameter's values
    * @return the new descriptor
    */
   public static <T> ParameterDescriptor<T> create() {
      return new ParameterDescriptor<T>();
   }

   /**
    * @return the parameter's name
    */
   public String getName() {
      return this.name;
   }

   /**
    * @param name the parameter's name
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * @return the Java type of the parameter's values
    */
   public Class<T> getType() {
      return this.type;
   }

   /**
    * @param type the Java type of the parameter's values
    */
   public void setType(Class<T> type) {
      this.type = type;
   }

   @Override
   public VHDLGenericType getParameterHDLType() {
      return this.parameterHDLType;
   }

   /**
    * @param parameterHDLType the parameter's VHDL generic type
    */
   public void setParameterHDLType(VHDLGenericType parameterHDLType) {
      this.parameterHDLType = parameterHDLType;
   }

   /**
    * @return the parameter's default value
    */
   public T getDefaultValue() {
      return this.defaultValue;
   }

   /**
    * @param defaultValue the parameter's default value
    */
   public void setDefaultValue(T defaultValue) {
      this.defaultValue = defaultValue;
   }

   /**
    * @return the ranges of legal values; empty when any value is legal
    */
   public List<Range> getLegalRanges() {
      return this.legalRanges;
   }

   /**
    * @param legalRanges the ranges of legal values
    */
   public void setLegalRanges(List<Range> legalRanges) {
      this.legalRanges = legalRanges;
   }

   @Override
   public String toString() {
      String result = this.name + " : " + this.parameterHDLType + " := " + this.defaultValue;
      if (!this.legalRanges.isEmpty()) {
         result = result + " " + this.legalRanges;
      }
      return result;
   }
}
