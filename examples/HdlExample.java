/*
 * Example of using the hdlcomponent library, run with Java's source launcher against the built
 * classes (see README.md):
 *
 *   HdlExample analyze FILE [SUPPORT_FILE...]          describe the modules in FILE
 *   HdlExample instance FILE ENTITY [NAME=value...]    describe one instance of ENTITY
 *   HdlExample simgen FILE OUTPUT_DIR verilog|vhdl [FAMILY]   write a simulation model
 *
 * Messages are printed as they come, except Debug messages, which a FilteringMessageLogger holds
 * back.
 */

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.hdlcomponent.FilteringMessageLogger;
import com.torrazo.hdlcomponent.ModuleDescription;
import com.torrazo.hdlcomponent.QuartusMapAnalyzer;
import com.torrazo.hdlcomponent.QuartusMapDesignAnalyzer;
import com.torrazo.hdlcomponent.QuartusMapFunction;
import com.torrazo.hdlcomponent.QuartusMapInstanceAnalyzer;
import com.torrazo.hdlcomponent.QuartusMapSimulationModelGenerator;
import com.torrazo.utilities.AltString;

import java.io.File;
import java.util.List;

public class HdlExample {

   public static void main(String[] args) {
      FilteringMessageLogger logger = new FilteringMessageLogger(EMessageLevel.Debug,
            message -> System.out.println(message.getLevel() + ": " + message.getProblemDescription()));
      QuartusMapFunction function;
      if (args[0].equals("analyze")) {
         QuartusMapDesignAnalyzer analyzer = new QuartusMapDesignAnalyzer();
         for (int i = 2; i < args.length; i++) {
            analyzer.addSupportFile(new File(args[i]));
         }
         function = analyzer;
      } else if (args[0].equals("instance")) {
         QuartusMapInstanceAnalyzer analyzer = new QuartusMapInstanceAnalyzer();
         analyzer.setEntityName(args[2]);
         for (int i = 3; i < args.length; i++) {
            // The limit of 2 splits only at the first '=', so "INIT=a=b" gives the name "INIT" and
            // the value "a=b"; each argument must contain '=' or nameAndValue[1] does not exist.
            String[] nameAndValue = args[i].split("=", 2);
            // A value that parses as a decimal int after trimming, such as "8" or "-3", is passed
            // as DECIMAL; anything else, such as "8'hFF" or "fast", is passed as STRING.
            analyzer.addParameterValue(nameAndValue[0], nameAndValue[1], AltString.stringIsInt(nameAndValue[1])
                  ? QuartusMapInstanceAnalyzer.ParameterType.DECIMAL : QuartusMapInstanceAnalyzer.ParameterType.STRING);
         }
         function = analyzer;
      } else {
         QuartusMapSimulationModelGenerator generator = new QuartusMapSimulationModelGenerator();
         generator.setOutputDirectory(new File(args[2]));
         // Any output language other than vhdl, in any case, selects Verilog.
         generator.setVHDL(args[3].equalsIgnoreCase("vhdl"));
         // The top-level name is the input file's name with its last extension removed, so
         // "rtl/top.v" gives "top" and "a.b.vhd" gives "a.b".
         generator.setTopLevelName(new File(args[1]).getName().replaceFirst("\\.[^.]*$", ""));
         if (args.length > 4) {
            // The family must be written as a constant name, such as STRATIXV, not as a display
            // name like "Stratix V"; valueOf throws IllegalArgumentException for anything else.
            generator.setFamily(EDeviceFamily.valueOf(args[4]));
         }
         function = generator;
      }
      // In all three modes args[1] is the HDL file, so it and the logger are set once here.
      function.setFileToAnalyze(args[1]);
      function.setLogger(logger);
      // The program stops with status 1 before doing any work when the tool can't be found.
      if (!function.isQuartusMapAvailable()) {
         System.out.println("quartus_map not found: set QUARTUS_ROOTDIR (for instance to stubs/quartus)");
         System.exit(1);
      }

      // The generator reports only whether it wrote the model, while both analyzers return module
      // descriptions.
      if (function instanceof QuartusMapSimulationModelGenerator) {
         boolean written = ((QuartusMapSimulationModelGenerator) function).generateSimulationModel();
         System.out.println("Simulation model written: " + written);
      } else {
         List<ModuleDescription> descriptions = ((QuartusMapAnalyzer) function).analyze();
         for (ModuleDescription description : descriptions) {
            System.out.println(description.getFileType() + " " + description + "\nlibraries " + description.getLibraries()
                  + ", errors " + description.getErrors());
         }
      }
   }
}
