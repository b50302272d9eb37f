/*
 * A new directory under the system temp directory, which can be removed with all its contents.
 */
package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A temporary directory.
 */
public final class AltTempDir {
   private final File dir;

   /**
    * Create a new directory under the system temp directory
    * @param prefix the start of the directory's name
    */
   public AltTempDir(String prefix) {
      File created = null;
      try {
         created = Files.createTempDirectory(prefix).toFile();
      } catch (IOException e) {
         // getDir() then answers null
      }
      this.dir = created;
   }

   /**
    * @return the directory, or null if it could not be created
    */
   public File getDir() {
      return this.dir;
   }

   /**
    * Removes the directory and its contents
    * @return whether the directory is gone
    */
   public boolean delete() {
      if (this.dir == null) {
         return true;
      }
      deleteTree(this.dir);
      return !this.dir.exists();
   }

   private static void deleteTree(File file) {
      File[] children = file.listFiles();
      if (children != null) {
         for (File child : children) {
            deleteTree(child);
         }
      }
      file.delete();
   }
}
