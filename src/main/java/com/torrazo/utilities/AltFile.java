/*
 * File helpers for paths written with forward slashes: making paths absolute, swapping slashes,
 * making directories, reading, writing and copying files, and splitting names.
 */
package com.torrazo.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Static helpers for files and paths.
 */
public final class AltFile {

   private AltFile() {
   }

   /**
    * @param file a file
    * @return the file's absolute path, with forward slashes
    */
   public static String getAbsolutePath(File file) {
      return goodSlash(file.getAbsolutePath());
   }

   /**
    * @param path a path
    * @return the path made absolute, with forward slashes
    */
   public static String getAbsolutePath(String path) {
      return getAbsolutePath(new File(path));
   }

   /**
    * @param path a path, or null
    * @return the path with backslashes turned into forward slashes
    */
   public static String goodSlash(String path) {
      return (path == null) ? null : path.replace('\\', '/');
   }

   /**
    * @param path a path
    * @return the path with this platform's separator in place of every slash
    */
   public static String localSlash(String path) {
      return path.replace('\\', '/').replace('/', File.separatorChar);
   }

   /**
    * @param path a directory path
    * @return the path, ending with a slash
    */
   public static String ensureTrailingSlash(String path) {
      if (path.endsWith("/") || path.endsWith("\\")) {
         return path;
      }
      return path + "/";
   }

   /**
    * Creates the directory part of a path: the path itself when it ends with a slash, else its
    * parent.
    * @param path a directory path ending with a slash, or a file path
    * @return whether the directory exists afterwards
    */
   public static boolean ensureDirectory(String path) {
      File dir = new File(path);
      if (!(path.endsWith("/") || path.endsWith("\\"))) {
         dir = dir.getAbsoluteFile().getParentFile();
      }
      dir.mkdirs();
      return dir.isDirectory();
   }

   /**
    * Writes a text file, replacing its content
    * @param path the file's path
    * @param text the content
    * @return whether the file was written
    */
   public static boolean writeFile(String path, String text) {
      try {
         Files.write(new File(path).toPath(), text.getBytes(Charset.forName("UTF-8")));
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Reads the start of a file, one character per byte
    * @param path the file's path
    * @param maxBytes the most bytes to read
    * @return the bytes read, or "" when the file can't be read
    */
   public static String readFile(String path, int maxBytes) {
      byte[] buffer = new byte[maxBytes];
      int length = 0;
      try (InputStream in = new FileInputStream(path)) {
         int n;
         while (length < maxBytes && (n = in.read(buffer, length, maxBytes - length)) > 0) {
            length += n;
         }
      } catch (IOException e) {
         return "";
      }
      return new String(buffer, 0, length, Charset.forName("ISO-8859-1"));
   }

   /**
    * Copies a file into a directory, keeping its name
    * @param file the file's path
    * @param directory the directory's path
    * @return whether the file was copied
    */
   public static boolean copyFile(String file, String directory) {
      try {
         Files.copy(new File(file).toPath(), new File(directory, getName(file)).toPath(),
               StandardCopyOption.REPLACE_EXISTING);
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * @param path a path, or null
    * @return whether the path names an existing file
    */
   public static boolean isExistingFile(String path) {
      return (path != null) && new File(path).isFile();
   }

   /**
    * @param path a path
    * @return the last part of the path
    */
   public static String getName(String path) {
      return path.substring(goodSlash(path).lastIndexOf('/') + 1);
   }

   /**
    * @param name a file name or path
    * @return the file's name without its extension
    */
   public static String getBaseName(String name) {
      String leaf = getName(name);
      int lastDot = leaf.lastIndexOf('.');
      return (lastDot < 0) ? leaf : leaf.substring(0, lastDot);
   }
}
