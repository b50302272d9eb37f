/*
 * Holds what was learned about one HDL module: its name, language, ports, libraries, parameters
 * and the messages logged while reading it. The six-argument constructor stores every list as
 * given. The getters hand back those same references. The two lookup methods scan the port and
 * parameter lists by name, ignoring case.
 */
package com.torrazo.hdlcomponent;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.util.ParameterDescriptor;

import java.util.Collections;
import java.util.List;

/**
 * This class contains information about a single HDL module (Verilog module or VHDL entity),
 * including information on parameters and ports
 *
 */
public final class ModuleDescription {
   private String moduleName;
   private final FileType fileType;
   private List<IPort> ports;
   /**
    * Empty in every instance built by the XML analyzer when no LIBRARIES section is present.
    */
   private List<String> libraries;  // (VHDL) names of libraries used
   private List<? extends ParameterDescriptor<?>> parameters;
   /**
    * The deprecated constructor supplies an empty list here, so getErrors does not return null on
    * that path.
    */
   private List<IMessage> errors;

   /**
    * Initialize a new component descriptor
    * @param moduleName       The VHDL entity's name
    * @param fileType         The file type
    * @param ports            The complex ports
    * @param libraries        The working libraries used
    * @param parameters       The generic map items
    */
   @Deprecated
   public ModuleDescription(
         String moduleName,
         FileType fileType,
         List<IPort> ports,
         List<String> libraries,
         List<? extends ParameterDescriptor<?>> parameters) {
      // Older callers that have no analysis messages get an immutable empty list in place of one.
      this(moduleName, fileType, ports, libraries, parameters, Collections.<IMessage>emptyList());
   }

   /**
    * Initialize a new component descriptor
    * @param moduleName       The VHDL entity's name
    * @param fileType         The file type
    * @param ports            The complex ports
    * @param libraries        The working libraries used
    * @param parameters       The generic map items
    * @param errors           The messages logged while analyzing the module
    */
   public ModuleDescription(
         String moduleName,
         FileType fileType,
         List<IPort> ports,
         List<String> libraries,
         List<? extends ParameterDescriptor<?>> parameters,
         List<IMessage> errors) {
      // Nothing is copied, so later changes to the caller's lists also show through the getters.
      this.moduleName = moduleName;
      this.fileType = fileType;
      this.ports = ports;
      this.libraries = libraries;
      this.parameters = parameters;
      this.errors = errors;
   }

   /**
    * Get the VHDL entity/Verilog module's name
    * @return The VHDL entity/Verilog module's name
    */
   public String getModuleName() {
      return this.moduleName;
   }

   /**
    * Get the file type
    * @return The file type
    */
   public FileType getFileType() {
      return this.fileType;
   }

   /**
    * The HDL component's ports
    * @return The HDL component's ports
    */
   public List<IPort> getPorts() {
      return this.ports;
   }

   /**
    * Get the libraries used
    * @return The libraries used
    */
   public List<String> getLibraries() {
      return this.libraries;
   }

   /**
    * Get the parameter descriptors
    * @return The parameter descriptors
    */
   public List<ParameterDescriptor<?>> getParameters() {
      // The cast only widens the static element type. The returned list is the same object that
      // was stored.
      return (List<ParameterDescriptor<?>>) this.parameters;
   }

   /**
    * Get a parameter descriptor, by name (case in-sensitive)
    * @param parameterName   The parameter name
    * @return The parameter or null, if no parameter by that name exists
    */
   public ParameterDescriptor<?> getParameter(String parameterName) {
      // A null name is treated like a name that is not found.
      if (parameterName == null) {
         return null;
      }
      // A description built with a null parameter list answers every lookup with null.
      if (this.parameters == null) {
         return null;
      }

      // This is a linear scan, and the first case-insensitive match wins. If the list holds both
      // "WIDTH" and "width", the earlier entry is returned.
      for (ParameterDescriptor<?> pd : this.parameters) {
         if (parameterName.equalsIgnoreCase(pd.getName())) {
            return pd;
         }
      }
      return null;
   }

   /**
    * Get a port descriptor, by name (case in-sensitive)
    * @param portName   The port name
    * @return The port or null, if no port by that name exists
    */
   public IPort getPort(String portName) {
      if (portName == null) {
         return null;
      }
      if (this.ports == null) {
         return null;
      }

      // The ports are searched the same way, so the first port whose name matches regardless of
      // case is returned.
      for (IPort p : this.ports) {
         if (portName.equalsIgnoreCase(p.getName())) {
            return p;
         }
      }
      return null;
   }

   /**
    * Get the messages (if any) logged when analyzing this module, such as unknown port types.
    *
    * @return The messages logged for this module
    */
   public List<IMessage> getErrors() {
      return this.errors;
   }

   @Override
   public String toString() {
      // The module name is joined directly to the parameter list's string form. A blank line
      // follows, and then the port list.
      return this.moduleName + this.parameters + "\n\n" + this.ports;
   }
}
