/*
 * Jobs 1, 2, 4, 5, 6 and 10 through the library's own classes, run against the tool stand-in that
 * the build names in QUARTUS_ROOTDIR (stubs/quartus).
 */
package com.torrazo.hdlcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * These tests run the real library code against the tool that QUARTUS_ROOTDIR points to. Each test
 * gets a fresh logger and temporary folder, because JUnit creates a new instance for every test
 * method.
 */
public class QuartusMapToolTest {
   /**
    * These are relative paths, so they resolve against the working directory, and the tests must
    * run from the project root.
    */
   private static final File COUNTER = new File("src/test/resources/counter.v");
   private static final File FILTER = new File("src/test/resources/filter.vhd");

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private final MessageLogger logger = MessageLogger.create();

   /**
    * Collects the problem texts of one level, in the order they were logged, so assertions can
    * check the first error or the second warning.
    */
   private List<String> texts(EMessageLevel level) {
      List<String> texts = new ArrayList<String>();
      for (IMessage message : this.logger.getMessages()) {
         if (message.getLevel() == level) {
            texts.add(message.getProblemDescription());
         }
      }
      return texts;
   }

   @Test
   public void designAnalyzerDescribesVerilogAndVhdlFilesAndRemovesItsTempDirectory() {
      QuartusMapDesignAnalyzer analyzer = new QuartusMapDesignAnalyzer();
      analyzer.setLogger(this.logger);
      assertTrue(analyzer.isQuartusMapAvailable());
      analyzer.setFileToAnalyze(COUNTER);
      // The temp directory is read before analyze runs, so the test can afterwards check that
      // analyze deleted it.
      File tempDir = analyzer.getTempDirectory();
      ModuleDescription counter = analyzer.analyze().get(0);
      assertFalse(tempDir.exists());
      assertNotNull(analyzer.getXmlResult());
      assertEquals(FileType.VERILOG, counter.getFileType());
      // With no parameter values given, the design analyzer keeps widths symbolic, so q's width is
      // the parameter name itself.
      assertEquals("WIDTH", counter.getPort("q").getVhdlWidthExpression());
      assertEquals(8, counter.getParameter("WIDTH").getDefaultValue());
      assertEquals("cnt", counter.getParameter("NAME").getDefaultValue());

      // The same analyzer is reused for a second file, so a new file can be set after an earlier
      // run.
      analyzer.setFileToAnalyze(FILTER);
      ModuleDescription filter = analyzer.analyze().get(0);
      assertEquals(FileType.VHDL, filter.getFileType());
      assertEquals(Arrays.asList("ieee"), filter.getLibraries());
      assertEquals(3, filter.getPorts().size());
      assertEquals(1, filter.getPort("rst").getWidth());
      assertTrue(texts(EMessageLevel.Error).isEmpty());
   }

   /**
    * Adds supportFiles one-port modules, written into the temp folder, as support files. It then
    * sets WIDTH to 12 so that port widths are worked out for this instance instead of left
    * symbolic.
    */
   private ModuleDescription analyzeCounterInstance(int supportFiles) throws Exception {
      QuartusMapInstanceAnalyzer analyzer = new QuartusMapInstanceAnalyzer();
      analyzer.setLogger(this.logger);
      analyzer.setFileToAnalyze(COUNTER);
      for (int i = 0; i < supportFiles; i++) {
         File support = this.folder.newFile("part" + i + ".v");
         AltFile.writeFile(support.getPath(), "module part" + i + " (input a);\nendmodule\n");
         analyzer.addSupportFile(support);
      }
      analyzer.setEntityName("counter");
      analyzer.addParameterValue("WIDTH", "12", QuartusMapInstanceAnalyzer.ParameterType.DECIMAL);
      analyzer.addParameterValue("NAME", "my count", QuartusMapInstanceAnalyzer.ParameterType.STRING);
      List<ModuleDescription> descriptions = analyzer.analyze();
      assertEquals(1, descriptions.size());
      return descriptions.get(0);
   }

   @Test
   public void instanceAnalyzerGivesWidthsThatFollowTheParameterValues() throws Exception {
      ModuleDescription instance = analyzeCounterInstance(0);
      // Port q's width follows WIDTH, so the override of 12 shows up here.
      assertEquals(12, instance.getPort("q").getWidth());
      assertEquals("my count", instance.getParameter("NAME").getDefaultValue());
      assertTrue(texts(EMessageLevel.Error).isEmpty());
   }

   @Test
   public void longCommandLinesRunInsideAProject() throws Exception {
      // Four support files make the command long enough to run through a project, which the debug
      // log of commands shows as a quartus_sh -t call.
      ModuleDescription instance = analyzeCounterInstance(4);
      assertEquals(12, instance.getPort("q").getWidth());
      String commands = texts(EMessageLevel.Debug).toString();
      // The logged commands are passed as the failure message, so a failed check shows what
      // actually ran.
      assertTrue(commands, commands.contains("quartus_sh -t"));
      assertTrue(texts(EMessageLevel.Error).isEmpty());
   }

   @Test
   public void simulationModelsAreWrittenInVerilogOrVhdl() throws Exception {
      File output = this.folder.newFolder("out");
      QuartusMapSimulationModelGenerator generator = new QuartusMapSimulationModelGenerator();
      generator.setLogger(this.logger);
      generator.setFileToAnalyze(COUNTER);
      generator.setTopLevelName("counter");
      generator.setOutputDirectory(output);
      assertTrue(generator.generateSimulationModel());
      // With WIDTH at its default of 8 and q sized by WIDTH, the Verilog model declares q as
      // [7:0].
      assertTrue(AltFile.readFile(new File(output, "counter.vo").getPath(), 1000).contains("output [7:0] q;"));

      generator.setFileToAnalyze(FILTER);
      generator.setTopLevelName("filter");
      // setVHDL switches the output to a .vho file, and the chosen device family has to show up in
      // the model text.
      generator.setVHDL(true);
      generator.setFamily(EDeviceFamily.STRATIXV);
      assertTrue(generator.generateSimulationModel());
      String vho = AltFile.readFile(new File(output, "filter.vho").getPath(), 1000);
      assertTrue(vho, vho.contains("data : out std_logic_vector(3 downto 0)") && vho.contains("StratixV"));
      assertTrue(texts(EMessageLevel.Error).isEmpty());

      generator.setFileToAnalyze("src/test/resources/missing.v");
      // A missing source makes generateSimulationModel answer false and log an error that names
      // the file.
      assertFalse(generator.generateSimulationModel());
      generator.cleanTempDirectory();
      assertTrue(texts(EMessageLevel.Error).get(0).contains("missing.v"));
   }

   @Test
   public void toolErrorLinesReachTheLoggerAsErrors() throws Exception {
      // An empty source file holds no module, so the tool fails with an error line. That line has
      // to reach the logger as an Error, and analyze has to answer an empty list.
      File empty = this.folder.newFile("empty.v");
      QuartusMapDesignAnalyzer analyzer = new QuartusMapDesignAnalyzer();
      analyzer.setLogger(this.logger);
      analyzer.setFileToAnalyze(empty);
      assertTrue(analyzer.analyze().isEmpty());
      assertTrue(texts(EMessageLevel.Error).get(0).contains("No module or entity found"));
   }

   /** Runs a shell command in place of quartus_map, to see how its output lines are leveled. */
   private static class EchoFunction extends QuartusMapFunction {
      /**
       * Runs a shell command instead of the tool, so the test needs /bin/sh. printf prints four
       * lines: a warning, a keyworded error, a fatal line, and an info line.
       */
      @Override
      protected String[] getCommand(boolean withProject) {
         return new String[] {"/bin/sh", "-c", "printf 'Warning: w\\nError (1): e\\nsome fatal thing\\nInfo: i\\n'"};
      }
   }

   @Test
   public void outputLinesAreLeveledByKeywordUntilAFatalLine() {
      EchoFunction function = new EchoFunction();
      function.setLogger(this.logger);
      function.executeQuartusMap();
      function.cleanTempDirectory();
      function.sendMessageFromQuartusCmdLine("Warning: from a subclass");
      List<EMessageLevel> levels = new ArrayList<EMessageLevel>();
      for (IMessage message : this.logger.getMessages()) {
         levels.add(message.getLevel());
      }
      // Matched to the printed lines, "Warning: w" becomes a Warning and "Error (1): e" an Error.
      // The fatal line is an Error, and "Info: i", which comes after it, is still an Error. The
      // final Warning comes from the direct call to sendMessageFromQuartusCmdLine.
      assertEquals(Arrays.asList(EMessageLevel.Debug, EMessageLevel.Debug, EMessageLevel.Warning, EMessageLevel.Error,
            EMessageLevel.Error, EMessageLevel.Error, EMessageLevel.Debug, EMessageLevel.Warning), levels);
      // Only the "Warning:" keyword is removed, so the space after it stays at the start of the
      // text.
      assertEquals(" from a subclass", texts(EMessageLevel.Warning).get(1));
   }
}
