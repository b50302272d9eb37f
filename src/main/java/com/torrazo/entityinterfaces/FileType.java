/*
 * The HDL languages that an analysed file can be written in. The language attribute of a FILE
 * node in the interface XML picks one of them through Utilities.valueOf, so "Verilog",
 * "SystemVerilog" and "VHDL" map to these constants.
 */
package com.torrazo.entityinterfaces;

/**
 * The language of an HDL file.
 */
public enum FileType {
   VERILOG,
   SYSTEM_VERILOG,
   VHDL
}
