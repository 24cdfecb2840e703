package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;

/**
* Locates the bundled WinCmds.exe program used to run
* Windows commands, extracting it to a temp file as needed.
* @see WindowsConstants
*/
public class WindowsCmdFile implements WindowsConstants
{
   /**
   * Which command file to use.
   */
   protected static File commandProgram = null;

   /**
   * @return the full filename of the command file used to run commands.
   */
   protected static String getCommandProgramFilename()
   {
      String filename = "";
      if ( OS.isWindows() )
      {
         // The file is looked up once and cached; a failed lookup leaves it null, so the next call
         // tries again.
         if (commandProgram == null) getCommandProgram();
         if ( commandProgram != null )
         {
            try {
               filename = commandProgram.getCanonicalPath();
            } catch ( Throwable e ) {
               filename = commandProgram.getAbsolutePath();
            }
         }
      }
      // On other systems an empty name is returned and logged.
      WindowsUtils.log( "commandProgramFilename is " + filename );
      return filename;
   }

   /**
   * @return the command file used to run commands.
   */
   protected static File getCommandProgram()
   {
      if ( OS.isWindows() && commandProgram == null )
      {
         commandProgram = getCommandFile();
      }
      return commandProgram;
   }

   /**
   * @return the temp file for WinCmds.exe, creating it if it doesn't already exist.
   */
   private static final File getCommandFile()
   {
      File commandFile = null;

      File f = TempFiles.getFile("WinCmds.exe");
      if ( f != null && !f.exists() )
      {
         // Registered with TempFiles before extraction so it is tracked as a temp file even if
         // extraction fails. A file already present is reused without being extracted again.
         TempFiles.add(f);
         LangUtilities.getResourceAsFile(f.getPath());
      }

      // Success is judged by the file existing afterwards, since the result of the extraction call
      // is not checked.
      if ( f != null && f.exists() )
      {
         commandFile = f;
         WindowsUtils.log( "getCommandFile() is " + commandFile.getPath() );
      } else {
         WindowsUtils.log( "unable to getCommandFile()" );
      }

      return commandFile;
   }
}
