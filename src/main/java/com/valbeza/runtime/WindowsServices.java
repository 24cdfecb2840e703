package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.util.Arrays;

/**
 * Wraps the invoker command line utility that is used to install and
 * remove services on Windows.
 */
public class WindowsServices implements WindowsConstants {

    /**
     * Installs a service in the Services Control Manager (SCM) database.
     */
    public boolean installService(String serviceName, String serviceLabel, String executable, boolean automatic)
	{
	boolean ok = false;
	if (!supportsWindowServices())
	    ;	// Not Windows or does not support
	else
	    {
	    String startupType;
	    if (automatic)
		startupType = "automatic";
	    else
		startupType = "manual";
	    String[] command =
		{
		getInvokerFilename(),
		"install", serviceName, serviceLabel, executable, startupType
		};
	    try
		{
		WindowsUtils.runCommand(command);
		// Success is judged by reading back the Application value that the service install is
		// expected to leave under Parameters, not by the invoker's own result.
		String appName = WindowsRegistry.queryWindowsRegistry
		    (	"HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\" +
			serviceName + "\\Parameters",
			"Application"
			);
		if (appName != null && appName.length() > 0)
		    ok = true;
		}
	    catch (Throwable e)
		{
		WindowsUtils.rememberError("Unable to register service " + Arrays.toString(command), e);
		}
	    }
	return ok;
	}

    /**
     * Removes a service from the SCM database.
     */
    public boolean removeService(String serviceName)
	{
	boolean ok = false;
	if (!supportsWindowServices())
	    ;	// Not Windows or does not support
	else
	    {
	    String[] command =
		{
		getInvokerFilename(),
		"remove", serviceName
		};
	    try
		{
		// Any normal return from runCommand is treated as a removed service; nothing is read back
		// to confirm it.
		WindowsUtils.runCommand(command);
		ok = true;
		}
	    catch (Throwable e)
		{
		WindowsUtils.rememberError("Unable to remove service " + Arrays.toString(command), e);
		}
	    }
	return ok;
	}

    private final String getInvokerFilename()
	{
	String filename = "";
	if (supportsWindowServices())
	    {
	    // invokerProgram stays null if the resource could not be extracted; the getCanonicalPath
	    // call below then throws, and the name stays empty.
	    if (invokerProgram == null)
		getInvokerProgram();
	    try
		{
		filename = invokerProgram.getCanonicalPath();
		}
	    catch (Throwable e)
		{
		if (invokerProgram != null)
		    filename = invokerProgram.getAbsolutePath();
		}
	    }
	return filename;
	}

    File getInvokerProgram()
	{
	if (OS.isWindows() &&
	    invokerProgram == null)
	    {
	    // This runs only while invokerProgram is null, so a successful extraction is cached for
	    // every instance because the field is static.
	    invokerProgram = getCommandFile();
	    }
	return invokerProgram;
	}

    private final File getCommandFile()
	{
	File commandFile = null;
	File f = TempFiles.getFile(DefaultInvokerFilename);
	// An invoker.exe already in the temp location is never reused: commandFile is returned only
	// when this call extracts it, and is null otherwise.
	if (f != null && !f.exists())
	    {
	    // Grab the command from the .jar file in the classpath
	    if (!LangUtilities.getResourceAsFile(f.getPath()))
		;
	    else
		commandFile = f;
	    }
	return commandFile;
	}

   /**
     * Are we running on a system that supports services (Windows NT,
     * 2000 or XP)?
     */
    private final boolean supportsWindowServices()
	{
	boolean supported = false;

	if ((OS.isWindowsNT() || OS.isWindows2000() || OS.isWindowsXP()))
	    supported = true;

	return supported;
	}

    private static File invokerProgram = null;
    private static final String DefaultInvokerFilename = "invoker.exe";
}
