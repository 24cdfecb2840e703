/*
 * Classifies the host operating system by testing the lowercased "os.name" system property for a
 * prefix or a substring. isUnix combines several of the narrower tests. isWindows2000 and
 * isWindowsXP also read the Windows directory through WindowsOS, so that a name containing "2000"
 * is told apart by the directory's name. sleep and yield wrap the thread calls of the same name.
 * The tests keep no state and read the properties again on each call.
 */
package com.valbeza.runtime;

public class OS {

   public static boolean isWindows () {
      // Any name beginning "win" counts, so the version tests below all rely on this one passing
      // first.
      String osName = System.getProperty("os.name").toLowerCase();
      return osName.startsWith("win");
   }

   public static boolean isWindows2000 () {
      String osName = System.getProperty("os.name").toLowerCase();
      boolean isWindows2000 = false;
      // The test is "> 0", not ">= 0", but a Windows name starts with "win", so a match is never
      // at index 0; for example, "windows 2000" gives 8.
      if (OS.isWindows() && osName.indexOf("2000") > 0) {
         WindowsOS winOS = new WindowsOS();
         String systemDir = winOS.windowsDirectory();
         systemDir = systemDir.toLowerCase();
         // The directory must contain "winnt" past its first character; for example, "c:\winnt"
         // gives 3, so a drive-letter path always qualifies.
         if (systemDir.indexOf("winnt") > 0) {
            isWindows2000 = true;
         }
      }
      return isWindows2000;
   }

   public static boolean isWindowsNT () {
      String osName = System.getProperty("os.name").toLowerCase();
      boolean isWindowsNT = false;
      if (OS.isWindows() && osName.indexOf("nt") > 0) {
         isWindowsNT = true;
      }
      return isWindowsNT;
   }

   public static boolean isWindowsXP () {
      String osName = System.getProperty("os.name").toLowerCase();
      boolean isWindowsXP = false;
      if (OS.isWindows()) {
         if (osName.indexOf("xp") > 0) {
            isWindowsXP = true;
         } else if (osName.indexOf("2000") > 0) {
            WindowsOS winOS = new WindowsOS();
            String systemDir = winOS.windowsDirectory();
            systemDir = systemDir.toLowerCase();
            if (systemDir.indexOf("windows") > 0) {
               isWindowsXP = true;
            }
         }
      }
      return isWindowsXP;
   }

   public static boolean isWindows98 () {
      String osName = System.getProperty("os.name").toLowerCase();
      boolean isWindows98 = false;
      if (OS.isWindows() && osName.indexOf("98") > 0) {
         isWindows98 = true;
      }
      return isWindows98;
   }

   public static boolean isWindows95 () {
      String osName = System.getProperty("os.name").toLowerCase();
      boolean isWindows95 = false;
      if (OS.isWindows() && osName.indexOf("95") > 0) {
         isWindows95 = true;
      }
      return isWindows95;
   }

   public static boolean isUnix () {
      String osName = System.getProperty("os.name").toLowerCase();
      // Mac OS X counts as Unix here, including when only "mrj.version" is set.
      return (osName.indexOf("unix") >= 0 || isLinux() || isAix() || isHpUnix() ||
              isSolaris() || isMpeUnix() || isMacOsX());
   }

   public static boolean isLinux () {
      String osName = System.getProperty("os.name").toLowerCase();
      return osName.indexOf("linux") >= 0;
   }

   public static boolean isAix () {
      String osName = System.getProperty("os.name").toLowerCase();
      return osName.indexOf("aix") >= 0;
   }

   public static boolean isHpUnix () {
      String osName = System.getProperty("os.name").toLowerCase();
      // Names containing "irix" are also reported by this test.
      return (osName.indexOf("hp-ux") >= 0 || osName.indexOf("hpux") >= 0 || osName.indexOf("irix") >= 0);
   }

   public static boolean isSolaris () {
      String osName = System.getProperty("os.name").toLowerCase();
      return (osName.indexOf("solaris") >= 0 || osName.indexOf("sunos") >= 0);
   }

   public static boolean isMacOsX () {
      String osName = System.getProperty("os.name").toLowerCase();
      String mrjVersion = System.getProperty("mrj.version");
      // A set "mrj.version" property alone makes this true, whatever "os.name" holds.
      return (mrjVersion != null || osName.indexOf("mac os x") >= 0);
   }

   public static boolean isMac () {
      String osName = System.getProperty("os.name").toLowerCase();
      // Also true for "mac os x", so this overlaps isMacOsX.
      return (osName.indexOf("mac os") >= 0 || osName.indexOf("macos") >= 0);
   }

   public static boolean isOs2 () {
      String osName = System.getProperty("os.name").toLowerCase();
      return (osName.indexOf("os/2") >= 0);
   }

   public static boolean isNetware () {
      String osName = System.getProperty("os.name").toLowerCase();
      return (osName.indexOf("netware") >= 0);
   }

   public static boolean isMpeUnix () {
      String osName = System.getProperty("os.name").toLowerCase();
      return (osName.indexOf("mpe/ix") >= 0);
   }

   /**
    * An interruption ends the sleep early; the thread's interrupt flag is set again, so the caller
    * can tell that it happened.
    */
   public static void sleep (long milliseconds) {
      try {
         Thread.currentThread().sleep(milliseconds);
      } catch (InterruptedException ex) {
         Thread.currentThread().interrupt();
      } catch (Exception ex) {
      }
   }

   public static void yield () {
      Thread.currentThread().yield();
   }
}
