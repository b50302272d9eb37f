/*
 * What a caller reads of one port of an HDL module: its name, direction, width (or, when the
 * width is not a plain number, the expression for it) and its VHDL type.
 */
package com.torrazo.entityinterfaces;

/**
 * A port of a Verilog module or VHDL entity.
 */
public interface IPort {

   /** The direction of a port */
   enum Direction {
      Input,
      Output,
      Bidir
   }

   /** The VHDL types a port can have */
   enum VhdlType {
      STD_LOGIC,
      STD_LOGIC_VECTOR
   }

   /**
    * @return the port's name
    */
   String getName();

   /**
    * @return the port's direction
    */
   Direction getDirection();

   /**
    * @return the port's width in bits, or -1 if it is only known as an expression
    */
   int getWidth();

   /**
    * @return the expression for the port's width, or null if the width is a plain number
    */
   String getVhdlWidthExpression();

   /**
    * @return the port's VHDL type
    */
   VhdlType getVhdlType();
}
