package com.valbeza.runtime;

import com.valbeza.io.Log;

import java.io.File;

/**
 * Static helpers that build and run command lines for a Java VM. The java home, its version and
 * the swing jar path are cached in static fields, so later calls see whatever an earlier call or a
 * setter left there.
 */
public class JRE {

   static final String Quote = "\"";
   static final String Dot = ".";
   static final String Space = " ";
   static final String ClasspathSwitch = "-cp";
   public final static String SwingJarFilename = "swingall.jar";

   static Log jreLog = null;
   static final boolean debugging = false;
   static String swingPath = null;
   static String javaHome = null;
   static String javaVersion = null;

   /**
    * Returns the active java home for this application, taken from the "java.home" system property.
    * To find the user's preferred virtual machine, call getJavaHome() instead.
    * <p>
    * @return the active java home, ending with a file separator
    */
   public static String getActiveJavaHome () {
      // The result always ends with a file separator, so callers can append "bin" or "lib"
      // directly.
      String javaHome = System.getProperty("java.home");
      String possibleJavaHome;
      File possibleDirectory = new File(javaHome);
      // getCanonicalPath can throw an IOException. In that case the absolute path is used, which
      // may still contain "." or ".." parts.
      try {
         possibleJavaHome = possibleDirectory.getCanonicalPath();
      } catch (Exception ex) {
         possibleJavaHome = possibleDirectory.getAbsolutePath();
      }
      if (!possibleJavaHome.endsWith(File.separator)) {
         possibleJavaHome += File.separator;
      }
      return possibleJavaHome;
   }

   /**
    * Returns the preferred java home or if none set the active java home.
    * <p>
    * @return the preferred java home
    */
   public static String getJavaHome () {
      // The active home is computed once and cached. The version is read from this VM only on this
      // fallback path; a home given to setJavaHome keeps the version that was set with it.
      if (javaHome == null || javaHome.length() <= 0) {
         javaHome = getActiveJavaHome();
         javaVersion = System.getProperty("java.version");
      }
      return javaHome;
   }

   /**
    * Returns the version number of Java, as set in this VM's system properties or by setJavaHome().
    * For example, 1.4.1_02.
    * <p>
    * @return the version number of Java.
    */
   public static String getJavaVersion () {
      getJavaHome();
      return javaVersion;
   }

   /**
    * Ignored unless the path is an existing directory, so the previous home and version stay in
    * effect. The version becomes "" rather than null, so getJavaVersion reports it as unknown.
    */
   public static void setJavaHome (String newJavaHome) {
      File dir = new File(newJavaHome);
      if (dir.exists() && dir.isDirectory()) {
         javaHome = newJavaHome;
         if (!javaHome.endsWith(File.separator)) {
            javaHome += File.separator;
         }
         javaVersion = "";
      }
   }

   /**
    * Like setJavaHome(String), but it records the given version; a missing directory again leaves
    * both fields unchanged.
    */
   public static void setJavaHome (String newJavaHome, String newJavaVersion) {
      File dir = new File(newJavaHome);
      if (dir.exists() && dir.isDirectory()) {
         javaHome = newJavaHome;
         javaVersion = newJavaVersion;
         if (!javaHome.endsWith(File.separator)) {
            javaHome += File.separator;
         }
      }
   }

   public static String getNativeExecutable (String executableName) {
      return getNativeExecutable(executableName, false);
   }

   /**
    * Returns the full path of a program in the java home's bin directory. A null or empty name
    * means "jre".
    */
   public static String getNativeExecutable (String executableName, boolean useConsole) {

      if (executableName == null || executableName.length() <= 0) {
         executableName = "jre";
      }

      String executableBasename = getNativeExecBaseName(executableName);
      // VMs without a jre launcher fall back to java. If neither exists, the bare name "jre" is
      // returned with no directory.
      if ((executableBasename == null || executableBasename.length() <= 0) && executableName.equalsIgnoreCase("jre")) {
         executableBasename = getNativeExecBaseName("java");
         if (executableBasename == null || executableBasename.length() <= 0) {
            executableBasename = executableName;
         }
      }

      // For example, with the basename C:\j\bin\java and no console, C:\j\bin\javaw.exe is chosen
      // if it exists; otherwise the result is C:\j\bin\java.exe.
      if (OS.isWindows()) {
         if (!useConsole) {
            String executablePath = executableBasename + "w.exe";
            File path = new File(executablePath);
            if (path.exists()) {
               executableBasename += 'w';
            }
         }

         if (!executableBasename.endsWith(".exe")) {
            executableBasename += ".exe";
         }
      }

      return executableBasename;
   }

   // returns the path without any extension, or an empty string if neither it, nor its .exe or .bin form, exists
   public static String getNativeExecBaseName (String executableName) {

      if (executableName == null || executableName.length() <= 0) {
         executableName = "jre";
      }

      String nativeExecutable = getJavaHome() + "bin" + File.separator + executableName;
      File nativeExec = new File(nativeExecutable);
      if (!nativeExec.exists()) {

         nativeExec = new File(nativeExecutable + ".exe");
         if (!nativeExec.exists()) {

            nativeExec = new File(nativeExecutable + ".bin");
            if (!nativeExec.exists()) {
               nativeExecutable = "";
            }
         }
      }

      return nativeExecutable;
   }

   public static String getCommandPrefix (String executableName) {
      return getCommandPrefix(executableName, null);
   }

   public static String getCommandPrefix (String executableName, String classpath) {
      return getCommandPrefix(executableName, classpath, false);
   }

   public static String getCommandPrefix (String executableName, String classpath, boolean useConsole) {
      return getCommandPrefix(executableName, classpath, null, useConsole, false);
   }

   /**
    * Builds "<executable> [options] -cp <classpath> ". The trailing space lets a class name be
    * appended directly, as execJRE does.
    */
   public static String getCommandPrefix (String executableName, String classpath, String options, boolean useConsole, boolean includeSwingpath) {

      String swingPath = getSwingPath();

      executableName = JRE.getNativeExecutable(executableName, useConsole);
      log("executable: " + executableName);

      String executableCommand;
      // Quoting is done only when the path contains a space, so a path without spaces never gets
      // quotes.
      if (executableName.indexOf(Space) != -1) {
         executableCommand = Quote + executableName + Quote;
      } else {
         executableCommand = executableName;  // do not double quote
      }
      if (options != null && options.length() > 0) {
         executableCommand += ' ' + options.trim();
      }

      String command = executableCommand + " " + ClasspathSwitch + " ";
      // The swing path, when there is one, is put first, ahead of the caller's classpath entries.
      if (includeSwingpath && swingPath.length() > 0) {
         command += swingPath;
         command += File.pathSeparator;
      }

      //
      // parse the classpath, containing path separators.  On unix/linux, this will be the unix path separator, ":".
      // On windows, it will be the windows path separator, ";".
      //
      if (classpath != null && classpath.length() > 0) {

         // Outer quotes around the whole classpath are removed so that each entry can be quoted on
         // its own below.
         if (classpath.startsWith(Quote) && classpath.endsWith(Quote)) {
            classpath = classpath.substring(1, classpath.lastIndexOf(Quote));
         }

         String quotedCP = "";

         int curEndPos = classpath.indexOf(File.pathSeparator);
         int curBegPos;
         // Each entry that contains a space is quoted separately. For example, on Windows "a b;c"
         // becomes "\"a b\";c".
         while (curEndPos != -1) {
            String entry = classpath.substring(0, curEndPos);
            if (entry.indexOf(Space) != -1) {
               entry = Quote + entry + Quote;
            }
            if (quotedCP.length() > 0) {
               quotedCP += File.pathSeparator;
            }
            quotedCP += entry;

            curBegPos = curEndPos + 1;
            if (curBegPos < classpath.length()) {
               classpath = classpath.substring(curBegPos);
               curEndPos = classpath.indexOf(File.pathSeparator);
            } else {
               curEndPos = -1;
            }
         }
         // collect last entry
         if (classpath.indexOf(Space) != -1) {
            classpath = Quote + classpath + Quote;
         }
         if (quotedCP.length() > 0) {
            quotedCP += File.pathSeparator;
         }
         quotedCP += classpath;

         command += quotedCP;
      }

      command += ' ';

      log("command prefix: " + command);

      return command;
   }

   /**
    * The exit value is only logged and never reported to the caller. Only failures to start the
    * process propagate as exceptions.
    */
   public static void execJRE (String classname, String localClasspath, String extraOptions, File dir, boolean useConsole, boolean includeSwingpath)
   throws Exception {
      log("Classname: " + classname);
      if (localClasspath != null) {
         log("Local classpath: " + localClasspath);
      }
      String cmd = JRE.getCommandPrefix("jre", localClasspath, extraOptions, useConsole, includeSwingpath);
      cmd += classname;
      log("Command: " + cmd);
      
      int exitValue = 0;
      if (dir == null) {
         exitValue = Exec.execCommand(cmd);
      } else {
         log("Directory: " + dir.getPath());
         cmd = adjustJreClasspath(cmd, dir.getPath(), true, includeSwingpath);
         log("Command after classpath adjustment: " + cmd);
         exitValue = Exec.execCommand(cmd);
      }
      log ("Exit value: " + exitValue);
      return;
   }

   /**
    * Returns the token that follows the first "-cp", or "" if there is none or if splitting the
    * command fails.
    */
   public static String getClasspath (String command) {

      String classpath = "";

      try {
         String[] commandArray = Exec.getCommandArray(command);
         if (commandArray != null && commandArray.length > 0) {
            int i = 0;
            boolean cpswitchFound = false;
            boolean nextIsClasspath = false;
            while (i < commandArray.length && !cpswitchFound) {
               if (commandArray[i].equals(ClasspathSwitch)) {
                  nextIsClasspath = true;
                  cpswitchFound = true;
               }
               i++;
            }
            if (nextIsClasspath && i < commandArray.length) {
               classpath = commandArray[i];
            }
         }
      } catch (Exception e) {
         log(e);
      }

      log("getClasspath() = " + classpath);

      return classpath;
   }

   public static String adjustJreClasspath (String command, String dir, boolean fixDot) {
      return adjustJreClasspath(command, dir, fixDot, true);
   }

   /**
    * Only commands whose executable name starts with "jre" or "java" are rewritten. Any other
    * command, or a failure while splitting it, leaves the command unchanged.
    */
   public static String adjustJreClasspath (String command, String dir, boolean fixDot, boolean includeSwingpath) {

      //
      // We must adjust the classpath, which is usually part of the command, in case the classpath is relative and doesn't work
      // when we change directories.  We first build the command's path without the classpath, then parse the classpath, then
      // simply combine the head, classpath, and tail.
      //

      log("command before adjustment: \"" + command + '"');

      String path = "";
      String executableBasename = null;
      try {
         String[] commandArray = Exec.getCommandArray(command);
         if (commandArray != null && commandArray.length > 0) {

            path = commandArray[0];
            File executable = new File(path);
            if (executable != null) {
               executableBasename = executable.getName().toLowerCase();
               if (executableBasename.startsWith("jre") || executableBasename.startsWith("java")) {
                  command = adjustJreClasspath(commandArray, executableBasename, dir, fixDot, includeSwingpath);
               }
            }
         }
      } catch (Exception e) {
         log(e);
      }

      log("command after adjustment: \"" + command + '"');

      return command;
   }

   /**
    * Returns the command with the JRE's classpath adjusted so it will work in the new directory.
    * Currently this routine is used to fix the current / relative directory (usually a "."), as
    * that directory will change when the JRE is executed.  The return string also has its
    * file-separators converted so they will work in the current OS, and on windows is comprised of
    * old-format short-filenames so the old JVMs will find the files.
    * @param:  commandArray - the original command split into its parts
    * @param:  executableBasename - the lower case filename of the executable
    * @param:  dir - the current directory of the source/user
    * @param:  fixDot - change the "." to the dir (or a shortname, as appropriate)
    * @param:  includeSwingpath - add the swing path to the classpath if it is not there yet
    * @returns: the original command/program running in a fixed cwd
    */
   public static String adjustJreClasspath (String[] commandArray, String executableBasename, String dir, boolean fixDot, boolean includeSwingpath) {
      String command = "";
      int i = 0;
      boolean cpswitchFound = false;
      boolean nextIsClasspath = false;
      String head = "";
      String tail = "";
      String classpath = "";

      //
      // Find the head, classpath, and tail
      //
      while (i < commandArray.length && !cpswitchFound) {
         if (commandArray[i].equals(ClasspathSwitch)) {
            nextIsClasspath = true;
            cpswitchFound = true;
         }
         head += commandArray[i] + ' ';
         i++;
      }
      if (i < commandArray.length) {
         if (nextIsClasspath) {
            classpath = commandArray[i];
            i++;
         }
         while (i < commandArray.length) {
            tail += ' ' + commandArray[i];
            i++;
         }
      }
      head = head.trim();
      tail = tail.trim();

      //
      // Fix the dot, if found
      //
      if (fixDot) {
         classpath = changeDotsToCurrentDirectory(classpath, dir);
      }

      //
      // Add the swing path
      //
      if (includeSwingpath) {
         String swingpath = getSwingPath();
         // An empty swing path means no swing jar was found, so nothing is added. The message is
         // skipped for "java" launchers.
         if (swingpath.length() > 0) {
            // add swing.jar to the classpath if necessary
            int j = classpath.indexOf(swingpath);
            if (j == -1) {
               log("classpath before swing: \"" + classpath + '"');
               classpath = classpath.trim() + File.pathSeparator + swingpath;
               log("classpath after swing: \"" + classpath + '"');
            } else {
               log("classpath already contains swing");
            }
         } else if (!executableBasename.startsWith("java")) {
            log("no swing path found");
         }
      }

      // Each Windows entry is replaced by its short name so that older VMs can find it.
      if (OS.isWindows()) {
         String shortClasspath = "";
         int curBegPos = 0;
         int curEndPos = classpath.indexOf(File.pathSeparatorChar);
         while (curEndPos != -1 && curBegPos >= 0 && curBegPos < classpath.length() && curEndPos < classpath.length()) {
            String partClasspath = classpath.substring(curBegPos, curEndPos);
            String shortFilename = getWinShortName(partClasspath);
            if (shortClasspath.length() > 0) {
               shortClasspath += File.pathSeparator;
               shortClasspath += shortFilename;
            } else {
               shortClasspath = shortFilename;
            }
            curBegPos = curEndPos + 1;
            if (curBegPos < classpath.length()) {
               curEndPos = classpath.indexOf(File.pathSeparatorChar, curBegPos);
            } else {
               curEndPos = -1;
            }
         }
         // When the classpath has no separator, the loop above never runs, curBegPos stays 0 and
         // shortClasspath stays empty, so the classpath is left as is.
         if (curBegPos > 0 && curBegPos < classpath.length()) {
            // collect last filename/extension
            String partClasspath = classpath.substring(curBegPos);
            String shortFilename = getWinShortName(partClasspath);
            if (shortClasspath.length() > 0) {
               shortClasspath += File.pathSeparator;
               shortClasspath += shortFilename;
            } else {
               shortClasspath = shortFilename;
            }
         }

         if (shortClasspath.length() > 0) {
            classpath = shortClasspath;
         }
      } else if (classpath.indexOf(' ') != -1 && classpath.indexOf(Quote) == -1) {
         classpath = Quote + classpath + Quote;
      }

      // The conversion runs over the executable, options and classpath, not over the class name
      // and its arguments.
      command = convertFileSeparator(head + ' ' + classpath) + ' ' + tail;

      return command;
   }

   /**
    * @returns a string/filepath with the current filesystem's file-separator
    */
   public static String convertFileSeparator (String inPath) {
      log("command before convertFileSeparator: \"" + inPath + '"');
      StringBuffer outPath = new StringBuffer();
      // convert all forward and backward slashes to the current OS's separator
      for (int i = 0; i < inPath.length(); i++) {
         if (inPath.charAt(i) == '\\') {
            if (i + 1 < inPath.length() && inPath.charAt(i + 1) == '/') {
               // a backslash followed by a slash keeps the slash as is
               i++;
               outPath.append(inPath.charAt(i));
            } else {
               outPath.append(File.separatorChar);
            }
         } else if (inPath.charAt(i) == '/') {
            outPath.append(File.separatorChar);
         } else {
            outPath.append(inPath.charAt(i));
         }
      }
      if (outPath.length() > 0) {
         inPath = outPath.toString();
      }
      log("command after conversion: \"" + inPath + '"');
      return inPath;
   }

   /**
    * The classpath is only rewritten if the relative "." entries would break once the VM runs in
    * another directory.
    */
   static String changeDotsToCurrentDirectory (String classpath, String dir) {
      String currentDir = dir;
      // we need old-format shortnames on windows so the old VMs can find the file
      if (OS.isWindows()) {
         String shortDir = new WindowsOS().getAncientShortPath(currentDir);
         if (shortDir != null && shortDir.length() > 0) {
            currentDir = shortDir;
         }
      }

      // if path begins with a dot, replace it with the actual cwd
      if (classpath.startsWith(Dot)) {
         // currentDir is quoted here, and stays quoted for the replacements made in the loop below.
         if (currentDir.indexOf(Space) != -1) {
            currentDir = Quote + currentDir + Quote;
         }
         // A ".." entry stays whole, below the directory
         String restOfPath = classpath.startsWith("..") ? File.separator + classpath : classpath.substring(1);
         classpath = currentDir + restOfPath;
      }

      // if a dot follows a path separator, replace the dot with the actual dir
      int curEndPos = classpath.indexOf(File.pathSeparator);
      while (curEndPos >= 0) {
         String restOfPath = classpath.substring(curEndPos + File.pathSeparator.length());
         if (restOfPath.startsWith(Dot)) {
            classpath = classpath.substring(0,curEndPos) + File.pathSeparator + currentDir
               + (restOfPath.startsWith("..") ? File.separator + restOfPath : restOfPath.substring(Dot.length()));
            // Skips past the inserted directory so that dots inside it are not matched again.
            curEndPos += currentDir.length();
         }
         curEndPos = classpath.indexOf(File.pathSeparator, curEndPos + File.pathSeparator.length());
      }

      return classpath;
   }

   /**
    * Sets the path to the swing jar file.
    *<p>
    * If the path is null, then getSwingPath() looks for swingall.jar in the java home's lib directory.
    */
   public static void setSwingPath (String pathname) {
      swingPath = pathname;
   }

   // return swing pathname as empty string if all else fails
   public static String getSwingPath () {

      // The search runs only while the field is null. Its result is cached even when it is "", so
      // it happens at most once until setSwingPath is called.
      if (swingPath == null) {

         // use the swingall.jar specific to this app
         swingPath = JRE.getJavaHome() + "lib" + File.separator + SwingJarFilename;
         File possibleSwingfile = new File(swingPath);
         if (possibleSwingfile.exists()) {
            if (OS.isWindows()) {  // the ancient JVMs get screwed up with long filenames, use a short filename instead
               String shortname = new WindowsOS().getAncientShortPath(swingPath);
               if (shortname != null && shortname.length() > 0) {
                  swingPath = shortname;
               }
            }
         } else {
            // If no specific swing file is found, then do not install one or else we may have
            // a conflict with a swing file that another app uses (and we do not know which one to use).
            swingPath = "";
         }
         // The path is quoted when it contains a space, so callers can paste it into a command
         // line as it is.
         if (swingPath.length() > 0 && swingPath.indexOf(Space) != -1) {
            swingPath = Quote + swingPath + Quote;
         }
      } // if we had to find a swing file

      return swingPath;
   }

   /**
    * Entries that start with "." are left for changeDotsToCurrentDirectory and are not shortened.
    * Surrounding quotes are removed before the lookup and added back if the result still has a
    * space.
    */
   private final static String getWinShortName (String partClasspath) {
      String shortCP = partClasspath;
      if (shortCP.length() >0 && !shortCP.startsWith(Dot)) {
         if (shortCP.startsWith(Quote) && shortCP.endsWith(Quote)) {
            int pos = shortCP.length() -1;
            if (pos < shortCP.length() && pos >= 0) {
               shortCP = shortCP.substring(1, pos);  // get rid of any quotes
            }
         }
         if (shortCP.length() > 0 && !shortCP.startsWith(Quote)) {
            String shortPath = new WindowsOS().getAncientShortPath(shortCP); // when using an unquoted filename
            if (shortPath != null && shortPath.length() > 0) {
               shortCP = shortPath;
            }
         }
      }
      if (shortCP.indexOf(Space) != -1) {
         shortCP = Quote + shortCP + Quote;
      }
      return shortCP;
   }

   static String getSwingpathname () {

      String swingPath = "";

      File possibleSwingfile = new File(swingPath);
      if (!possibleSwingfile.exists()) {
         swingPath = possibleSwingfile.getPath();
      }

      return swingPath;
   }

   /**
    * Every message gets the prefix "JRE: ". The log named "jre" is created on first use.
    */
   static void log (String msg) {
      msg = "JRE: " + msg;
      startLogging();
      jreLog.write(msg);
      debug(msg);
   }

   static void log (Throwable error) {
      startLogging();
      jreLog.write(error);
   }

   static void startLogging () {
      if (jreLog == null) {
         jreLog = new Log("jre");
      }
   }

   /**
    * Intentionally empty; the debugging flag is false.
    */
   static void debug (String msg) {
   }

   public static void main (String[] args) {
      try {
         String classname = "com.valbeza.JExpress.Installer.JExpressInstaller -a http://10.0.0.2:10637/Hello/platforms/PureJava/Web/jex.control";

         String localClasspath = "\".;C:\\Archivos de programa\\JavaSoft\\JRE1.3\\1.3\\bin\\install\\JExpressInstaller.jar\"";
         String extraOptions = "";
         File dir = new File("\"C:\\Archivos de programa\\JavaSoft\\JRE1.3\\1.3\\bin\\install\"");
         execJRE(classname, localClasspath, extraOptions, dir, false, true);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
