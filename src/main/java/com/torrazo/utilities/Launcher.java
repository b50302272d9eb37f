/*
 * Runs a command to its end in a working directory and keeps its standard and error output. The
 * error output is read on a second thread, so neither stream can block the other.
 */
package com.torrazo.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A command that has been run, with its output.
 */
public final class Launcher {
   private String output = "";
   private String errorOutput = "";

   private Launcher() {
   }

   /**
    * Runs a command and waits for its end. A command that can't be started gives an "Error:" line
    * on the error output.
    * @param command the command and its arguments
    * @param workingDirectory the directory to run it in
    * @return the launcher holding the command's output
    */
   public static Launcher createAndRunCommand(String[] command, File workingDirectory) {
      final Launcher launcher = new Launcher();
      try {
         final Process process = new ProcessBuilder(command).directory(workingDirectory).start();
         process.getOutputStream().close();
         Thread errorReader = new Thread() {
            @Override
            public void run() {
               launcher.errorOutput = readAll(process.getErrorStream());
            }
         };
         errorReader.start();
         launcher.output = readAll(process.getInputStream());
         errorReader.join();
         process.waitFor();
      } catch (IOException e) {
         launcher.errorOutput = "Error: " + e.getMessage();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      return launcher;
   }

   private static String readAll(InputStream in) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      try {
         int n;
         while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
         }
      } catch (IOException e) {
         // keep what was read
      }
      return bytes.toString();
   }

   /**
    * @return the command's standard output
    */
   public String read() {
      return this.output;
   }

   /**
    * @return the command's error output
    */
   public String readStdErr() {
      return this.errorOutput;
   }
}
