/*
 * Jobs 3 and 8: module descriptions read from a saved interface XML file without running the tool,
 * and the case-insensitive port and parameter lookups on them.
 */
package com.torrazo.hdlcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType.VHDLGenericType;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every test reads the two modules that the one-time setup parses from the saved interface XML, so
 * each test only reads and asserts on those shared descriptions.
 */
public class AnalyzeFromXmlTest {
   private static ModuleDescription counter;
   private static ModuleDescription filter;

   @BeforeClass
   public static void readXml() throws Exception {
      String path = new File("src/test/resources/interface.xml").getAbsolutePath();
      // analyzeFromXml works on an already parsed tree, so no tool runs here. The modules come
      // back in the order that the assertions below assume: counter first, filter second.
      List<ModuleDescription> modules = new QuartusMapDesignAnalyzer().analyzeFromXml(AltNodeXML.xmlFromFileOrURL(path));
      assertEquals(2, modules.size());
      counter = modules.get(0);
      filter = modules.get(1);
   }

   @Test
   public void portsAreDecodedFromTheirRanges() {
      assertEquals(FileType.VERILOG, counter.getFileType());
      assertEquals(1, counter.getPort("clk").getWidth());
      assertEquals(IPort.VhdlType.STD_LOGIC, counter.getPort("clk").getVhdlType());
      assertEquals(16, counter.getPort("q").getWidth());
      assertEquals(IPort.Direction.Output, counter.getPort("q").getDirection());
      assertEquals(8, counter.getPort("d").getWidth());
      assertEquals(IPort.Direction.Bidir, counter.getPort("d").getDirection());
      // A range bound that names a parameter stays as a width expression in VHDL form instead of
      // being reduced to a number.
      assertEquals("(WIDTH) - 2", counter.getPort("bus").getVhdlWidthExpression());
      assertEquals(IPort.Direction.Output, counter.getPort("bus").getDirection());
      assertEquals("(A) - (B) + 1", counter.getPort("odd").getVhdlWidthExpression());
      // When the width is known only as an expression, getWidth answers -1.
      assertEquals(-1, counter.getPort("odd").getWidth());
   }

   @Test
   public void unknownPortTypeDropsThePortAndLogsAnErrorOnItsModule() {
      // Five ports remain because the port "count" was dropped for its unknown type, as the next
      // assertion confirms.
      assertEquals(5, counter.getPorts().size());
      assertNull(counter.getPort("count"));
      // That drop is the only error on counter, and its text names the port. The filter module
      // stays free of errors, so the message is kept on the module that owns the port.
      assertEquals(1, counter.getErrors().size());
      assertEquals(EMessageLevel.Error, counter.getErrors().get(0).getLevel());
      assertTrue(counter.getErrors().get(0).getProblemDescription().contains("count"));
      assertTrue(filter.getErrors().isEmpty());
   }

   @Test
   public void parameterTypesAreGuessedOrRead() {
      assertEquals(VHDLGenericType.INTEGER, counter.getParameter("WIDTH").getParameterHDLType());
      assertEquals(16, counter.getParameter("WIDTH").getDefaultValue());
      // INIT is read as a vector, so its default is a BigInteger. Its legal range tops out at 255,
      // the same value as its default.
      assertEquals(VHDLGenericType.STD_LOGIC_VECTOR, counter.getParameter("INIT").getParameterHDLType());
      assertEquals(BigInteger.valueOf(255), counter.getParameter("INIT").getDefaultValue());
      assertEquals(BigInteger.valueOf(255), counter.getParameter("INIT").getLegalRanges().get(0).getMax());
      assertEquals("abc", counter.getParameter("NAME").getDefaultValue());
      // A string-valued parameter keeps its text as the default and reports String as its Java
      // type.
      assertEquals(String.class, counter.getParameter("NAME").getType());

      ParameterDescriptor<?> mask = filter.getParameter("MASK");
      assertEquals(BigInteger.valueOf(5), mask.getDefaultValue());
      assertEquals(BigInteger.valueOf(15), mask.getLegalRanges().get(0).getMax());
      assertEquals(Boolean.TRUE, filter.getParameter("ENABLED").getDefaultValue());
      assertEquals(BigInteger.valueOf(15), filter.getParameter("SEED").getDefaultValue());
      assertEquals(BigInteger.valueOf(255), filter.getParameter("SEED").getLegalRanges().get(0).getMax());
   }

   @Test
   public void emptyLibraryNamesAreSkipped() {
      // Counter's library entries are all empty names, so skipping them leaves its list empty,
      // while filter keeps "ieee".
      assertTrue(counter.getLibraries().isEmpty());
      assertEquals("ieee", filter.getLibraries().get(0));
   }

   @Test
   public void lookupsIgnoreCaseAndAnswerNullForUnknownNames() {
      // The lookup ignores case, but the stored name keeps its original spelling: asking for "Q"
      // gives back the port "q".
      assertEquals("q", counter.getPort("Q").getName());
      assertEquals("WIDTH", counter.getParameter("width").getName());
      assertNull(counter.getPort("nope"));
      assertNull(counter.getParameter("nope"));
      // toString starts with the module name and then a bracket holding the parameters, WIDTH
      // first.
      assertTrue(counter.toString().startsWith("counter[WIDTH"));
   }
}
