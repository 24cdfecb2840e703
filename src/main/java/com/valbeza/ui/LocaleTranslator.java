/*
 * Loads one set of localized strings at construction and answers key lookups from it, with English
 * as the backup. The constructor calls setResourceBundle, which picks a file name from the JVM
 * default language and the extension. That method opens the file through getResourceAsStream's
 * three lookups and loads it through a LineEndingInputFilter into localizedBundle, then loads the
 * English file the same way into defaultBundle. getString reads localizedBundle first, then
 * defaultBundle, then falls back to a single space. Failing to load a found file, or finding none,
 * shows a note and ends the JVM with exit code 0.
 */
package com.valbeza.ui;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.util.DataFinder;

import java.awt.Font;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.JLabel;

//////////////////////
//  LocaleTranslator
//////////////////////

/**
* Loads localized strings from resource files named after the
* user's language plus a resource extension, such as
* english.resources or german.resources, falling back to the
* default language and then to English.
*/
public class LocaleTranslator {

	//////////////
	//  Statics
	//////////////

	public static final String EnglishResources = "english";
	public static final String SpanishResources = "spanish";
	public static final String GermanResources = "german";

	public static final String FrenchResources = "french";
	public static final String PolishResources = "polish";
	public static final String JapaneseResources = "japanese";
	public static final String PortugueseResources = "portuguese";
	public static final String ItalianResources = "italian";
	public static final String DutchResources = "dutch";

	public static final String DefaultExtension = ".resources";

	///////////////
	//  Variables
	///////////////

	String resourceExtension;
	/**
	 * Name prefix tried when the user's language finds no file. It is read only in
	 * setResourceBundle, which the constructor runs before any setter can be called, so later
	 * values are stored and reported but not used for loading.
	 */
	String defaultLanguage;

	/**
	 * Holds this object; the class-resource lookups use its runtime class, so names resolve
	 * against that class's package.
	 */
	LocaleTranslator localeTranslator;
	PropertyResourceBundle localizedBundle;
	PropertyResourceBundle defaultBundle;
	boolean inited;

	Log localeLog;

	public static final String LocaleLog = "locale";

	///////////////////////
	//  Initialize object
	///////////////////////

	private final void init() {
		setResourceBundle();
		inited = true;
		log("inited LocaleTranslator");
	}

	//////////////////////////////////
	//  Get a resource file as a stream
	//////////////////////////////////

	private final InputStream getResourceAsStream(String resource) {
		// Tries three sources in turn and returns the first non-null stream, or null if all fail;
		// each failure is logged and not rethrown.
		InputStream resourceStream = null;

		// try finding the resource locally
		try {
			resourceStream = DataFinder.getStream(resource);
		} catch (RuntimeException re) {
			// ignore
			log(re);
		}

		// try opening class resource directly
		if (resourceStream == null) {
			try {
				// The name has no leading slash, so it resolves relative to the package of the
				// runtime class; for LocaleTranslator itself, english.resources is looked up as
				// com/valbeza/ui/english.resources.
				resourceStream = localeTranslator.getClass().getResourceAsStream(resource);
			} catch (Exception e) {
				// ignore
				log(e);
			}
		}

		// try opening class resource as a url
		if (resourceStream == null) {
			try {
				// getResource returns null when nothing is found; the exception from calling
				// openStream on it is caught and logged, leaving the stream null.
				URL u = localeTranslator.getClass().getResource(resource);
				resourceStream = u.openStream();
			} catch (Exception e) {
				// ignore
				log(e);
			}
		}

		return resourceStream;
	}

	//////////////////////////
	//  Set resource strings
	//////////////////////////

	private final void setResourceBundle() {

		log("setting resource bundle");

		boolean found = false;
		InputStream resourceStream = null;
		String resourceName = null;

		String userLanguage = Locale.getDefault().getLanguage();

		log("user's native language " + userLanguage);

		////////////////////////////////////////
		//  Adjust extension if not initialized
		////////////////////////////////////////

		if (resourceExtension == null) {
			// A null extension, as when the constructor is passed null, falls back to .resources.
			resourceExtension = DefaultExtension;
			log("using default resources");
		}

		// make sure extension starts with a dot
		if (!resourceExtension.startsWith(".")) {
			// Example: an extension of res becomes .res, so a German user's file name is
			// german.res.
			resourceExtension = "." + resourceExtension;
			log("added . to resourceExtension " + resourceExtension);
		}

		/////////////////////
		//  English resource
		/////////////////////

		if (userLanguage.equals(Locale.ENGLISH.getLanguage())) {
			// Each language block below runs only while nothing is found and only when the default
			// language code matches, so at most one of them opens a stream.
			resourceName = EnglishResources + resourceExtension;

			log("looking for resource filename " + resourceName);
			resourceStream = getResourceAsStream(resourceName);

			if (resourceStream != null) found = true;
		}

		////////////////////
		//  Spanish resource
		////////////////////

		if (!found) {
			if (userLanguage.equals("es")) {
				resourceName = SpanishResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		//////////////////////
		//  German resources
		//////////////////////

		if (!found) {
			if (userLanguage.equals(Locale.GERMAN.getLanguage())) {	
				resourceName = GermanResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		//////////////////////
		//  French resources
		//////////////////////

		if (!found) {
			if (userLanguage.equals(Locale.FRENCH.getLanguage())) {	
				resourceName = FrenchResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		//////////////////////
		//  Polish resources
		//////////////////////

		if (!found) {
			if (userLanguage.equals("pl")) {	
				resourceName = PolishResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		//////////////////////
		//  Italian resources
		//////////////////////

		if (!found) {
			if (userLanguage.equals(Locale.ITALIAN.getLanguage())) {	
				resourceName = ItalianResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		//////////////////////////
		//  Portuguese resources
		//////////////////////////

		if (!found) {
			if (userLanguage.equals("pt")) {	
				resourceName = PortugueseResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		////////////////////////
		//  Dutch (Nederlands)
		////////////////////////

		if (!found) {
			if (userLanguage.equals("nl")) {
				resourceName = DutchResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) found = true;
			}
		}

		//////////////////////////////
		//  Japanese (fixup required)
		//////////////////////////////

		if (!found) {
			if (userLanguage.equals(Locale.JAPANESE.getLanguage())) {	
				resourceName = JapaneseResources + resourceExtension;

				log("looking for resource filename " + resourceName);
				resourceStream = getResourceAsStream(resourceName);

				if (resourceStream != null) {
					//////////////////////////////////////////
					//  Look for font for Japanese localized
					//////////////////////////////////////////

					// Look in lib directory of current JRE.
					String liblocation = JRE.getActiveJavaHome() + "lib";

					// Check for font set in font.properties file
					File fontlist = new File(liblocation, "font.properties." + Locale.JAPANESE.getLanguage());

					// The Japanese file counts only if a font.properties.ja file exists in the JRE
					// lib location; otherwise its stream is closed and the search falls through to
					// the default language and then English.
					if (fontlist.exists()) {
						found = true; // Japanese font found
					} else {
						log("Japanese font *not* found");
						try {
							resourceStream.close();
						} catch (Exception e) {
							// the search goes on
						}
					}
				}
			}
		}

		////////////////////
		//  Default Resource
		////////////////////

		if (!found) {
			// Example: with defaultLanguage english and an English user whose english file is
			// missing, this tries the same name again, and the English step then tries it a third
			// time.
			resourceName = defaultLanguage + resourceExtension; 

			// look for default resources
			log("looking for default resource filename " + resourceName);
			resourceStream = getResourceAsStream(resourceName);

			if (resourceStream != null) found = true;
		}

		/////////////////////
		//  English Resource
		/////////////////////

		if (!found) {
			// Last fallback; if this also returns null, the else branch below reports and exits.
			resourceName = EnglishResources + resourceExtension; 

			// look for English resources
			log("looking for English resource filename " + resourceName);
			resourceStream = getResourceAsStream(resourceName);

			if (resourceStream != null) found = true;
		}
			
		///////////////////////////////////
		//  Set resources from our stream
		///////////////////////////////////

		if (found) {
			if (resourceName != null) log("found resources " + resourceName);
			try {
				// PropertyResourceBundle requires a line ending
				// compliant input stream.
				LineEndingInputFilter filter = new LineEndingInputFilter(resourceStream);
				filter.setIsText(true);

				// Throwable is caught, so any load failure, errors included, ends in a note and
				// System.exit(0) rather than a translator without strings.
				localizedBundle = new PropertyResourceBundle(filter);
				filter.close();

				log("returned from PropertyResourceBunde instantiation");

			} catch (Throwable t) {
				log("Exception getting local resources");
				UiUtilities.note("Exception getting local resources: " + t);
				System.exit(0);
			}

			////////////////////////////////
			//  Set default English strings
			////////////////////////////////

			try {
				// put the English properties in the default bundle
				String resource = EnglishResources + resourceExtension;
				// English is loaded here as the fallback bundle, even when localizedBundle came
				// from the same English file; a null stream leaves defaultBundle null, which
				// getString checks.
				InputStream is = getResourceAsStream(resource);

				if (is != null) {
					// PropertyResourceBundle requires a line ending
					// compliant input stream.
					LineEndingInputFilter filter = new LineEndingInputFilter(is);
					filter.setIsText(true);

					defaultBundle = new PropertyResourceBundle(filter);
					filter.close();
					log("found default resources " + resource);
				}
			} catch (Exception e) {
				String msg = "Exception getting default resources " + EnglishResources + resourceExtension;
				log(msg);
				UiUtilities.note(msg + ": " + e);
				System.exit(0);
			}
		} else {
			log("Unable to find any resources");
			UiUtilities.note("Unable to find any resources");
			System.exit(0);
		}
	}

	////////////////////////////////////////
	//  User methods for changing language
	////////////////////////////////////////

	public void setLocale(String language, String country) {
		// Changes the JVM-wide default locale, which other locale-sensitive code also reads;
		// strings already loaded are kept, because nothing here reloads the bundle.
		Locale.setDefault(new Locale(language, country));
		log("setLocale to " + language + ' ' + country);
	}

	public String getLanguage() {
		log("getLanguage " + Locale.getDefault().getLanguage());
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		log("getCountry " + Locale.getDefault().getCountry());
		return Locale.getDefault().getCountry();
	}

	/**
	* Sets the language whose resources are used when none are
	* found for the user's native language.
	*/
	public void setDefaultLanguage(String language) {
		defaultLanguage = language;
		log("setDefaultLanguage to " + defaultLanguage);
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	///////////////////////////////////////////////////
	//  User method for dynamically changing language
	///////////////////////////////////////////////////

	public void setLanguageExtension(String extension) {
		log("setLanguageExtension from " + resourceExtension + " to " + extension);
		// Only stored: setResourceBundle reads it, and that method runs again only while inited is
		// false, which the constructor has already set to true.
		resourceExtension = extension;
	}

	/**
	* Returns the resource file extension.
	*/
	public String getLanguageExtension() {
		log("getLanguageExtension " + resourceExtension);
		return resourceExtension;
	}

	////////////////////////////////////////////
	//  User methods for getting localized text
	////////////////////////////////////////////

	public String getString(String key) {
		log("getString for " + key);

		// Reached only if loading has not run; the constructor already calls init.
		if (!inited) {
			log("! inited");
			init();
		}

		String s = null;

		try {
			// A key missing from the localized file throws MissingResourceException, which is
			// turned into null so the English bundle is tried.
			s = localizedBundle.getString(key);
		} catch (MissingResourceException mre) {
			s = null;
			log("value missing in locale file");
		}

		if (s == null) {
			try {
				if (defaultBundle != null) s = defaultBundle.getString(key);
			} catch (MissingResourceException mre) {
				s = null;
				log("value missing in default file");
			}

			// Only values from the fallback path are checked for emptiness: an empty value found
			// in the localized file is returned as an empty string, while a key in neither bundle
			// yields a single space.
			if (s == null || s.length() == 0) {
				s = " "; // to avoid NPE when getting locale string
				log("value set to blank");
			}
		}

		log("value /" + s + '/');

		return s;
	}

	/////////////////////////////////////////////////////
	//  Fix up some languages that need font replacement
	/////////////////////////////////////////////////////

	public static void setFont(JLabel label, Font font) {
		String language = Locale.getDefault().getLanguage();

		// Japanese, Korean and Chinese fonts may not exist if the 
		// font.properties files are not set up correctly.
		if (!language.equals(Locale.JAPANESE.getLanguage()) &&
			!language.equals(Locale.KOREAN.getLanguage()) &&
			!language.equals(Locale.CHINESE.getLanguage()) &&
			!language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
			!language.equals(Locale.TRADITIONAL_CHINESE.getLanguage()))
		{
			// The font is applied only when the default language is not Japanese, Korean or
			// Chinese, so such labels keep their current font.
			label.setFont(font);
		}
	}

	/////////////////////
	//  Debug some info
	/////////////////////

	private final void log(String message) {
		// The Log is created with the first message, so logging works from initialize and the
		// constructor before other fields are set.
		startLog();
		localeLog.write(message);
	}

	private final void log(Exception e) {
		startLog();
		localeLog.write(e);
	}

	private final void startLog() {
		if (localeLog == null) localeLog = new Log(LocaleLog);
	}

	////////////////
	//  Initialize
	////////////////

	private final void initialize() {
		// Defaults set before the constructor overwrites resourceExtension with its argument,
		// which may be null and is then replaced in setResourceBundle.
		resourceExtension = DefaultExtension;
		defaultLanguage = EnglishResources;
		inited = false;
	}

	/////////////////
	//  Constructor
	/////////////////

	public LocaleTranslator(String extension) {
		initialize();

		// Must be set before init, since getResourceAsStream uses it for the class-resource
		// lookups.
		localeTranslator = this;

		resourceExtension = extension;
		init();

		log("LocaleTranslator instantiated with " + extension);
		log("resourceExtension is " + resourceExtension);
	}
}
