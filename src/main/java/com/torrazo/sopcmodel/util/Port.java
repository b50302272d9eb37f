/*
 * A port of an HDL module as the analyzer decodes it from the interface XML: name, role,
 * direction, width or width expression, and VHDL type.
 */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IPort;

/**
 * A port of a Verilog module or VHDL entity.
 */
public final class Port implements IPort {
   private final String name;
   private final String role;
   private final Direction direction;
   private int width;
   private String vhdlWidthExpression;
   private VhdlType vhdlType;

   private Port(String name, String role, Direction direction, int width) {
      this.name = name;
      this.role = role;
      this.direction = direction;
      this.width = width;
   }

   /**
    * Create a port
    * @param name the port's name
    * @param role the port's role, empty for none
    * @param direction the port's direction
    * @param width the port's width in bits, or -1 if it is only known as an expression
    * @return the new port
    */
   public static Port create(String name, String role, Direction direction, int width) {
      return new Port(name, role, direction, width);
   }

   @Override
   public String getName() {
      return this.name;
   }

   /**
    * @return the port's role, empty for none
    */
   public String getRole() {
      return this.role;
   }

   @Override
   public Direction getDirection() {
      return this.direction;
   }

   @Override
   public int getWidth() {
      return this.width;
   }

   /**
    * @param width the port's width in bits, or -1 if it is only known as an expression
    */
   public void setWidth(int width) {
      this.width = width;
   }

   @Override
   public String getVhdlWidthExpression() {
      return this.vhdlWidthExpression;
   }

   /**
    * @param vhdlWidthExpression the expression for the port's width, or null
    */
   public void setVhdlWidthExpression(String vhdlWidthExpression) {
      this.vhdlWidthExpression = vhdlWidthExpression;
   }

   @Override
   public VhdlType getVhdlType() {
      return this.vhdlType;
   }

   /**
    * @param vhdlType the port's VHDL type
    */
   public void setVhdlType(VhdlType vhdlType) {
      this.vhdlType = vhdlType;
   }

   @Override
   public String toString() {
      String width = (this.vhdlWidthExpression != null) ? this.vhdlWidthExpression : String.valueOf(this.width);
      return this.name + " : " + this.direction + " " + this.vhdlType + " (" + width + ")";
   }
}
