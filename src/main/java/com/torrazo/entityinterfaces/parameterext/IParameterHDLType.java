/*
 * The VHDL generic type of a parameter. The analyzer maps each parameter type named in the
 * interface XML to one of these.
 */
package com.torrazo.entityinterfaces.parameterext;

/**
 * A parameter that has a VHDL generic type.
 */
public interface IParameterHDLType {

   /** The VHDL generic types a parameter can have */
   enum VHDLGenericType {
      INTEGER,
      BOOLEAN,
      STD_LOGIC,
      STD_LOGIC_VECTOR,
      NATURAL,
      POSITIVE,
      STRING
   }

   /**
    * @return the parameter's VHDL generic type
    */
   VHDLGenericType getParameterHDLType();
}
