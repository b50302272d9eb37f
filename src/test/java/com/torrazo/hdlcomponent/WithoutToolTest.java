/*
 * Jobs 9 and 10, run by the build's second test execution: QUARTUS_ROOTDIR names a directory
 * without the tool, and ALTERA_HW_TCL_KEEP_TEMP_FILES=1 keeps the temp directory.
 */
package com.torrazo.hdlcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;

import java.io.File;

import org.junit.Test;

public class WithoutToolTest {

   @Test
   public void missingToolIsReportedAndTheTempDirectoryIsKept() {
      // Removes the tool's executable under QUARTUS_ROOTDIR so that the analyzer finds no tool. If
      // the file is already absent, File.delete simply answers false.
      File exe = new File(AltSystem.getenv("QUARTUS_ROOTDIR"), "bin/quartus_map.exe");
      exe.delete();
      MessageLogger logger = MessageLogger.create();
      QuartusMapDesignAnalyzer analyzer = new QuartusMapDesignAnalyzer();
      analyzer.setLogger(logger);
      analyzer.setFileToAnalyze("src/test/resources/counter.v");
      assertFalse(analyzer.isQuartusMapAvailable());
      File tempDir = analyzer.getTempDirectory();
      // Without the tool, analyze answers an empty list, and the first logged message is the
      // missing-tool error.
      assertTrue(analyzer.analyze().isEmpty());
      assertEquals(EMessageLevel.Error, logger.getMessages().get(0).getLevel());
      assertEquals(QMapMsgs.QUARTUS_MAP_MISSING.toString(), logger.getMessages().get(0).getProblemDescription());
      // delete succeeds only if the directory still exists and is empty, which proves it was kept
      // and not removed.
      assertTrue(tempDir.delete());

      AltFile.ensureDirectory(exe.getPath());
      AltFile.writeFile(exe.getPath(), "");
      // An empty file at the executable's path is enough for isQuartusMapAvailable to answer true.
      assertTrue(analyzer.isQuartusMapAvailable());
   }
}
