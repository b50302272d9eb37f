/*
 * Supplies the Quartus Map command line and XML output location for analysing a single design
 * file. The XML is expected in the temp directory, named after the analysed file with ".xml"
 * added. The same directory is passed to Quartus Map as the HDL interface output path.
 */
package com.torrazo.hdlcomponent;

import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;

public class QuartusMapDesignAnalyzer extends QuartusMapAnalyzer {

   @Override
   protected File getOutputFile() {
      return new File(getTempDirectory(), getFileToAnalyze().getName() + ".xml");
   }

   @Override
   protected String[] getCommand(boolean withProject) {
      ArrayList<String> pieces = new ArrayList<String>();
      pieces.add(getQuartusMapCommand());
      pieces.add(getProjectName());
      pieces.add("--generate_hdl_interface="+AltFile.getAbsolutePath(getFileToAnalyze()));
      // Support files are passed as --source arguments only when no project is used. With a
      // project, the project name alone supplies them.
      if(!withProject){
         pieces.addAll(getSupportFilesArguments("--source="));
      }
      pieces.add("--set=HDL_INTERFACE_OUTPUT_PATH="+getTempDirectoryPath());
      return pieces.toArray(new String[pieces.size()]);
   }

}
