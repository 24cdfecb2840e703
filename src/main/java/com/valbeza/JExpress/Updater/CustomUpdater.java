package com.valbeza.JExpress.Updater;

import com.valbeza.io.Log;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.util.PropertyList;

import java.io.InputStream;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Static access to the running updater's services<br>
 * for custom code.<p>
 *
 */
public class CustomUpdater
{
	/**
	 * These static fields are not set or read by the shown methods; every call goes through
	 * JExpressUpdater.getUpdater() instead.
	 */
	static Log updateLog;
	static Log errorLog;
	static PropertyList properties;
	static LocaleTranslator locale;

// Application Calls

	// JExpress Updater Methods

	public static Vector getFilesToUpdateList() { return JExpressUpdater.getUpdater().getFilesToUpdateList(); }

	/**
	 * Returns the custom logo panel
	 */
	public static JPanel getLogoPanel() { return JExpressUpdater.getUpdater().getLogoPanel(); }

	/**
	 * Runs the new program.
	 */
	public static void startProgram() { JExpressUpdater.getUpdater().startProgram(); }

	/**
	 * Called when updater status starts/stops.
	 */
	public static void setUpdaterStatus(boolean active) { JExpressUpdater.getUpdater().setUpdaterStatus(active); }

	/**
	 * Get path name for temporary directory
	 */
	public static String getTempDirectory() { return JExpressUpdater.getUpdater().getTempDirectory(); }

	/**
	 * Get file from jar
	 */
	public static boolean extractFile(String sourceName) { return JExpressUpdater.getUpdater().extractFile(sourceName); }

	/**
	 * Get resource from jar
	 */
	public static boolean getResourceAsFile(String resourceName) {
		// Returns whether the resource could be written out as a file.
		return JExpressUpdater.getUpdater().getResourceAsFile(resourceName);
	}

	public static boolean getResourceAsFile(String resourceName, String filename) {
		return JExpressUpdater.getUpdater().getResourceAsFile(resourceName,filename);
	}

	public static InputStream getResourceAsStream(String resourceName) {
		return JExpressUpdater.getUpdater().getResourceAsStream(resourceName);
	}

// Logging

   	/**
   	 * Write text to the update log.
   	 */
   	public static void log(String s) { JExpressUpdater.getUpdater().log(s); }
   	/**
   	 * Each logging call forwards to the running updater, so the updater must already exist.
   	 */
   	public static void log(Throwable t) { JExpressUpdater.getUpdater().log(t); }

   	/**
   	 * Write warning to the error log.
   	 */
   	public static void logError(String s) { JExpressUpdater.getUpdater().logError(s); }
   	public static void logError(Throwable t) { JExpressUpdater.getUpdater().logError(t); }
   	public static void logError(String s, Throwable t) { JExpressUpdater.getUpdater().logError(s,t); }

// Localization

	public static LocaleTranslator getCurrentLocale() { return JExpressUpdater.getUpdater().getCurrentLocale(); }

	/**
	 * Delegates to the current updater; callers need it running before any call here.
	 */
	public static String getLanguage() { return JExpressUpdater.getUpdater().getLanguage(); }

	/**
	 * Return a localized version of the passed string.
	 */
	public static String getLocalizedString(String value) { return JExpressUpdater.getUpdater().getLocalizedString(value); }
}
