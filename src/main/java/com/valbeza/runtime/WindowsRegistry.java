package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Provides access to the Windows Registry through the command program.
 *
 * <p>
 * Each request is written as one tab separated line to a temporary command
 * file:
 * </p>
 * <pre>
 * &lt;Action&gt;  &lt;Key&gt;  &lt;Subkey&gt;  &lt;Type&gt;  &lt;Value&gt;
 * </pre>
 * <p>
 * where Action is add, replace, append, prepend, delete or query, and
 * Type is DWord or String. The command program writes its status to a
 * results file, whose second field is "ok" on success.
 * </p>
 */
public class WindowsRegistry extends WindowsCmdFile implements WindowsConstants {

    /**
     * Add a String value for a subkey under the given key.
     */
    public static boolean addWindowsRegistry(String keyName, String subKeyName, String subKeyData)
	{
	return manageWindowsRegistry("add", keyName, subKeyName, "String", subKeyData);
	}
    /**
     * Add a DWord value for a subkey under the given key.
     */
    public static boolean addWindowsRegistry(String keyName, String subKeyName, Integer subKeyData)
	{
	return manageWindowsRegistry("add", keyName, subKeyName, "DWord", subKeyData);
	}
    public static boolean replaceWindowsRegistry(String keyName, String subKeyName, String subKeyData)
	{
	return manageWindowsRegistry("replace", keyName, subKeyName, "String", subKeyData);
	}
    public static boolean replaceWindowsRegistry(String keyName, String subKeyName, Integer subKeyData)
	{
	return manageWindowsRegistry("replace", keyName, subKeyName, "DWord", subKeyData);
	}
    public static boolean appendWindowsRegistry(String keyName, String subKeyName, String subKeyData)
	{
	return manageWindowsRegistry("append", keyName, subKeyName, "String", subKeyData);
	}
    public static boolean prependWindowsRegistry(String keyName, String subKeyName, String subKeyData)
	{
	return manageWindowsRegistry("prepend", keyName, subKeyName, "String", subKeyData);
	}

    /**
     * Delete a subkey under the given key.
     */
    public static boolean deleteWindowsRegistry(String keyName, String subKeyName)
	{
	return manageWindowsRegistry("delete", keyName, subKeyName, "String", "");
	}

    /**
     * Retrieve the value of a subkey under the given key.
     * Returns null when not on Windows or the query did not succeed.
     */
    public static String queryWindowsRegistry(String keyName, String subKeyName)
	{
	String results = null;
	if (OS.isWindows())
	    {
	    String resultsFilename = WindowsUtils.tempFilename("regstats.txt");
	    File f = new File( resultsFilename);
	    // Remove any stale results so that a file left by an earlier request is never read as the
	    // answer to this one.
	    f.delete();

	    String cmdFilename = WindowsUtils.tempFilename("specreg");
	    File specreg = new File(cmdFilename);
	    try
		{
		FileOutputStream fOut = new FileOutputStream(specreg);
		PrintWriter pWriter = new PrintWriter (fOut);
		// A query line has only three fields, with no Type or Value, unlike the lines written by
		// manageWindowsRegistry.
		pWriter.println("query" + "\t" + keyName + '\t' + subKeyName);
		pWriter.close();
		fOut.close();
		String[] command =
		    {getCommandProgramFilename(), "registry", '"' + cmdFilename + '"'};
		WindowsUtils.runCommand(command);
		// The command file is deleted only after runCommand returns normally; if it throws, the
		// outer catch skips this and the file stays behind.
		specreg.delete();
		try
		    {
		    FileReader fr = new FileReader(f);
		    BufferedReader envVarReader = new BufferedReader(fr);
		    String s = envVarReader.readLine();
		    envVarReader.close();
		    fr.close();
		    int index = 0;
		    String token = "";
		    String status = "";
		    // If the results file is empty, readLine returns null and the tokenizer throws; the
		    // inner catch then records the error and results stays null.
		    StringTokenizer tokens = new StringTokenizer(s, "\t");
		    while(tokens.hasMoreTokens())
			{
			token = tokens.nextToken();
			// Field 1 is the status, and the last field read is kept as the value. For
			// "query\tok\tC:\\Apps", status is "ok" and results is "C:\\Apps".
			if (index == 1) status = token;
			index++;
			}
		    if (status.equalsIgnoreCase("ok"))
			results = token;
		    }
		catch (Throwable e)
		    {
		    WindowsUtils.rememberError("Unable to import registry entries", e);
		    }
		}
	    catch (Throwable e)
		{
		WindowsUtils.rememberError("Unable to import registry entries", e);
		}
	    // Runs whether or not the query succeeded, so no results file outlives the call.
	    f.delete();
	    }
	return results;
	}

    /**
     * Import entries from a registry ".reg" file to the Windows Registry.
     */
    public static boolean importWindowsRegistryEntries(String regFilename)
	{
	boolean ok = false;
	if (OS.isWindows())
	    {
	    File f = new File(regFilename);
	    if (f.exists())
		{
		String winDir = WindowsDirs.getWindowsDirectory();
		f = new File(winDir, "Regedit.exe");
		// Falls back to the second name when the first is not in the Windows directory; if neither
		// exists, ok stays false.
		if (!f.exists())
		    f = new File(winDir, "Regedit32.exe");
		if (f.exists())
		    {
		    try
			{
			String[] command = new String[2];
			command[0] = f.getPath();
			command[1] = regFilename;
			WindowsUtils.runCommand(command);
			// Counts as success once the command runs without throwing; what Regedit itself
			// reports is not checked.
			ok = true;
			}
		    catch (Throwable e)
			{
			WindowsUtils.rememberError("Unable to import registry entries", e);
			}
		    }
		}
	    }
	return ok;
	}

    /**
     * Unlike queryWindowsRegistry, there is no OS.isWindows() check here. Every failure is
     * remembered, and the caller sees false.
     */
    private final static boolean manageWindowsRegistry
	(String action, String keyName, String subKeyName, String subKeyType, Object subKeyData)
	{
	boolean ok = false;

	String resultsFilename = WindowsUtils.tempFilename("regstats.txt");
	File f = new File( resultsFilename);
	f.delete();

	String cmdFilename = WindowsUtils.tempFilename("specreg");
	File specreg = new File(cmdFilename);
	try
	    {
	    FileOutputStream fOut = new FileOutputStream(specreg);
	    PrintWriter pWriter = new PrintWriter (fOut);
	    String line = action + '\t' + keyName + '\t'
		+ subKeyName + '\t' + subKeyType + '\t' + subKeyData;
	    pWriter.println(line);
	    pWriter.close();
	    fOut.close();
	    String[] command =
		{getCommandProgramFilename(), "registry", '"' + cmdFilename + '"'};
	    WindowsUtils.runCommand(command);
	    specreg.delete();
	    try
		{
		FileReader fr = new FileReader(f);
		BufferedReader envVarReader = new BufferedReader(fr);
		String s = envVarReader.readLine();
		envVarReader.close();
		fr.close();
		String token = "";
		StringTokenizer tokens = new StringTokenizer(s, "\t");
		// the status is the second field
		for (int index = 0; tokens.hasMoreTokens() && index < 2; index++)
		    token = tokens.nextToken();
		if (token.equalsIgnoreCase("ok"))
		    ok = true;
		}
	    catch (Throwable e)
		{
		WindowsUtils.rememberError("Unable to change registry entries", e);
		}
	    }
	catch (Throwable e)
	    {
	    WindowsUtils.rememberError("Unable to change registry entries", e);
	    }
	f.delete();
	return ok;
	}
}
