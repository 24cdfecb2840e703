package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
* These are the unix system commands.
* @see Exec
*/
public class UnixCommands
{
   /**
   * The prefix for the log file name.
   */
   public static final String UnixOsLogFilename = "unixcmds";
   /**
   * The unix command for printing the system's environment variables.
   */
   private static final String EnvCommand = "env";
   /**
   * A quote string.
   */
   private static final String Quote = "\"";
   /**
   * No characters.
   */
   private static final String BlankString = "";
   /**
   * A space character.
   */
   private static final String Space = " ";
   /**
   * A closing parenthesis.
   */
   private static final String CloseParan = ")";
   /**
   * The log used to log messages.
   */
   private static Log log = null;
   /**
   * The name of the log file.
   */
   private static String logFilename = UnixOsLogFilename;

   /**
   * @param n_permissions A String that represents the permissions of a file.
   * @param n_fullpath A String that represents the full path of a filename.
   * @return true if the permissions were successfully changed.
   */
   public static boolean chmod(String n_permissions, String n_fullpath)
   {
      boolean ok = true;

      try {
         // if this file contains spaces in it, then it must be quoted
         if ( n_fullpath.indexOf(Space) != -1 && !n_fullpath.startsWith(Quote) )
         {
            // can't just run the chmod command on the full path, since
            // it contains spaces and the OS won't be able to reconstruct
            // the fullpath, so we extract the directory and filename,
            // quoting each one as needed, and run the chmod command from
            // the file's directory.

            File f = new File(n_fullpath);

            String directory = f.getParent();
            if ( directory.indexOf(Space) != -1 )
            {
               directory = Quote + directory + Quote;
            }

            String filename = f.getName();
            if ( filename.indexOf(Space) != -1 )
            {
               filename = Quote + filename + Quote;
            }

            // The command runs with the parent directory as its working directory, so only the
            // bare file name is passed to chmod. A path with no parent makes getParent() return
            // null, which fails on indexOf and is caught below.
            Exec.runCommand("chmod" + Space + n_permissions + Space + filename, directory);
         }
         else
         {
            // else just run it like normal
            Exec.runCommand("chmod" + Space + n_permissions + Space + n_fullpath);
         }
         // Logged only after runCommand returns without throwing; a chmod that runs but fails is
         // still reported as success here.
         log("chmod" + Space + n_permissions + Space + n_fullpath);
      } catch ( Throwable e ) {
         // Any Throwable, including an Error, is caught and turned into a false result, so callers
         // never see the exception.
         ok = false;
         log("Unable to change the permissions on " + n_fullpath);
         log(e);
      }

      return ok;
   }

   /**
   * Symbolically link a file.
   */
   public static void ln(String n_existingFilename, String n_linkedFilename)
   {
      symbolicallyLinkFile(n_existingFilename, n_linkedFilename);
   }

   /**
   * Symbolically link a file.
   */
   public static void symbolicallyLinkFile(String n_existingFilename, String n_linkedFilename)
   {
      String eFilename = n_existingFilename;
      String lFilename = n_linkedFilename;

      try {
         boolean needDir = false;
         // The File is built from the unquoted name, so getParent() below gives the existing
         // file's directory without quotes.
         File f = new File(eFilename);

         if ( eFilename.indexOf(Space) != -1 && !eFilename.startsWith(Quote) )
         {
            eFilename = Quote + eFilename + Quote;
            needDir = true;
         }

         if ( lFilename.indexOf(Space) != -1 && !lFilename.startsWith(Quote) )
         {
            lFilename = Quote + lFilename + Quote;
            needDir = true;
         }

         if ( needDir )
         {
            // Both names are given to ln with their full paths, so the working directory set here
            // does not change which files are linked. A name with no parent gives a null
            // directory.
            Exec.runCommand("ln" + Space + "-s" + Space + eFilename + Space + lFilename, f.getParent());
         } else {
            Exec.runCommand("ln" + Space + "-s" + Space + eFilename + Space + lFilename);
         }
      } catch (Throwable e) {
         // The logged names may carry the quotes added above.
         log("Unable to symbolically link " + eFilename + " to " + lFilename);
         log(e);
      }
   }

   /**
   * @param n_log The log to use for all logging.
   */
   public static void setLog(Log n_log)
   {
      log = n_log;
   }

   /**
   * Try to discover what the system's PATH is.
   */
   public static String getSystemPath()
   {
      String systemPath = null;

      // if this doesn't work try other variations
      systemPath = getSystemPath("echo $PATH", BlankString);
      if ( systemPath == null || systemPath.length() <= 0 )
      {
         systemPath = getSystemPath("echo $path" , BlankString);
      }

      // looks like tcsh is the account's shell,
      // so use a tcsh command to get the value of path
      if ( systemPath == null || systemPath.length() <= 0 )
      {
         String PathVariable = "path";
         // The prefix is compared against lower-cased lines, so it must itself be lower case to
         // ever match.
         systemPath = getSystemPath("set", PathVariable);
      }

      return systemPath;
   }

   /**
   * A private method used by the getSystemPath() method above
   * to run a Unix shell command and get the output.  If a
   * variable is passed, then the output is assumed to be the
   * result of a set command and the appropriate line containing
   * the variable is looked for.
   */
   private static final String getSystemPath(String command, String prefix)
   {
      String systemPath = null;

      try {
         String TempFilename = "zos.zos";
         String tempFullname = tempFilename(TempFilename);

         log("searching for path using command: " + command);
         // Output is redirected into a fixed temp file name, which getEnvironment also uses, so
         // the two calls must not run at the same time.
         Exec.runCommand(command + " >" + tempFullname, getTempDir());

         File sf = new File(tempFullname);
         FileReader fr = new FileReader(sf);
         BufferedReader in = new BufferedReader(fr);

         // The loop stops at the first line that sets systemPath; with no prefix that is simply
         // the first output line, even if it is empty.
         for ( String line = in.readLine();
               line != null && systemPath == null;
               line = in.readLine() )
         {
            line = line.trim();
            log("systemPath: " + line);
            if ( prefix != null && prefix.length() > 0 )
            {
               String lcLine = line.toLowerCase();

               if ( lcLine.startsWith(prefix) )
               {
                  log("found " + prefix);
                  // For a line such as "path (/bin /usr/bin)" this takes "/bin /usr/bin)" from the
                  // first separator onward, and the trailing ")" is cut below to give "/bin
                  // /usr/bin".
                  int index = line.indexOf(File.separator);
                  if ( index != -1 )
                  {
                     systemPath = line.substring(index);
                  } else {
                     // With no separator the text after the prefix is kept as is, for example
                     // "path=" leaves "=".
                     systemPath = line.substring(prefix.length());
                  }
                  if ( systemPath.endsWith(CloseParan) )
                  {
                     index = systemPath.lastIndexOf(CloseParan);
                     if ( index != -1 )
                     {
                        systemPath = systemPath.substring(0, index);
                     }
                  }
               }
            } else {
               systemPath = line;
            }
         }

         // Closing and deleting happen only on the success path; an exception while reading leaves
         // the temp file behind.
         fr.close();
         in.close();
         sf.delete();
      } catch ( Throwable e ) {
         log("Unable to get the system's path");
         log(e);
      }

      return systemPath;
   }

   /**
   * Get all the environment variables and store them
   * in a string array.
   */
   public static String[] getEnvironment()
   {
      // Starts empty so that a failed command or a missing output file returns a zero-length
      // array, never null.
      String[] environment = {};

      try {
         String TempFilename = "zos.zos";
         String tempFullname = tempFilename(TempFilename);

         Exec.runCommand(EnvCommand + " >" + tempFullname, getTempDir());

         File sf = new File(tempFullname);

         if ( sf.exists() )
         {
            FileReader fr = new FileReader(sf);
            BufferedReader in = new BufferedReader(fr);

            for ( String line = in.readLine();
                  line != null;
                  line = in.readLine() )
            {
               // Each output line becomes one entry, so a value containing a newline is split
               // across several entries.
               environment = OS.addArg(environment, line);
            }

            fr.close();
            in.close();
            sf.delete();
         }
      } catch ( Throwable e ) {
         log("Unable to get the environment");
         log(e);
      }

      return environment;
   }


   // private methods

   private static final String getTempDir()
   {
      File f = TempFiles.getDefaultDirectory();
      String tempDir;
      try {
         // Falls back to the absolute path when the canonical path cannot be resolved.
         tempDir = f.getCanonicalPath();
      } catch ( Throwable e ) {
         tempDir = f.getAbsolutePath();
      }
      return tempDir;
   }

   private static final String tempFilename(String specFilename)
   {
      String filename = "";
      File f = new File(TempFiles.getDefaultDirectory(), specFilename);
      try {
         filename = f.getCanonicalPath();
      } catch ( Throwable e ) {
         filename = f.getAbsolutePath();
      }
      return filename;
   }

   private static final void log(String n_string)
   {
      // The log is created lazily on first use unless setLog supplied one earlier.
      startLog();
      log.write(n_string);
   }

   private static final void log(Throwable n_e)
   {
      startLog();
      log.write(n_e);
   }

   private static final void startLog()
   {
      if ( log == null )
      {
         log = new Log(logFilename);
      }
   }
}
