package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
* This class creates .desktop file menu items for Unix/Linux operating systems.
*/
public class UnixMenus
{
   /**
   * The prefix for the log file name.
   */
   public static final String UnixOsLogFilename = "unixcmds";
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
   * The extension used on a menu file.
   */
   private static final String MenuExtension = ".desktop";
   /**
   * The debugging flag.
   */
   private static final boolean debugging = false;
   /**
   * The log used to log messages.
   */
   private static Log log = null;
   /**
   * The name of the directory within which the scripts to launch
   * this application will be stored.
   */
   private static String launchDirName = BlankString;

   /**
   * @return true if the class encountered an error.
   */
   public static boolean isError()
   {
      return LangUtilities.isError();
   }

   /**
   * @return the last Throwable object passed to the rememberError() methods.
   */
   public static Throwable getLastException()
   {
      return LangUtilities.getLastException();
   }

   /**
   * @return the last error String passed to the rememberError() methods.
   */
   public static String getLastError()
   {
      return LangUtilities.getLastError();
   }

   /**
   * Forget all errors.
   */
   public static void clearError()
   {
      LangUtilities.clearError();
   }

   /**
   * Set the name of the directory within which the
   * scripts to launch the application will be stored.
   * An absolute or relative directory is allowed.  To
   * use the default set the launchDirName to null or
   * empty.
   */
   public void setLaunchDirName(String n_dirName)
   {
      // Although this is an instance method, it sets a static field and so affects every
      // UnixMenus.
      launchDirName = n_dirName;
   }

   /**
   * Write a shell script to launch the application.  To use a
   * base directory other than the cwd instead call
   * setLaunchDirName(String n_dirName) before calling this method.
   */
   public void addLaunchScript(
                     String n_menuName,
                     String n_dir,
                     String n_longName,
                     String n_shortName,
                     String n_executableFile,
                     String n_commandLineArguments,
                     String n_icon)
   {
      addLaunchScript(n_menuName,
                      n_dir, n_longName, n_shortName,
                      false, false, false, BlankString,
                      n_executableFile, n_commandLineArguments, n_icon);
   }

   /**
   * Write a shell script to launch the application.  To use a
   * base directory other than the cwd instead call
   * setLaunchDirName(String n_dirName) before calling this method.
   */
   public void addLaunchScript(
                     String n_menuName,
                     String n_dir,
                     String n_longName,
                     String n_shortName,
                     boolean n_useJavaCommandPrefix,
                     boolean n_useJavaConsole,
                     boolean n_useSwing,
                     String n_javaCommandPrefix,
                     String n_executableFile,
                     String n_commandLineArguments,
                     String n_icon)
   {
      // Menus are added only for desktops whose menu directory is found; an empty result turns
      // that menu off.
      String kdeMenuDir = getKdeMenuDir();
      boolean addKdeMenu = false;
      if (kdeMenuDir != null && kdeMenuDir.length() > 0)
      {
         addKdeMenu = true;
      }

      String gnomeMenuDir = getGnomeMenuDir();
      boolean addGnomeMenu = false;
      if(gnomeMenuDir != null && gnomeMenuDir.length() > 0)
      {
         addGnomeMenu = true;
      }

      addLaunchScript(n_menuName,
                      n_dir, n_longName, n_shortName,
                      n_useJavaCommandPrefix, n_useJavaConsole, n_useSwing, n_javaCommandPrefix,
                      n_executableFile, n_commandLineArguments, n_icon,
                      addKdeMenu, addGnomeMenu, BlankString);
   }

   /**
   * Write a shell script to launch the application.  To use a
   * base directory other than the cwd instead call
   * setLaunchDirName(String n_dirName) before calling this method.
   */
   public void addLaunchScript(
                     String n_menuName,
                     String n_dir,
                     String n_longName,
                     String n_shortName,
                     boolean n_useJavaCommandPrefix,
                     boolean n_useJavaConsole,
                     boolean n_useSwing,
                     String n_javaCommandPrefix,
                     String n_executableFile,
                     String n_commandLineArguments,
                     String n_icon,
                     boolean n_addKdeMenu,
                     boolean n_addGnomeMenu)
   {
      addLaunchScript(n_menuName,
                      n_dir, n_longName, n_shortName,
                      n_useJavaCommandPrefix, n_useJavaConsole, n_useSwing, n_javaCommandPrefix,
                      n_executableFile, n_commandLineArguments, n_icon,
                      n_addKdeMenu, n_addGnomeMenu, BlankString);
   }

   /**
   * Write a shell script to launch the application.  To use a
   * base directory other than the cwd instead call
   * setLaunchDirName(String n_dirName) before calling this method.
   */
   public void addLaunchScript(
                     String n_menuName,
                     String n_dir,
                     String n_longName,
                     String n_shortName,
                     boolean n_useJavaCommandPrefix,
                     boolean n_useJavaConsole,
                     boolean n_useSwing,
                     String n_javaCommandPrefix,
                     String n_executableFilename,
                     String n_commandLineArguments,
                     String n_icon,
                     boolean n_addKdeMenu,
                     boolean n_addGnomeMenu,
                     String n_echoMessage)
   {
      String execFilename = n_executableFilename;
      String launchScriptDir = getLaunchScriptDir(n_dir);

      // A plain executable is made executable and given a "./" prefix; a Java launch leaves the
      // file name as given, because the JRE command prefix is put in front of it.
      if ( !n_useJavaCommandPrefix )
      {
         execFilename = makeFileExecutable(n_dir, execFilename);
      }

      // if this file contains spaces in it, then it must be quoted
      int spaceIndex = execFilename.indexOf(' ');
      if ( spaceIndex != -1 && !execFilename.startsWith(Quote) )
      {
         execFilename = Quote + execFilename + Quote;
      }

      if ( n_useJavaCommandPrefix )
      {
         // The prefix is added after quoting, so only the file name is quoted, not the Java
         // command.
         execFilename = JRE.adjustJreClasspath(n_javaCommandPrefix, n_dir, false, n_useSwing) + execFilename;
      }

      String command = execFilename;
      if ( n_commandLineArguments != null && n_commandLineArguments.length() > 0 )
      {
         // " $*" passes the launch script's own arguments on to the program after any fixed
         // arguments.
         command += (' ' + n_commandLineArguments + " $*");
      } else {
         command += " $*";
      }

      // Uses the shared static log directly; it must have been set by a constructor, or this
      // throws.
      log.write("adding launch script");
      log.write("    menu name " + n_shortName);
      log.write("   launch dir " + launchScriptDir);
      log.write("    start dir " + n_dir);
      log.write("     use Java " + String.valueOf(n_useJavaCommandPrefix));
      log.write("  use console " + String.valueOf(n_useJavaConsole));
      log.write("    use Swing " + String.valueOf(n_useSwing));
      log.write("   cmd prefix " + n_javaCommandPrefix);
      log.write("   executable " + execFilename);
      log.write("     cmd args " + n_commandLineArguments);
      log.write("      command " + command);
      log.write("    icon file " + n_icon);
      log.write(" add KDE menu " + String.valueOf(n_addKdeMenu));
      log.write("    add gnome " + String.valueOf(n_addGnomeMenu));
      log.write("         echo " + n_echoMessage);

      // make sure we don't create a new script that has the same
      // name as an existing directory
      final int MaxTries = 100;
      int i = 0;
      File f = new File(launchScriptDir, n_shortName);
      // If a directory already has the short name, the numbers 0 to 99 are tried as suffixes, for
      // example "app0", then "app1". When all 100 are directories, the last candidate is used
      // anyway and writing it fails.
      for( ; (f.exists() && f.isDirectory()) && i < MaxTries;
            f = new File(launchScriptDir, n_shortName + String.valueOf(i)),
            i++)
      {
      }

      // Menu entries are created only when the script was written, so no menu points at a missing
      // script.
      if( writeLaunchScript(f, n_dir, command, n_echoMessage) )
      {
         if ( n_addKdeMenu )
         {
            // The menu Exec line gets the script path, which may carry a numeric suffix added
            // above.
            createKdeMenu(n_menuName, n_longName, n_shortName, f.getPath(), n_icon);
         }
         if ( n_addGnomeMenu )
         {
            createGnomeMenu(n_menuName, n_longName, n_shortName, f.getPath(), n_icon);
         }
      }
   }


   /**
   * Delete the script and menu items that launch the application.
   */
   public void deleteLaunchScript(String n_scriptName)
   {
      deleteLaunchScript(n_scriptName, null, null);
   }

   /**
   * Delete the script and menu items that launch the application.
   */
   public void deleteLaunchScript(String n_scriptName, String n_folderName, String n_menuName)
   {
      File f = new File(n_scriptName);

      if ( f.exists() )
      {
         // The result of delete is ignored; a script that cannot be removed is not reported.
         f.delete();
      }

      // Menus are removed only when both folder and menu names are non-empty.
      if ( n_folderName != null && n_folderName.length() > 0 &&
           n_menuName != null && n_menuName.length() > 0 )
      {
         deleteKdeMenu(n_folderName, n_menuName);
         deleteGnomeMenu(n_folderName, n_menuName);
      }
   }

   /**
   * Search for a KDE menu directory and create
   * the menu there.
   */
   public boolean createKdeMenu(
         String n_folderName,
         String n_longName,
         String n_shortName,
         String n_startCommand,
         String n_icon)
   {
      boolean ok = false;
      String kdeMenuDir = getKdeMenuDir();
      if ( kdeMenuDir != null && kdeMenuDir.length() > 0 )
      {
         String menuName = getKdeMenuName(n_folderName, n_longName, n_shortName);
         if (menuName != null && menuName.length() > 0)
         {
            // Any older entry is removed first so the new file replaces it. The full path is
            // passed as the menu name, so deleteKdeMenu looks for that path plus ".desktop" inside
            // the folder.
            deleteKdeMenu(n_folderName, menuName);
         }
         File kdeDir = new File(kdeMenuDir);
         if ( kdeDir.exists() && kdeDir.isDirectory() )
         {
            ok = createDesktopMenu(
                  kdeDir.getPath(),
                  n_folderName, n_longName,
                  n_shortName, n_startCommand, n_icon);
         } else {
            ok = false;
         }
      }

      return ok;
   }

   /**
   * Search for the menu and delete it.
   */
   public void deleteKdeMenu(String n_folderName, String n_menuName)
   {
      String kdeMenuDir = getKdeMenuDir();
      if (kdeMenuDir != null && kdeMenuDir.length() > 0)
      {
         File kdeAppDir = new File(kdeMenuDir, n_folderName);
         if ( kdeAppDir.exists() && kdeAppDir.isDirectory() )
         {
            File f = new File(kdeAppDir, n_menuName + MenuExtension);
            if (f.exists())
            {
               f.delete();
            }
            // Removing the folder succeeds only once it is empty, so a folder shared with other
            // entries survives.
            kdeAppDir.delete();
         } else {
            log.write("no kde menu directory (" + kdeAppDir.getPath() + ')');
         }
      }
   }

   /**
   * Search for the menu and get its name.
   * KDE menu names are the full path and file name.
   */
   public String getKdeMenuName(String n_folderName, String n_longName, String n_shortName)
   {
      String kdeMenuName = BlankString;

      String kdeMenuDir = getKdeMenuDir();
      if (kdeMenuDir != null && kdeMenuDir.length() > 0)
      {
         File kdeDir = new File(kdeMenuDir);
         if ( kdeDir.exists() && kdeDir.isDirectory() )
         {
            File kdeAppDir = new File(kdeMenuDir, n_folderName);
            // This getter creates the application folder as a side effect.
            kdeAppDir.mkdir();

            if (kdeAppDir.exists())
            {
               String name = n_longName;
               if ( name == null || name.length() <= 0 )
               {
                  name = n_shortName;
               }
               File f = new File(kdeAppDir, name + MenuExtension);
               kdeMenuName = f.getPath();
               log.write("kde menu's name: " + kdeMenuName);
            } else {
               log.write("No kde directory");
            }
         } else {
            log.write("no kde menu directory (" + kdeDir.getPath() + ')');
         }
      }

      return kdeMenuName;
   }

   /**
   * Locate the KDE menu directory and return it.
   * Returns an empty string if none is found.
   */
   public String getKdeMenuDir()
   {
      String LocalKdeSubmenuDir = ".kde/share/applnk";
      String UsrLocalKdeMenuDir = "/usr/local/kde/share/applnk";
      String OptKdeMenuDir = "/opt/share/applnk";
      String UsrShareKdeMenuDir = "/usr/share/applnk";

      File kdeDir = new File(System.getProperty("user.home"), LocalKdeSubmenuDir);
      String kdeMenuDir = kdeDir.getPath();

      // The per-user directory comes first, then the system ones in this order: /opt, /usr/local,
      // /usr. The first existing directory wins.
      if ( !kdeDir.exists() || !kdeDir.isDirectory() )
      {
         kdeDir = new File(OptKdeMenuDir);
         kdeMenuDir = kdeDir.getPath();
      }
      if ( !kdeDir.exists() || !kdeDir.isDirectory() )
      {
         kdeDir = new File(UsrLocalKdeMenuDir);
         kdeMenuDir = kdeDir.getPath();
      }
      if ( !kdeDir.exists() || !kdeDir.isDirectory() )
      {
         kdeDir = new File(UsrShareKdeMenuDir);
         kdeMenuDir = kdeDir.getPath();
      }
      if ( !kdeDir.exists() || !kdeDir.isDirectory() )
      {
         log.write("no private or public kde menu directory");
         // An empty string, never null, means no directory was found.
         kdeMenuDir = BlankString;
      }

      return kdeMenuDir;
   }

   /**
   * Write a GNOME menu item to the user's Desktop.
   * GNOME menu names are the full path and file name.
   */
   public boolean createGnomeMenu(
            String n_folderName,
            String n_longName,
            String n_shortName,
            String n_startCommand,
            String n_icon)
   {
      boolean ok = false;

      String gnomeMenuDir = getGnomeMenuDir();
      if (gnomeMenuDir != null && gnomeMenuDir.length() > 0)
      {
         String menuName = n_longName;
         if ( menuName == null || menuName.length() <= 0 )
         {
            menuName = n_shortName;
         }
         if (menuName != null && menuName.length() > 0)
         {
            // Any older GNOME entry of the same name in the same folder is removed first.
            deleteGnomeMenu(n_folderName, menuName);
         }

         ok = createDesktopMenu(
               gnomeMenuDir,
               n_folderName, n_longName,
               n_shortName, n_startCommand, n_icon);
      }

      return ok;
   }

   /**
   * Search for the menu and delete it.
   */
   public void deleteGnomeMenu(String n_folderName, String n_menuName)
   {
      String gnomeMenuDir = getGnomeMenuDir();
      if (gnomeMenuDir != null && gnomeMenuDir.length() > 0)
      {
         File gnomeAppDir = new File(gnomeMenuDir, n_folderName);
         if ( gnomeAppDir.exists() && gnomeAppDir.isDirectory() )
         {
            File f = new File(gnomeAppDir, n_menuName + MenuExtension);
            if (f.exists())
            {
               f.delete();
            }
            gnomeAppDir.delete();
         } else {
            log.write("no kde menu directory (" + gnomeAppDir.getPath() + ')');
         }
      }
   }

   /**
   * Get the private GNOME desktop directory.
   * Returns an empty string if it doesn't exist.
   */
   public String getGnomeMenuDir()
   {
      String LocalGnomeSubmenuDir = ".gnome-desktop";
      File gnomeDir = new File(System.getProperty("user.home"), LocalGnomeSubmenuDir);
      String gnomeMenuDir = gnomeDir.getPath();

      if ( !gnomeDir.exists() || !gnomeDir.isDirectory() )
      {
         log.write("no gnome menu directory (" + gnomeMenuDir + ')');
         gnomeMenuDir = BlankString;
      }

      return gnomeMenuDir;
   }


   // private methods

   /**
   * Write a .desktop menu item.
   */
   private final boolean createDesktopMenu(
         String n_desktopMenuDir,
         String n_folderName,
         String n_longName,
         String n_shortName,
         String n_startCommand,
         String n_icon)
   {
      boolean ok = false;

      if ( n_desktopMenuDir != null && n_desktopMenuDir.length() > 0 )
      {
         File desktopDir = new File(n_desktopMenuDir);
         if ( desktopDir.exists() && desktopDir.isDirectory() )
         {
            File desktopAppDir = new File(n_desktopMenuDir, n_folderName);
            // The result of mkdir is ignored; the exists check below decides, so a folder that is
            // already there is reused.
            desktopAppDir.mkdir();

            if (desktopAppDir.exists())
            {
               String name = n_longName;
               if ( name == null || name.length() <= 0 )
               {
                  name = n_shortName;
               }
               File f = new File(desktopAppDir, name + MenuExtension);

               log.write("creating desktop menu in " + f.getPath());
               try {
                  // An existing file of the same name is overwritten.
                  FileOutputStream out = new FileOutputStream(f);
                  PrintWriter pWriter = new PrintWriter(out);
                  pWriter.println("# Menu Config File");
                  pWriter.println("[Desktop Entry]");
                  pWriter.println("Name=" + name);
                  pWriter.println("Exec=" + n_startCommand);
                  pWriter.println("Icon=" + n_icon);
                  pWriter.println("Type=Application");
                  // Both Name and the empty-locale Name[] are written with the same value.
                  pWriter.println("Terminal=0");
                  pWriter.println("Name[]=" + name);
                  pWriter.close();
                  out.close();
                  if ( pWriter.checkError() )
                  {
                     throw new IOException("Unable to write " + f.getPath());
                  }
                  ok = true;
               } catch ( Throwable e ) {
                  log.write("Unable to create desktop menu");
                  rememberError("Unable to create desktop menu", e);
               }
            } else {
               log.write("Unable to create subdirectory" + desktopAppDir.getPath());
            }
         }
      }

      return ok;
   }

   /**
   * @param n_f The File to write.
   */
   private final boolean writeLaunchScript(File n_f, String n_dir, String n_command, String n_echoMessage)
   {
      boolean ok = true;
      try {
         FileOutputStream out = new FileOutputStream(n_f);
         PrintWriter pWriter = new PrintWriter(out);
         // The directory is quoted if it has a space, and the message is single-quoted, so the
         // shell takes both as they are.
         pWriter.println("cd" + Space + (n_dir.indexOf(' ') != -1 && !n_dir.startsWith(Quote) ? Quote + n_dir + Quote : n_dir));
         if ( n_echoMessage != null && n_echoMessage.length() > 0 )
         {
            pWriter.println("echo" + Space + "'" + n_echoMessage.replace("'", "'\\''") + "'");
         }
         pWriter.println(n_command);
         pWriter.close();
         out.close();
         if ( pWriter.checkError() )
         {
            throw new IOException("Unable to write " + n_f.getPath());
         }
         // Made executable only after the streams are closed, so the script content is complete.
         // The result of chmod is ignored, so ok stays true even if chmod fails.
         UnixCommands.chmod("0755", n_f.getPath());
      } catch (Throwable e) {
         ok = false;
         log.write("Unable to create script");
         rememberError("Unable to create script", e);
      }
      return ok;
   }

   /**
   * Determine where the launch scripts should be written to.
   */
   private final String getLaunchScriptDir(String n_dir)
   {
      String launchScriptDir = n_dir;

      // A launch directory is used only if it already exists; otherwise the start directory is
      // used.
      if ( launchDirName != null && launchDirName.length() > 0 )
      {
         File testDir = new File(launchDirName);
         if ( testDir.exists() && testDir.isDirectory() )
         {
            launchScriptDir = launchDirName;
         }
      }

      return launchScriptDir;
   }

   /**
   * Attempt to make the file executable by user.
   */
   private final String makeFileExecutable(String n_dir, String n_executableFilename)
   {
      String execFilename = n_executableFilename;
      File f = new File(n_dir, execFilename);

      if ( f.exists() )
      {
         // The "./" prefix is added only to a relative name, so the shell runs the file from the
         // start directory instead of searching PATH.
         if ( !execFilename.startsWith("." + File.separator) &&
              !execFilename.startsWith(".." + File.separator) &&
              !execFilename.startsWith(File.separator) )
         {
            execFilename = "." + File.separator + execFilename;
         }

         // Nothing is changed when the file does not exist, and the name is then returned
         // unchanged.
         UnixCommands.chmod("0755", f.getPath());
      }

      return execFilename;
   }


   private final void runCommand(String[] n_commands) throws Exception
   {
      Exec.runCommand(n_commands);
   }

   /**
   * Remember the last exception thrown.
   */
   void rememberError(Throwable n_throwable)
   {
      LangUtilities.rememberError(n_throwable);
   }

   /**
   * Remember the last error thrown.
   */
   void rememberError(String n_error)
   {
      LangUtilities.rememberError(n_error);
   }

   /**
   * Remember the last exception and error thrown.
   */
   void rememberError(String n_error, Throwable n_throwable)
   {
      LangUtilities.rememberError(n_error, n_throwable);
   }

   /**
   * Debugging hook; does nothing.
   */
   void debug(String n_message)
   {
   }

   /**
   * Create a UnixMenus that logs to unixcmds.
   */
   public UnixMenus()
   {
      // Each constructor replaces the static log that all instances share.
      log = new Log(UnixOsLogFilename);
   }

   /**
   * Create a UnixMenus that logs to the specified Log.
   */
   public UnixMenus(Log n_log)
   {
      log = n_log;
   }
}
