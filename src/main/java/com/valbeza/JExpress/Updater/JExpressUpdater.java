package com.valbeza.JExpress.Updater;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarManifest;
import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.lang.TimeSharer;
import com.valbeza.net.UrlEnDecoder;
import com.valbeza.net.WebFile;
import com.valbeza.net.WebFileProgress;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixOS;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.DataFinder;
import com.valbeza.util.PropertyList;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Updates a JExpress program from a web server or from a network location
 * (a local:// URL), then optionally launches the program.
 */
public class JExpressUpdater implements JExpressConstants, UpdatePropertyNames, WebFileProgress {

	static final String Quote = "\"";
	static final String Space = " ";
	static PropertyList properties;
	static JExpressUpdater updater;

	boolean debug;

	int Margin;
	int MaxMessageWidth;
	String ClasspathSwitch;

	Log updateLog;
	Log errorLog;

	String     programDir;
	String     updateDir;
	String     updateUrl;
	String     hostName;
	String     filename;

	String     programClass;
	String[]   programArgs;

	UpdateWizard updateWizard;

	boolean fullUpdateOk;
	boolean filesUpdatedOk;

	JarManifest updatedManifest;
	File updatedManifestFile;
	JarManifest remoteManifest;
	File remoteManifestFile;

	LocaleTranslator locale;

	JLabel action;
	JLabel fileStatus;
	JLabel status;
	JProgressBar summaryProgressBar;
	boolean summaryProgressCountUpdates;
	int summaryProgressCount;
	JProgressBar fileProgressBar;
	boolean fileProgressCountUpdates;
	long fileProgressCount;
	Border emptyBorder;

	long totalBytes;

	int totalNewFiles;

	String webPageUsername;
	String webPagePassword;

	String proxyUsername;
	String proxyPassword;

	String updatePropertiesName;

	File tempDirFile;

	JPanel updaterPanel;
	JPanel logoPanel;

	Vector filesToUpdate;
	Vector newJarFiles;

	boolean webUpdate;

	boolean errorReported;

	Container parent;

	/**
	 * Removes leading and trailing double quotes from a string.
	 */
	private final String stripDoubleQuotes(String name) {
		// Only one outer pair is removed. For example, "\"a b\"" becomes "a b".
		if (name.startsWith(Quote) && name.endsWith(Quote)) {
			String temp = name.substring(1);
			name = temp.substring(0, temp.lastIndexOf(Quote));
		}
		return name;
	}

	/**
	 * Configure temporary directory, called at startup.
	 */
	private final boolean configTempDir() {

		boolean result = true;

		tempDirFile = new File(programDir, "JExpress");

		// let's configure our temporary directories
		try {
			TempFiles.setDefaultDirectory(tempDirFile);
			updateDir = new File(tempDirFile, "updates").getPath();
		}
		catch (Exception e) {
			result = false;
			UiUtilities.awtNoteError("Bad program directory name: " + programDir);
		}

		return result;
	}

	/**
	 * Loads update properties into a PropertyList, sets the look and feel,
	 * creates the panel and stores the update locations into the PropertyList.
	 */
	private final void getUpdaterProperties() {

		properties = new PropertyList();

		// Properties are loaded before the look and feel is set and the panel is built. Components
		// take the look and feel in effect when they are created, and createPanel reads
		// updateImagePosition from this list.
		loadPropertyList();

		setLookAndFeel(properties);

		createPanel();

		// These are set after loading, so the values given to the constructor override any in
		// update.control.
		properties.setProperty("hostName", hostName);
		properties.setProperty("updateUrl", updateUrl);
		properties.setProperty("updateDir", updateDir);
		properties.setProperty("programDir", programDir);
		if (programClass != null) {
			properties.setProperty("programClass", programClass);
		}

		log("Host name " + hostName);
		if (webUpdate) {
			log("Update URL " + updateUrl);
		}
		else {
			log("Update from " + updateUrl);
		}
		log("Update dir " + updateDir);
		log("Program dir " + programDir);

		if (programClass != null) {
			log("Program main class: " + programClass);
			// This strips quotes in the caller's own array, since the constructor keeps the
			// reference without copying it.
			for (int i = 0; i < programArgs.length; i++) {
				programArgs[i] = stripDoubleQuotes(programArgs[i]);
				log("Arg [" + i + "] is " + programArgs[i]);
			}
		}
		else {
			log("Update on-demand");
		}

	}

	/**
	 * Sets the user interface look and feel.
	 */
	private final void setLookAndFeel(PropertyList updaterProperties) {

		boolean lookAndFeelSet = false;

		// Configure the custom look (skin) if we have it
		boolean useCustomLookAndFeel = updaterProperties.getBooleanProperty("customLookAndFeel", false);
		if (useCustomLookAndFeel) {
			lookAndFeelSet = setCustomLookAndFeel(updaterProperties);
			if (!lookAndFeelSet) {
				// This clears the flag so later readers of the list see that no skin is in use.
				updaterProperties.setBooleanProperty("customLookAndFeel", false);
			}
		}

		// Set the metal look and feel if that's selected
		if (!lookAndFeelSet && updaterProperties.getBooleanProperty("metalLookAndFeel", false)) {
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				lookAndFeelSet = true;
			}
			catch (Exception e) {
				log("Unable to set metal UI");
			}
		}

		// Set the native look and feel if not already been set
		if (!lookAndFeelSet) {
			UiUtilities.setLookAndFeel();
		}
	}

	/**
	 * Uses a skin (custom look and feel).
	 */
	private final boolean setCustomLookAndFeel(PropertyList updaterProperties) {

		boolean ok = false;

		String filename = updaterProperties.getProperty("themePackFilename", "");

		File file = new File(programDir, filename);
		if (file.exists()) {
			try {
				SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(file.getPath()));
				UIManager.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
				ok = true;
			}
			catch (Exception e) {
				log("Unable to use custom UI");
				log("Error: " + e);
				ok = false;
			}
		}
		else {
			log("Unable to extract themePackFile");
		}

		return ok;
	}

	/**
	 * Creates the updater panel for the user interface.
	 */
	void createPanel() {

		int margin = UiUtilities.getDefaultMargin();
		EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);

		Box box;

		log("Creating panels");
		updaterPanel.setLayout(new BorderLayout());

		// Create main background panel
		JPanel mainBgPanel = new JPanel();
		GridBagControl mainGbc = new GridBagControl(mainBgPanel);
		GridBagConstraints gbc = mainGbc.getConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		// Place the update controls beside the program update graphic
		String position = properties.getProperty("updateImagePosition", "West");
		// Any other value adds neither the logo nor the wizard, so updateWizard stays null.
		if (position.equals("West")) {
			mainGbc.add(createLogoPanel());
			mainGbc.addBlankCell();
			box = createWizardBox();
			mainGbc.add(gbc, box);
		}
		else if (position.equals("North")) {
			mainGbc.add(createLogoPanel());
			mainGbc.addBlankRow();
			box = createWizardBox();
			mainGbc.add(gbc, box);
		}
		else if (position.equals("East")) {
			box = createWizardBox();
			mainGbc.add(gbc, box);
			mainGbc.addBlankCell();
			mainGbc.add(createLogoPanel());
		}
		else if (position.equals("South")) {
			box = createWizardBox();
			mainGbc.add(gbc, box);
			mainGbc.addBlankRow();
			mainGbc.add(createLogoPanel());
		}

		JPanel paddedPanel = new JPanel();
		paddedPanel.setLayout(new BorderLayout());
		paddedPanel.setBorder(emptyBorder);
		paddedPanel.add(mainBgPanel);
		updaterPanel.add(paddedPanel);
	}

	/**
	 * Create the text wizard user interface.
	 */
	Box createWizardBox() {
		Box vbox = Box.createVerticalBox();

		JPanel updateWizardPanel = new JPanel();
		updateWizardPanel.setLayout(new BorderLayout());
		updateWizardPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		log("Instantiating wizard panel");
		updateWizard = new UpdateWizard(this, errorLog);
		log("Done instantiating wizard panel");
		updateWizardPanel.add(updateWizard, BorderLayout.CENTER);

		vbox.add(updateWizardPanel);

		return vbox;
	}

	/**
	 * Create the panel to hold the JExpress update graphic.
	 */
	JPanel createLogoPanel() {

		ImageIcon logoIcon = null;
		JLabel logoHolder;

		logoPanel = new JPanel();
		logoPanel.setLayout(new BorderLayout());

		String fileLocation = properties.getProperty("updateImageFilename", "jexupd.jpg");
		if (fileLocation == null || fileLocation.length() <= 0) {
			fileLocation = "jexupd.jpg";
		}
		// Use the local path separator
		fileLocation = fileLocation.replace('\\', File.separatorChar);
		fileLocation = fileLocation.replace('/', File.separatorChar);

		String filename = "";
		File file = new File(fileLocation);
		try {
			filename = file.getName();
			logoIcon = getLogoIcon(filename);
			logoHolder = new JLabel(logoIcon);
			log("got logo icon " + filename);
		}
		catch (Exception e) {
			logoIcon = null;
			log("Error: Unable to instantiate ImageIcon with " + filename + " " + e);
			logoHolder = new JLabel("");
		}

		logoPanel.add(logoHolder, BorderLayout.CENTER);

		if (logoIcon != null) {
			log("Image width is " + logoIcon.getIconWidth());
			log("Image height is " + logoIcon.getIconHeight());
			// The struts reserve the image's width and height, so the layout cannot shrink the
			// logo panel below the icon.
			Component hbox = Box.createHorizontalStrut(logoIcon.getIconWidth());
			logoPanel.add(hbox, BorderLayout.NORTH);
			Component vbox = Box.createVerticalStrut(logoIcon.getIconHeight());
			logoPanel.add(vbox, BorderLayout.WEST);
		}

		return UiUtilities.addDoubleBevel(logoPanel, BevelBorder.LOWERED);
	}

	private final ImageIcon getLogoIcon(String resourceName) {

		ImageIcon newIcon = null;

		// This is a path relative to the working directory. The extracted copy is registered with
		// TempFiles so it is deleted with the other temporary files.
		File resourceAsFile = new File("JExpress", resourceName);
		if (getResourceAsFile(resourceName, resourceAsFile.getPath())) {
			newIcon = new ImageIcon(resourceAsFile.getPath());
			TempFiles.add(resourceAsFile.getPath());
			log("got resource as file " + resourceAsFile.getPath());
		}
		else {
			// If extraction fails, the image is loaded from this class's own resources.
			newIcon = new ImageIcon(this.getClass().getResource(resourceName));
			log("got image icon " + resourceName);
		}

		return newIcon;
	}

	/**
	 * The temporary directory for this updater.
	 */
	public String getTempDirectory() {

		String path = "";

		File file = TempFiles.getDefaultDirectory();
		if (file != null) {
			// This returns the directory that contains the "JExpress" folder. For example,
			// "/opt/app/JExpress" gives "/opt/app".
			path = file.getParent();
		}

		return path;
	}

	/**
	 * Saves a file to the temporary directory.
	 */
	public boolean extractFile(String filename) {
		File file = TempFiles.getFile(filename);
		boolean result = file.exists();
		if (!result) {
			result = getResourceAsFile(filename, file.getPath());
		}
		return result;
	}

	/**
	 * Retrieve a program resource and store it as a file.
	 */
	public boolean getResourceAsFile(String resourceName) {
		return getResourceAsFile(resourceName, null);
	}

	/**
	 * Retrieve a program resource and store it as a file.
	 */
	public boolean getResourceAsFile(String resourceName, String saveAs) {
		boolean result;

		if (saveAs == null) {
			saveAs = resourceName;
		}

		InputStream stream = getResourceAsStream(resourceName);
		if (stream != null && getFile(saveAs, stream)) {
			result = true;
		}
		else {
			result = false;
		}
		// getFile closes the stream on success. Closing here also covers the paths where it was
		// not read to the end.
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				log(e);
			}
		}

		return result;
	}

	/**
	 * Retrieve a program resource as a stream.
	 */
	public InputStream getResourceAsStream(String resource) {
		InputStream stream = DataFinder.getStream(resource);
		if (stream == null) {
			stream = LangUtilities.getResourceAsStream(resource);
		}
		if (stream == null) {
			log(LangUtilities.getLastException());
		}
		return stream;
	}

	/**
	 * Saves a JAR file entry as a file.
	 */
	public boolean getFile(String filename) {
		boolean gotOne;
		InputStream fileStream;

		gotOne = false;

		try {
			fileStream = getFileStream(filename);

			if (fileStream != null) {
				gotOne = getFile(filename, fileStream);
				fileStream.close();
			}
		}
		catch (Exception x) {
			log(x);
		}

		return gotOne;
	}

	/**
	 * Saves as a file from the provided input stream.
	 */
	public boolean getFile(String filename, InputStream fileStream) {
		boolean gotOne = false;
		int bytesRead;
		int loops;

		if (fileStream != null) {
			try {
				FileOutputStream outStream;
				int blocksize = 50000;
				byte[] buffer = new byte[blocksize];

				outStream = new FileOutputStream(filename);
				loops = 0;

				// Read and write the data
				bytesRead = fileStream.read(buffer);
				// The loop ends when read returns -1 at end of stream. The pause every 10 blocks,
				// about 500,000 bytes, lets the user interface keep up.
				while (bytesRead > 0) {
					outStream.write(buffer, 0, bytesRead);
					bytesRead = fileStream.read(buffer);
					loops++;
					// Give other threads a chance to run if necessary
					if (loops % 10 == 0) {
						Thread.yield();
					}
				}

				outStream.close();
				fileStream.close();
				gotOne = true;
			}
			catch (Exception x) {
				log(x);
			}
		}
		else {
			// A null stream is rejected by throwing, not by returning false.
			throw new NullPointerException();
		}

		if (!gotOne) {
			log("Unable to load " + filename);
		}

		return gotOne;
	}

	/**
	 * Gets an InputStream with filtered line endings for a program resource.
	 * Keeps trying until the resource is found.
	 */
	public InputStream getFileStream(String filename) throws Exception {
		InputStream fileStream;
		boolean found;
		LineEndingInputFilter filteredInputStream;

		filteredInputStream = null;

		found = false;
		while (!found) {
			try {
				fileStream = getResourceAsStream(filename);

				if (fileStream != null) {
					// Filter the line endings
					filteredInputStream = new LineEndingInputFilter(filename, fileStream);
					found = true;
				}
			}
			catch (Exception e) {
				log(e);
			}
			// The loop pauses between attempts, so a missing resource keeps retrying without
			// blocking other work.
			TimeSharer.yield();
		}

		return filteredInputStream;
	}

	String oppositeBorder(String position) {
		String result;

		if (position.equalsIgnoreCase("North")) {
			result = "South";
		}
		else if (position.equalsIgnoreCase("South")) {
			result = "North";
		}
		else if (position.equalsIgnoreCase("East")) {
			result = "West";
		}
		else {
			result = "East";
		}

		return result;
	}

	/**
	 * The web page user name and password for authorization.
	 */
	private final void getWebPageNameAndPassword() {
		webPageUsername = properties.getProperty("userName");
		webPagePassword = properties.getProperty("password");
	}

	/**
	 * The proxy server user name and password for authorization.
	 */
	private final void getProxyNameAndPassword() {
		proxyUsername = properties.getProperty("proxyUserName");
		proxyPassword = properties.getProperty("proxyPassword");
	}

	/**
	 * Starts the update process by running the wizard.
	 */
	public void start() {
		log("Starting wizard");
		updateWizard.start();
	}

	/**
	 * Deletes the temporary files and ends the updater.
	 */
	public void exit() {
		TempFiles.delete();
		System.exit(0);
	}

	/**
	 * Gets the manifest files, both local (original) and remote (new).
	 */
	public boolean getManifestFiles() {

		boolean result = false;

		setStatusAndLog(getLocalizedString("PreparingToUpdate"));
		result = getLocalManifest();
		// The remote manifest is fetched only when the local step succeeds; getLocalManifest
		// always returns true.
		if (result) {
			result = getRemoteManifest();
		}
		if (result) {
			// These paths are published in the property list for other readers.
			getPropertyList().setProperty("oldManifestFilename", updatedManifestFile.getPath());
			getPropertyList().setProperty("newManifestFilename", remoteManifestFile.getPath());
			clearStatusBars();
		}

		return result;
	}

	/**
	 * Gets the original local version of the manifest file.
	 */
	public boolean getLocalManifest() {

		AutoProgressBar localManifestProgressBar;
		boolean result;
		FileInputStream updatedManifestStream;
		final String ManifestName = JarManifest.getManifestPathname().replace('/', File.separatorChar);

		result = true;

		TimeSharer.yield();

		updatedManifestFile = new File(updateDir, ManifestName);

		// An existing copy is left from an earlier run whose files were never copied into the
		// program directory. Reusing it keeps the files that run already fetched from being
		// downloaded again.
		if (!updatedManifestFile.exists()) {

			// Make the manifest directory for first time update
			new File(updateDir, JarManifest.getManifestDirname()).mkdirs();

			try {
				FileSystem.copyFile(new File(programDir, ManifestName), updatedManifestFile);
			}
			catch (Exception e) {
				log("Unable to copy the original manifest to " + updatedManifestFile);
			}
		}
		else {
			log("The temporary manifest file (" + updatedManifestFile + ") exists");
		}

		//get the "old" manifest file
		localManifestProgressBar = new AutoProgressBar(summaryProgressBar);
		localManifestProgressBar.start();
		setStatusAndLog(getLocalizedString("LookAtLocalFiles"));

		//try to get the old manifest
		try {
			updatedManifestStream = new FileInputStream(updatedManifestFile);
			updatedManifest = new JarManifest(updatedManifestStream);
			updatedManifestStream.close();
		}
		catch (Exception e) {
			// With an empty local manifest, every remote entry counts as new and is downloaded.
			updatedManifest = new JarManifest();
			log("The manifest file (" + updatedManifestFile + ") didn't exist.");
		}

		localManifestProgressBar.stop();

		UiUtilities.update(summaryProgressBar, 100);

		return result;
	}

	/**
	 * Gets the remote (new) version of the manifest file.
	 */
	public boolean getRemoteManifest() {
		AutoProgressBar remoteManifestProgressBar;
		boolean result = true;

		// Start progress bar running
		remoteManifestProgressBar = new AutoProgressBar(summaryProgressBar);
		remoteManifestProgressBar.start();

		//get the "new" manifest file
		if (webUpdate) {
			result = getRemoteManifestFromWeb();
		}
		else {
			result = getRemoteManifestFromNetwork();
		}

		remoteManifestProgressBar.stop();

		return result;
	}

	/**
	 * Gets the remote (new) version of the manifest file from the web.
	 */
	public boolean getRemoteManifestFromWeb() {
		URL url;
		boolean result;

		result = true;

		//get the "new" manifest file
		String manifestUrl = extendUrl(updateUrl, "JEX-INF");
		manifestUrl = extendUrl(manifestUrl, "JEX-MANIFEST.MF");

		try {
			setStatusAndLog(getLocalizedString("ConnectingTo") + " " + hostName);
			url = new URL(manifestUrl);
			setStatusAndLog(getLocalizedString("GettingUpdateList"));

			// Set username and password, if any, for web page access
			getWebPageNameAndPassword();

			// Set username and password, if any, for proxy server access
			getProxyNameAndPassword();

			WebFile webFile = new WebFile(errorLog);
			webFile.setWebFileProgress(this);
			if (proxyAuthenticating()) {
				webFile.setProxyUsername(proxyUsername);
				webFile.setProxyPassword(proxyPassword);
				log("set proxy authorization with " + proxyUsername);
			}
			if (webPageAuthenticating()) {
				webFile.setUsername(webPageUsername);
				webFile.setPassword(webPagePassword);
				log("set web server authorization with " + webPageUsername);
			}

			// new.mf lives inside the update directory beside the local manifest, so it is removed
			// with that directory or by cleanUpManifestFiles.
			remoteManifestFile = new File(updatedManifestFile.getParent(), "new.mf");
			webFile.getFile(url.toString(), remoteManifestFile);
			if (!webFile.isOk()) {
				result = false;
				setWebStatusAndLog(webFile.getStatus());
			}
		}
		catch (MalformedURLException mex) {
			setError(getLocalizedString("NoProtocol") + " " + manifestUrl);
			result = false;
		}
		catch (Exception m) {
			setError(getLocalizedString("BadNewManifest") + " " + manifestUrl);
			log(m);
			result = false;
		}

		return result;
	}

	/**
	 * Gets the remote (new) manifest file from a network.
	 */
	public boolean getRemoteManifestFromNetwork() {

		boolean result = true;

		// A network source uses the same JEX-INF/JEX-MANIFEST.MF layout under a directory path.
		File manifestDirFile = new File(updateUrl, "JEX-INF");
		File manifestFile = new File(manifestDirFile, "JEX-MANIFEST.MF");

		//get the "new" manifest file
		remoteManifestFile = new File(updatedManifestFile.getParent(), "new.mf");

		try {
			FileSystem.copyFile(manifestFile, remoteManifestFile);
		}
		catch (Exception m) {
			setError(getLocalizedString("BadNewManifest")  + " " + manifestFile.getPath());
			log(m);
			result = false;
		}

		return result;
	}

	/**
	 * Compares the local and remote versions of the manifest files.
	 */
	public boolean compareFiles() {
		boolean result;

		result = true;

		totalNewFiles = 0;
		// The lists are recreated on each call, so comparing again starts from empty lists.
		filesToUpdate = new Vector();
		newJarFiles = new Vector();

		// See if there's anything to download, and if so, how much
		try {
			updatedManifest = new JarManifest(updatedManifestFile);
			remoteManifest = new JarManifest(remoteManifestFile);

			if (remoteManifest.getItems().elements().hasMoreElements()) {
				// See which files need to be updated
				totalNewFiles = countNewFiles();
			}
		}
		catch (Exception m) {
			setError(getLocalizedString("UnknownError"));
			log(m);
			result = false;
		}

		// The count is stored even on failure, when it stays 0.
		getPropertyList().setProperty("totalNewFiles", totalNewFiles);

		if (result) {
			if (totalNewFiles > 0) {
				clearStatusBars();
			}
			else {
				// Don't need manifest files if there's nothing to download
				cleanUpManifestFiles();
				removeUpdateDir();
			}
		}

		return result;
	}

	/**
	 * Downloads the file on the new manifest, updates the local manifest so
	 * that it matches the newly downloaded files.
	 */
	public boolean downloadFiles() {
		boolean result = true;

		if (totalNewFiles > 0) {

			try {
				// Get the files we need to update
				result = getFiles();

				//write the local manifest file
				try {
					FileOutputStream ufos;
					// This is written even when getFiles stopped partway. Entries already
					// downloaded and verified stay recorded, so a later run compares against them
					// and skips those files.
					ufos = new FileOutputStream(updatedManifestFile);
					updatedManifest.write(ufos);
					ufos.close();
				}
				catch (Exception e) {
					result = false;
					setError(getLocalizedString("BadLocalManifest") + " " + updatedManifestFile.getPath());
				}
			}
			catch (Exception m) {
				setError(getLocalizedString("UnknownError"));
				log(m);
				result = false;
			}

			// The remote manifest is removed whether or not the download succeeded.
			cleanUpManifestFiles();

			if (result) {
				clearStatusBars();
			}
		}

		return result;
	}

	/**
	 * Removes the remote version of the manifest.
	 */
	public void cleanUpManifestFiles() {
		if (remoteManifestFile != null) {
			remoteManifestFile.delete();
			remoteManifestFile = null;
		}
	}

	/**
	 * Copies the updated files over the original files.
	 */
	public boolean copyUpdatedFilesToProgramDir() {
		AutoProgressBar copyProgressBar;

		// Copying only happens after a complete, successful download of at least one file.
		if (fullUpdateOk && totalNewFiles > 0) {

			setStatusAndLog(getLocalizedString("CopyingFiles"));

			copyProgressBar = new AutoProgressBar(summaryProgressBar);
			copyProgressBar.start();

			try {
				// The update directory also holds the rewritten manifest under the same relative
				// path as the program's own, so both are copied together.
				FileSystem.copyDirectory(updateDir, programDir);
			}
			catch (Exception e) {
				fullUpdateOk = false;
				setError("DiskFull");
			}

			if (fullUpdateOk) {
				// Get rid of the updates directory
				removeUpdateDir();

				// Now update the menus, if any
				updateMenus();
			}

			copyProgressBar.stop();
		}

		getPropertyList().setBooleanProperty("fullUpdateOk", fullUpdateOk);
		if (fullUpdateOk && totalNewFiles > 0) {
			clearStatusBars();
		}

		return fullUpdateOk;
	}

	/**
	 * After the update, launches the new program.
	 */
	public void finishUpdate() {
		// With no program class, the updater runs on demand. It stays open and reports the result
		// instead of launching anything.
		if (programClass != null) {
			if (fullUpdateOk) {
				log("Program updated");
			}
			else {
				String message = getLocalizedString("UnableToUpdate");

				setAction(message);
				
				if (!errorReported) {
					setError(message);
				}
			}
			// The window is hidden and the updater exits whether or not the launch succeeds.
			try {
				parent.setVisible(false);
				startProgram();
				log("Program launched");
			}
			catch (Exception e) {
				parent.setVisible(false);
				log(e);
				fullUpdateOk = false;
				setError(getLocalizedString("UnableToStartProgram"));
				setStatusAndLog(getLocalizedString("UnableToStartProgram"));
			}
			exit();
		}
		else {
			if (fullUpdateOk) {
				setAction(getLocalizedString("Done"));
				if (totalNewFiles > 0) {
					log(getLocalizedString("UpdateComplete"));
					setSummaryStatus(" ");
					setFileStatus(getLocalizedString("UpdateComplete"));
				}
				else {
					setStatusAndLog(getLocalizedString("NoNewFiles"));
				}
			} 
			else {
				String message;
				log("Unable to update");
				message = getLocalizedString("UnableToUpdate");
				setAction(message);
				
				if (!errorReported) {
					setError(message);
				}
			}
		}
		
	}
	
	public Vector getFilesToUpdateList() {
		return filesToUpdate;
	}

	/**
	 * Removes the directory where new files are downloaded before they
	 * are all finished downloading and ready to be copied over the original
	 * files.
	 */
	private final void removeUpdateDir() {

		File dir;

		dir = new File(updateDir);
		FileSystem.removeDirectory(dir);
		log("temporary update directory removed");

	}

	/**
	 * Counts the files in the remote manifest that are new or changed.
	 */
	private final int countNewFiles() {

		int newFilesCount;
		Enumeration e;
		Properties entry;
		int entryCount;

		newFilesCount = 0;

		e = remoteManifest.getItems().elements();
		if (e.hasMoreElements()) {
			int i;
			String compare;
			String of;
			String summaryProgressBarMessage;

			setStatusAndLog(getLocalizedString("ComparingFiles"));
			compare = getLocalizedString("Comparing");
			of = getLocalizedString("Of");
			i = 0;
			entryCount = remoteManifest.getItems().size();
			//total number of file comparison
			summaryProgressBar.setMaximum(entryCount);

			// Setup progress bar display
			summaryProgressCount = 0;
			summaryProgressCountUpdates = true;

			while (e.hasMoreElements()) {
				entry = (Properties)e.nextElement();

				// Count the new files
				if (isNewFile(entry)) {
					//total number of newer files
					newFilesCount++;
				}

				//update the progress bar while we wait
				i++;
				summaryProgressCount = i;
				// For example, this shows "Comparing 3 of 12".
				summaryProgressBarMessage = compare + ' ' + String.valueOf(i) + ' ' + of + ' ' + entryCount;
				displaySummaryProgress(summaryProgressBarMessage);

				TimeSharer.yield();
			}

			summaryProgressCountUpdates = false;

			if (newFilesCount > 0) {
				String message;

				message = String.valueOf(newFilesCount) + ' ' + getLocalizedString("NewFiles");
				setStatusAndLog(message);
			}
			else {
				//the user is up to date
				fullUpdateOk = true;
				setStatusAndLog(getLocalizedString("NoNewFiles"));
			}

		}

		return newFilesCount;
	}

	/**
	 * Checks whether a remote manifest entry is new or changed, and if so
	 * adds it to the list of files to update.
	 */
	private final boolean isNewFile(Properties remoteProperties) {

		boolean entryIsNew;

		entryIsNew = false;

		if (updatedManifest != null) {

			String remoteName;
			String remoteHash;
			String oldName;
			String oldHash;
			Enumeration localEntries;
			Properties localProperties;
			boolean nameFound;

			remoteName = remoteProperties.getProperty("Name");
			remoteHash = remoteProperties.getProperty("SHA-Digest");

			// Look for the matching entry in our local manifest
			nameFound = false;
			localEntries = updatedManifest.getItems().elements();

			log("looking up " + remoteName + " with hash" + remoteHash);
			// Only the first local entry with a matching name is compared. A changed hash marks
			// the file for download.
			while (localEntries.hasMoreElements() && !nameFound) {
				localProperties = (Properties)localEntries.nextElement();
				oldName = localProperties.getProperty("Name");
				oldHash = localProperties.getProperty("SHA-Digest");
				if (remoteName.equals(oldName)) {
					nameFound = true;

					entryIsNew = !remoteHash.equals(oldHash);

					// Add the changed file to the update list
					if (entryIsNew) {
						filesToUpdate.addElement(remoteProperties);
					}
				}

				TimeSharer.yield();
			}

			// Didn't find the file -- it's a new file
			if (!nameFound) {
				entryIsNew = true;
				filesToUpdate.addElement(remoteProperties);

				// Save jar files so we can update the menus, if any
				if (remoteName.toLowerCase().endsWith(".jar")) {
					newJarFiles.addElement(remoteName);
				}
			}

		}

		return entryIsNew;
	}

	/**
	 * Downloads each file that needs updating.
	 * @return the success of the operation
	 */
	private final boolean getFiles() {

		Enumeration e;
		Properties entry;

		if (totalNewFiles > 0) {
			// Setup progress bar display
			summaryProgressBar.setMaximum(totalNewFiles);
			summaryProgressCount = 0;
			summaryProgressCountUpdates = true;

			e = filesToUpdate.elements();
			fullUpdateOk = true;
			// The first failed file stops the loop. Files after it are not downloaded in this run.
			while (fullUpdateOk && e.hasMoreElements()) {

				// Download this new file
				entry = (Properties)e.nextElement();
				summaryProgressCount++;
				fullUpdateOk = downloadFile(updateUrl, entry, summaryProgressCount, totalNewFiles);

				TimeSharer.yield();
			}

			summaryProgressCountUpdates = false;
		}

		return fullUpdateOk;
	}

	/**
	 * Downloads one file and records it in the updated manifest.
	 */
	private final boolean downloadFile(String baseUrl, Properties entry, int count, int total) {

		boolean result;
		String name;
		URL url;
		File destFile;

		try {
			result = false;
			String of = getLocalizedString("Of");
			String message = getLocalizedString("Updating") + ' ' + String.valueOf(count) + ' ' + of + ' ' + total + ' ' + getLocalizedString("Files") + '.';
			if (count > 0) {
				displaySummaryProgress(message);
			}
			// Setup progress bar display
			fileProgressCount = 0;
			fileProgressCountUpdates = true;

			name = entry.getProperty("Name");
			// Manifest names use "/". The local path uses the platform separator, while the URL
			// below keeps the original Name.
			name = name.replace('/', File.separatorChar);

			destFile = new File(updateDir, name);
			// A manifest Name such as "../lib/a.jar" would otherwise be written outside the update
			// directory. Throwing sends this entry to the catch below, which clears filesUpdatedOk
			// and fails the file.
			if (!isInsideDirectory(new File(updateDir), destFile)) {
				throw new IOException("File name is outside the update directory: " + entry.getProperty("Name"));
			}
			String parent = destFile.getParent();
			if (parent != null) {
				new File(parent).mkdirs();
			}

			if (webUpdate) {
				url = new URL(extendUrl(baseUrl, entry.getProperty("Name")));

				// getFiles passes counts starting at 1, so this message only appears for callers
				// passing 0 or less.
				if (count <= 0) {
					displaySummaryProgress(getLocalizedString("ConnectingTo") + ' ' + url.getHost());
				}

				result = downloadWebFile(url, destFile, name);
			}
			else {
				result = downloadNetworkFile(destFile, name);
			}
			// A file that doesn't match its digest in the new manifest is not recorded or installed
			if (result && !digestMatches(destFile, entry)) {
				// Clearing filesUpdatedOk makes this method return false, which ends the loop in
				// getFiles. fullUpdateOk then stays false, so copyUpdatedFilesToProgramDir copies
				// nothing into the program directory.
				message = getLocalizedString("BadDigest") + ' ' + entry.getProperty("Name");
				setError(message);
				errorLog.write(message);
				filesUpdatedOk = false;
				result = false;
			}
			if (result) {
				updateUpdatedManifest(entry);
			}

			fileProgressCountUpdates = false;

		}
		catch (Exception m) {
			setError(getLocalizedString("UnknownError"));
			log(m);
			filesUpdatedOk = false;
		}

		// Either flag can make this file fail. filesUpdatedOk is not reset to true anywhere in
		// this class after initFields, so one failed file fails every later call.
		return fullUpdateOk && filesUpdatedOk;
	}

	/**
	 * Checks a file against the SHA-Digest (base64 of its SHA-1) of its manifest entry.
	 */
	private static boolean digestMatches(File file, Properties entry) throws Exception {
		// "SHA" is the standard name for SHA-1. Its 20-byte digest encodes to a 28-character
		// base64 string, which must match SHA-Digest exactly.
		MessageDigest sha = MessageDigest.getInstance("SHA");
		try (InputStream in = new DigestInputStream(new FileInputStream(file), sha)) {
			// The file is read to its end only so the digest sees every byte. The bytes themselves
			// are discarded.
			in.transferTo(OutputStream.nullOutputStream());
		}
		return Base64.getEncoder().encodeToString(sha.digest()).equals(entry.getProperty("SHA-Digest"));
	}

	/**
	 * Checks whether a file lies within a directory.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// Both paths are canonicalized first, so "..", "." and symbolic links are resolved before
		// the prefix test. For example, "updates/../../x" resolves outside the directory and
		// fails.
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling with the same prefix from passing. Without it,
		// base "/p/updates" would accept "/p/updates2/a.jar".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Downloads a file from a web server.
	 */
	private final boolean downloadWebFile(URL url, File destFile, String shortName) {

		boolean result;

		try {
			WebFile webFile = new WebFile(errorLog);

			webFile.setWebFileProgress(this);

			// The max download wait is configurable
			int maxMinsToDownloadFile = properties.getIntProperty("maxMinsToDownloadFile");
			// Zero or a negative value leaves WebFile's own wait limit in place.
			if (maxMinsToDownloadFile > 0) {
				// This converts minutes to milliseconds. For example, 5 gives 300000.
				webFile.setMaxWait(maxMinsToDownloadFile * 1000L * 60L); // milliseconds
				log("Max mins to wait for file to download: " + properties.getProperty("maxMinsToDownloadFile"));
			}

			if (proxyAuthenticating()) {
				webFile.setProxyUsername(proxyUsername);
				webFile.setProxyPassword(proxyPassword);
			}
			if (webPageAuthenticating()) {
				webFile.setUsername(webPageUsername);
				webFile.setPassword(webPagePassword);
			}

			webFile.getFile(url.toString(), destFile);
			if (!webFile.isOk()) {
				setWebStatusAndLog(webFile.getStatus());
				fullUpdateOk = false;
			}
		}
		catch (Exception m) {
			setError(getLocalizedString("UnknownError"));
			log(m);
			filesUpdatedOk = false;
		}

		if (fullUpdateOk && filesUpdatedOk) {
			result = true;
		}
		else {
			result = false;
		}

		return result;
	}

	/**
	 * Downloads a file from a local network.
	 */
	private final boolean downloadNetworkFile(File destFile, String shortName) {

		boolean result;
		File sourceFile;

		try {
			sourceFile = new File(updateUrl, shortName);

			FileSystem.copyFile(sourceFile, destFile);
		}
		catch (Exception m) {
			setError(getLocalizedString("UnableToUpdate") + shortName);
			log(m);
			filesUpdatedOk = false;
		}

		if (fullUpdateOk && filesUpdatedOk) {
			result = true;
		}
		else {
			result = false;
		}

		return result;
	}

	/**
	 * Update the contents of the UpdatedManifest to match the new downloaded files.
	 */
	private final void updateUpdatedManifest(Properties entry) {
		// Get the name of the file that just downloaded
		String remoteName = entry.getProperty("Name");

		// Create a new manifest
		JarManifest newManifest = new JarManifest();
		Enumeration e = updatedManifest.getItems().elements();
		Properties localEntry;
		String localName;
		boolean replacedEntry = false;

		// Add remaining entries into the new manifest
		while (e.hasMoreElements()) {
			localEntry = (Properties)e.nextElement();
			localName = localEntry.getProperty("Name");

			// This file was replaced by the newer file
			if (remoteName.equals(localName)) {
				newManifest.addSection(entry);
				replacedEntry = true;
			}
			// Just copy the entry exactly
			else {
				newManifest.addSection(localEntry);
			}

			// Be sure the user interface updates
			TimeSharer.yield();
		}

		// Store the new name into the new manifest
		if (!replacedEntry) {
			newManifest.addSection(entry);
		}

		// Put the new manifest in place
		updatedManifest = newManifest;

	}

	/**
	 * Updates the menus for this JExpress program.
	 */
	private final void updateMenus() {

		String menuList = properties.getProperty("javaMenus", "");
		if (menuList.length() > 0) {

			// Find out what menus we need to update
			Vector menus = new Vector();
			String menu;
			int pos;

			Enumeration e = newJarFiles.elements();
			if (e.hasMoreElements()) {
				setStatusAndLog(getLocalizedString("SettingUpMenus"));

				// The comma-separated list is split into menu names. "a.lnk,b.lnk" gives both
				// names, and a trailing comma adds an empty last name.
				pos = menuList.indexOf(",");
				while (pos != -1) {
					menu = menuList.substring(0, pos);
					menus.addElement(menu);
					if (pos + 1 < menuList.length()) {
						menuList = menuList.substring(pos + 1);
						pos = menuList.indexOf(",");
					}
					else {
						menuList = "";
						pos = -1;
					}
				}
				menus.addElement(menuList);

				// Build the list of jar files to add to the classpath
				String jarFileList = "";
				while (e.hasMoreElements()) {
					String filename = (String)e.nextElement();
					// Put quotes around any filenames with spaces in them
					if (filename.indexOf(Space) != -1) {
						filename = Quote + filename + Quote;
					}
					// Each jar is prefixed with the path separator, so the list appends directly
					// to an existing classpath. On Unix this gives ":lib/a.jar:lib/b.jar".
					jarFileList = jarFileList + File.pathSeparator;
					jarFileList = jarFileList + filename;
				}

				String originalUserClasspath = properties.getProperty("userClasspath", "");
				if (originalUserClasspath.length() > 0) {
					// Remove any double quotes used to indicate spaces in filenames
					if (originalUserClasspath.startsWith(Quote) && originalUserClasspath.endsWith(Quote)) {
						originalUserClasspath = originalUserClasspath.substring(1, originalUserClasspath.lastIndexOf(Quote));
					}

					// Put quotes around classpath entries with blanks in them
					int startPos;
					int endPos;
					String classPiece;
					String fixedClasspath = "";
					String tempClasspath = originalUserClasspath;
					// Pieces containing blanks are quoted. For example, "/my dir:/lib" becomes
					// "\"/my dir\":/lib".
					startPos = 0; // start
					endPos = tempClasspath.indexOf(File.pathSeparator);
					while (endPos != -1) {
						classPiece = tempClasspath.substring(startPos, endPos);
						// Put quotes around directory names with spaces in them
						if (classPiece.indexOf(Space) != -1) {
							classPiece = Quote + classPiece + Quote;
						}
						if (fixedClasspath.length() > 0) {
							fixedClasspath = fixedClasspath + File.pathSeparator;
						}
						fixedClasspath = fixedClasspath + classPiece;
						tempClasspath = tempClasspath.substring(endPos + 1);
						endPos = tempClasspath.indexOf(File.pathSeparator);
					}
					if (fixedClasspath.length() > 0) {
						fixedClasspath = fixedClasspath + File.pathSeparator;
					}
					fixedClasspath = fixedClasspath + tempClasspath;

					String newUserClasspath = fixedClasspath + jarFileList;

					// Save the new user classpath to update.control
					PropertyList saveList = properties; // keep the current list
					properties = new PropertyList();
					loadPropertyList();
					properties.setProperty("userClasspath", newUserClasspath);
					savePropertyList();
					properties = saveList; // restore the current list

					log("updated userClasspath for the auto-updated menus");
				}

				e = menus.elements();
				while (e.hasMoreElements()) {
					menu = (String)e.nextElement();
					log("updating menu: " + menu);
					updateMenu(menu, jarFileList);
				}
			}
		}
	}

	/**
	 * Updates a single menu for this JExpress program.
	 */
	private final void updateMenu(String menu, String jarFileList) {
		// Any platform that is neither Windows nor Mac is treated as Unix.
		if (OS.isWindows()) {
			updateWindowsMenu(menu, jarFileList);
		}
		else if (OS.isMac()) {
			updateMacMenu(menu, jarFileList);
		}
		else {
			updateUnixMenu(menu, jarFileList);
		}
	}

	/**
	 * Updates a Windows menu file.
	 */
	private final void updateWindowsMenu(String menu, String jarFiles) {

		File menuFile;
		FileInputStream fis;
		FileOutputStream fos;

		try {
			menuFile = new File(programDir, menu);
			// A Windows menu is a property file whose "args" entry holds the command line.
			fis = new FileInputStream(menuFile);
			if (fis != null) {
				PropertyList shellProperties = new PropertyList();
				shellProperties.load(fis);
				fis.close();

				String args = shellProperties.getProperty("args", "");
				args = addJarFileList(args, jarFiles);
				shellProperties.setProperty("args", args);

				fos = new FileOutputStream(menuFile);
				shellProperties.save(fos, "Menu for " + menu);
				fos.close();

			}
			else {
				log("unable to load properties from " + menu);
			}
		}
		catch (Exception e) {
			log("unable to update menu " + menu);
			log(e);
		}
	}

	/**
	 * Updates a macintosh menu.
	 */
	private final void updateMacMenu(String menuName, String jarFileList) {

		File menuApp;
		File menuAppContents;
		File infoPlistFile;
		File backupInfoPlistFile;
		FileInputStream fis;
		FileOutputStream fos;
		PrintWriter pw;
		BufferedReader br;
		String infoline;

		// Mac ".command" menus are shell scripts, so they are edited like Unix menus.
		if (menuName.endsWith(".command")) {
			updateUnixMenu(menuName, jarFileList);
		}
		else {
			menuApp = new File(programDir, menuName);
			menuAppContents = new File(menuApp, "Contents");
			infoPlistFile = new File(menuAppContents, "Info.plist");
			backupInfoPlistFile = new File(menuAppContents, "Info.plist.bak");
			try {
				// The original is rewritten from its backup. The backup is deleted only after a
				// complete rewrite, so it remains if this fails.
				FileSystem.copyFile(infoPlistFile, backupInfoPlistFile);
				fis = new FileInputStream(backupInfoPlistFile);
				fos = new FileOutputStream(infoPlistFile);
				pw = new PrintWriter(fos);
				br = new BufferedReader(new InputStreamReader(fis));
				infoline = getLine(br);

				while (infoline != null) {

					// Find the "ClassPath" item
					if (infoline.indexOf("<key>ClassPath</key>") != -1) {
						pw.println(infoline);
						infoline = addJarFiles(br, pw);
					}
					pw.println(infoline);
					infoline = getLine(br);
				} // end of while loop

				pw.close();
				fos.close();
				br.close();
				fis.close();
				backupInfoPlistFile.delete();
			}
			catch (Exception e) {
				log("unable to update menu " + infoPlistFile.getPath());
				log(e);
			}
		}
	}

	/**
	 * Updates a unix menu file.
	 */
	private final void updateUnixMenu(String menuName, String jarFileList) {

		File menuFile;
		File backupMenuFile;
		FileInputStream fis;
		FileOutputStream fos;
		PrintWriter pw;
		BufferedReader br;
		String menuLine;
		UnixOS unixOs;

		try {
			menuFile = new File(programDir, menuName);
			backupMenuFile = new File(programDir, menuName + ".bak");

			FileSystem.copyFile(menuFile, backupMenuFile);
			fis = new FileInputStream(backupMenuFile);
			fos = new FileOutputStream(menuFile);
			pw = new PrintWriter(fos);
			br = new BufferedReader(new InputStreamReader(fis));
			menuLine = getLine(br);

			while (menuLine != null) {

				// Find the "-cp" item
				if (menuLine.indexOf("-cp") != -1) {
					menuLine = addJarFileList(menuLine, jarFileList);
				}

				// Write the line to the new shell script file
				pw.println(menuLine);
				menuLine = getLine(br);

			} // end of while loop

			pw.close();
			fos.close();
			br.close();
			fis.close();

			// Make the menu executable on a Unix system
			unixOs = new UnixOS();
			// This makes the menu read, write and execute for the owner and read-only for everyone
			// else.
			unixOs.chmod("0744", menuFile.getPath());

			backupMenuFile.delete();
		}
		catch (Exception e) {
			log("unable to update menu " + menuName);
			log(e);
		}
	}

	/**
	 * Adds a jar file list to the classpath in a menu command line.
	 */
	private final String addJarFileList(String menu, String jarFiles) {

		String newMenuLine;
		String classpath;
		String otherArguments;
		String[] commandArray;
		boolean gotClasspath;
		int cpBegin;
		int cpEnd;
		int i;

		newMenuLine = menu;

		// Add jar files to the classpath
		classpath = "";
		if (newMenuLine.indexOf(ClasspathSwitch) != -1) {
			otherArguments = "";
			String searchItem = "";
			String mainClass = "";
			try {
				commandArray = Exec.getCommandArray(newMenuLine);
				if (commandArray != null && commandArray.length > 0) {
					searchItem = "-cp";
					i = 0;
					gotClasspath = false;
					// Locate the classpath argument
					while ((i < commandArray.length) && !gotClasspath) {
						if (commandArray[i].equals(searchItem)) {
							gotClasspath = true;
						}
						i++;
					}
					if (gotClasspath && i < commandArray.length) {
						classpath = commandArray[i];
						i++;
						if (i < commandArray.length) {
							mainClass = commandArray[i];
						}
					}
				}
			}
			catch (Exception e) {
				log(e);
			}
			if (classpath.length() > 0) {
				log("classpath " + classpath);
				// Menus that run this updater keep their classpath unchanged.
				if (mainClass.length() > 0 && mainClass.equals("com.valbeza.JExpress.Updater.JUpdate")) {
					log("JExpress Updater menu -- don't modify classpath");
				}
				else {
					// Get the pre-classpath, classpath, and post-classpath string segments
					cpBegin = newMenuLine.indexOf(ClasspathSwitch);
					if (cpBegin != -1) {
						String postCpArgs = newMenuLine.substring(cpBegin);
						int classpathPos = postCpArgs.indexOf(classpath);
						if (classpathPos != -1) { // found it
							cpBegin += classpathPos;
							cpEnd = cpBegin + classpath.length();
							if (cpEnd < newMenuLine.length()) {
								otherArguments = newMenuLine.substring(cpEnd).trim();
								log("other arguments " + otherArguments);
							}

							// Get rid of enclosing double quotes
							if (classpath.startsWith(Quote) && classpath.endsWith(Quote)) {
								classpath = classpath.substring(1, classpath.lastIndexOf(Quote));
							}

							// Update
							classpath = classpath + jarFiles;
							log("classpath " + classpath);

							newMenuLine = newMenuLine.substring(0, cpBegin);
							log("newCommand without classpath " + newMenuLine);
							if (!newMenuLine.endsWith(Space)) {
								newMenuLine = newMenuLine + Space;
							}
							newMenuLine = newMenuLine + classpath;
							log("newCommand with classpath " + newMenuLine);
							if (!newMenuLine.endsWith(Space)) {
								newMenuLine = newMenuLine + Space;
							}
							newMenuLine = newMenuLine + otherArguments;
							log("newCommand in full " + newMenuLine);
						}
					}
				}
			}
			else {
				log("no classpath found in command for menu: " + menu);
			}
		}

		return newMenuLine;
	}

	/**
	 * Adds a list of jar files to the classpath of a macintosh menu.
	 */
	private final String addJarFiles(BufferedReader br, PrintWriter pw) {

		String entry;
		boolean done;
		boolean addThisTime;

		entry = null;
		addThisTime = false;

		done = false;
		while (!done) {
			try {
				entry = br.readLine();
				// Lines are copied until a key or a closing tag. Jar strings are added only if an
				// array was opened and the line that stopped the copy closes it.
				if (entry != null && (entry.indexOf("<key>") < 0 &&
							entry.indexOf("</key>") < 0 &&
							entry.indexOf("</array>") < 0) &&
							entry.indexOf("</dict>") < 0) {
						pw.println(entry);
						if (entry.indexOf("<array>") >= 0) {
							addThisTime = true;
						}
				} else {
					done = true;
				}
			}
			catch (Exception e) {
				done = true;
				entry = null;
				log("Unable to readLine of info.plist");
				log(e);
			}
		} // end of while loop

		if (addThisTime && entry.indexOf("</array>") >= 0) {
			String filename;
			String fullname;
			Enumeration enumeration = newJarFiles.elements();
			while (enumeration.hasMoreElements()) {
				filename = (String)enumeration.nextElement();
				fullname = filename;
				// Relative names are made relative to the folder that holds the application
				// bundle. "./lib/a.jar" and "lib/a.jar" both become "$APP_PACKAGE/../lib/a.jar",
				// and "." becomes "$APP_PACKAGE/..".
				if (fullname.startsWith(".")) {
					if (fullname.length() > 1) {
						if (fullname.startsWith("." + File.separator)) {
							fullname = ("$APP_PACKAGE/.." + fullname.substring(1));
						}
						else {
							fullname = ("$APP_PACKAGE/.." + File.separator + fullname);
						}
					}
					else {
						fullname = "$APP_PACKAGE/..";
					}
				}
				else if (!fullname.startsWith(File.separator)) {
					fullname = "$APP_PACKAGE/.." + File.separator + fullname;
				}
				// Put quotes around any filenames with spaces in them
				if (fullname.indexOf(Space) != -1) {
					fullname = Quote + fullname + Quote;
				}
				pw.println("            <string>" + fullname + "</string>");
			}
		}
		else {
			// Not updating the classpath in entry, since it's seemingly inactive, or invalid syntax
			log("unable to update the classpath: " + entry);
		}

		return entry;
	}

	/**
	 * Reads the next line, or returns null if the reader isn't ready.
	 */
	private final String getLine(BufferedReader br) throws IOException {

		String entry;
		if (br.ready()) {
			entry = br.readLine();
		}
		else {
			entry = null;
		}

		return entry;
	}

	/**
	 * This sets the updater status to ok or on-error.
	 */
	public void setUpdaterStatus(boolean fullUpdateOk) {
		this.fullUpdateOk = fullUpdateOk;
		log("fullUpdateOk " + String.valueOf(this.fullUpdateOk));
	}

	/**
	 * Starts the program.
	 */
	public void startProgram() {

		String mainClassName;

		fullUpdateOk = true; // program always runs, even if update hasn't be done properly
		setAction(getLocalizedString("StartingProgram"));
		mainClassName =	getMainClassName();
		if (mainClassName != null) {
			runProgram(mainClassName);
		}
		else {
			setError("Main Class  null");
			fullUpdateOk = false;
		}

	}

	/**
	 * Runs the program.
	 * 
	 * Uses the JRE to run the software package specified by this updater.
	 */
	void runProgram(String classname) {

		String name;
		String classpath;
		String parameters;
		File workingDirectory;
		boolean useJavaConsole;
		boolean useSwing;

		try {
			name = classname;
			// Arguments with blanks are quoted unless already quoted, and empty arguments are
			// dropped. For example, "my file" becomes "\"my file\"".
			for (int i = 0; i < programArgs.length; i++) {
				String arg = programArgs[i].trim();
				if (arg.indexOf(Space) != -1 && !arg.startsWith(Quote)) {
					arg = Quote + arg + Quote;
				}
				if (arg.length() > 0) {
					name += ' ' + arg;
				}
			}

			classpath = properties.getProperty("userClasspath");
			parameters = properties.getProperty("jvmParameters");
			useJavaConsole = properties.getBooleanProperty("useJavaConsole");
			useSwing = properties.getBooleanProperty("useSwing");
			log("Running: " + Quote + name + Quote + " in directory " + Quote + programDir + Quote + " with classpath of " + Quote + classpath + Quote + " using jvm parameters " + Quote + parameters + Quote);

			updaterPanel.setVisible(false);

			// Clean up temporary files before launching the program
			TempFiles.delete();

			workingDirectory = new File(programDir);
			log("Classname: " + name);
			if (classpath != null) {
				log("Local classpath: " + classpath);
			}
			JRE.execJRE(name, classpath, parameters, workingDirectory, useJavaConsole, useSwing);
		}
		catch (Exception x) {
			log(x);
			log(x.getMessage());
		}
	}

	String getMainClassName() {
		String result = programClass;
		// For example, "com.x.Main.class" becomes "com.x.Main".
		if (result.endsWith(".class")) {
			result = result.substring(0, result.lastIndexOf('.'));
		}
		return result;
	}

	/**
	 * Centers the container using its size to calculate center position.
	 */
	void centerOnScreen(Container container) {

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle containerBounds = container.getBounds();

		// For example, a 600-pixel-wide window on a 1920-pixel screen is placed at x = 660.
		container.setLocation((screenSize.width - containerBounds.width) / 2,
		(screenSize.height - containerBounds.height) / 2);

		container.paintAll(container.getGraphics());

	}

	/**
	 * Clear the status bars.
	 */
	void clearStatusBars() {
		displaySummaryProgress("");
		displayFileProgress("");
	}

	/**
	 * Shows the current action.
	 */
	void setAction(String message) {
		if (action != null) {
			// Longer messages are cut to MaxMessageWidth characters plus "...". With the default
			// of 40, that is 43 characters.
			if (message.length() > MaxMessageWidth) {
				message = message.substring(0, MaxMessageWidth) + "...";
			}
			UiUtilities.update(action, message);
		}
	}

	/**
	 * Shows the summary status.
	 */
	public void setSummaryStatus(String message) {
		if (status != null) {
			if (message.length() > MaxMessageWidth) {
            	message = message.substring(0, MaxMessageWidth) + "...";
			}
			UiUtilities.update(status, message);
		}
	}

	/**
	 * Shows the status of the current file.
	 */
	public void setFileStatus(String message) {
		if (fileStatus != null) {
			if (message.length() > MaxMessageWidth) {
				message = message.substring(0, MaxMessageWidth) + "...";
			}
			UiUtilities.update(fileStatus, message);
		}
	}

	void setStatusAndLog(String message) {
		setSummaryStatus(message);
		log(message);
	}

	void setError(String message) {
		// The detailed message goes only to the update log, while the status labels show generic
		// text. errorReported keeps finishUpdate from replacing it.
		setSummaryStatus(getLocalizedString("UnableToUpdate"));
		setFileStatus(getLocalizedString("SeeErrorsLog"));
		log(message);
		errorReported = true;
	}

	void setWebStatusAndLog(String status) {

		// Set some friendly web status errors
		String message = status;
		String logThis = "";
		boolean logThisToo = false;

		// Order matters. "Unknown host (DNS error)" must be tested before the shorter "Unknown
		// host" prefix, and the 401 and 404 cases before the general "Bad HTTP return code: "
		// branch.
		if (status.startsWith("Ok")) {
			message = getLocalizedString("");
		}
		else if (status.startsWith("Timed out")) {
			message = getLocalizedString("TimedOut");
		}
		else if (status.startsWith("Data incomplete") || status.startsWith("Error receiving data")) {
			message = getLocalizedString("ErrorGettingData");
		}
		else if (status.startsWith("Unknown host (DNS error)")) {
			message = getLocalizedString("DnsError");
		}
		else if (status.startsWith("Unknown host")) {
			message = getLocalizedString("UnknownHost");
		}
		else if (status.startsWith("Unknown local host")) {
			message = getLocalizedString("UnknownLocalHost");
		}
		else if (status.startsWith("Bad HTTP return code: ") && status.indexOf("401") != -1) {
			message = getLocalizedString("NeedAuthorization");
			logThis = getLocalizedString("MissingControlFile");
			logThisToo = true;
		}
		else if (status.startsWith("Bad HTTP return code: ") && status.indexOf("404") != -1) {
			message = getLocalizedString("FileNotFound");
			logThis = getLocalizedString("GetTechSupport");
			logThisToo = true;
		}
		else if (status.startsWith("Unable to create HTTP stream") ||
				status.startsWith("HTTP server not available") ||
		    status.startsWith("Bad HTTP return code: ") ||
				status.startsWith("HTTP header incomplete") ||
				status.startsWith("Got invalid HTTP status: ") ||
				status.startsWith("Bad HTTP header") ||
				status.startsWith("Unable to create socket")) {
			message = getLocalizedString("HttpError") + ' ' + programDir;
		}

		// This path writes only the hint to the error log and does not set errorReported.
		if (logThisToo) {
			setSummaryStatus(getLocalizedString("UnableToUpdate"));
			setFileStatus(message);
			logError(logThis); // Log only this to error log
		}
		else {
			setStatusAndLog(message);
		}

	}

	void displaySummaryProgress(String message) {
		// The bar only moves while a counting pass has the flag set. Otherwise only the text
		// changes.
		if (summaryProgressBar != null && summaryProgressCountUpdates) {
			UiUtilities.update(summaryProgressBar, summaryProgressCount);
		}
		setSummaryStatus(message);
	}

	void displayFileProgress(String message) {
		if (fileProgressBar != null && fileProgressCountUpdates) {
			UiUtilities.update(fileProgressBar, (int)fileProgressCount);
		}
		setFileStatus(message);
	}

	String getLocalizedString(String key) {
		return locale.getString(key);
	}

	public LocaleTranslator getCurrentLocale() {
		return locale;
	}

	public String getLanguage() {
		return locale.getLanguage();
	}

	String extendUrl(String baseUrl, String path) {

		String blanks;
		int blankStart;
		int blankAfter;

		// Ensure that the base url always starts with "http://"
		if (!baseUrl.startsWith("http://")) {
			baseUrl = "http://" + baseUrl;
		}

		// Ensure that the base url always ends with a slash
		if (!baseUrl.endsWith("/")) {
			baseUrl += '/';
		}

		baseUrl += path;

		// Replace any blanks with "%20"
		blankStart = baseUrl.indexOf(' ');
		while (blankStart != -1) {
			blankAfter = blankStart + 1;
			blanks = baseUrl.substring(0, blankStart);
			path = baseUrl.substring(blankAfter);
			baseUrl = blanks + "%20" + path;
			blankStart = baseUrl.indexOf(' ');
		}

		return baseUrl;
	}

	void log(String message) {
		updateLog.write(message);
	}

	void log(Throwable e) {
		updateLog.write(e);
	}

	void log(String message, Throwable e) {
		log(message);
		log(e);
	}

	void logError(String message) {
		updateLog.write(message);
		errorLog.write(message);
	}

	void logError(Throwable e) {
		updateLog.write(e);
		errorLog.write(e);
	}

	void logError(String message, Throwable e) {
		updateLog.write(message);
		updateLog.write(e);
		errorLog.write(message);
		errorLog.write(e);
	}

	public PropertyList getPropertyList() {
		return properties;
	}

	public static String getProperty(String name) {
		return getProperty(name, "");
	}

	public static String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	/**
	 * Loads the update.control property list.
	 */
	private final boolean loadPropertyList() {

		FileInputStream fis;
		boolean result;

		result = true;
		setSummaryStatus(getLocalizedString("LoadProperties"));

		try {
			fis = new FileInputStream(updatePropertiesFilename());
			if (fis != null) {
				properties.load(fis);
				fis.close();
			}
			else {
				result = false;
				log("unable to load properties");
			}
		}
		catch (Exception e) {
			result = false;
			log("unable to load properties");
			log(e);
		}

		return result;
	}

	/**
	 * Saves the properties to update.control.
	 */
	public boolean savePropertyList() {
		boolean result;
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(updatePropertiesFilename());
			properties.save(fos, "JExpress Update Properties");
			fos.close();
			result = true;
		}
		catch (Exception e) {
			log("Unable to save options to " + updatePropertiesFilename());
			log(e);
			result = false;
		}
		return result;
	}

	/**
	 * Constructs the path of the property list file.
	 */
	private final String updatePropertiesFilename() {
		// The name is computed once and cached. tempDirFile must already be set by configTempDir.
		if (updatePropertiesName == null || updatePropertiesName.length() <= 0) {
			updatePropertiesName = new File(tempDirFile, "update.control").getPath();
			log("updatePropertiesName " + updatePropertiesName);
		}
		return updatePropertiesName;
	}

	/**
	 * The web page can have its own user name and password to basic-authorize access.
	 * If not controlling web page access, just leave the user name and password null.
	 */
	boolean webPageAuthenticating() {

		boolean result;

		result = false;
		// Authentication is used only when both name and password are non-empty.
		if (webPageUsername != null && webPageUsername.length() > 0) {
			if (webPagePassword != null && webPagePassword.length() > 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * The proxy server can have its own user name and password to basic-authorize access to the proxy.
	 * If not controlling proxy access, just leave the user name and password null.
	 */
	boolean proxyAuthenticating() {

		boolean result;

		result = false;
		if (proxyUsername != null && proxyUsername.length() > 0) {
			if (proxyPassword != null && proxyPassword.length() > 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Records the name of the file at the url being downloaded.
	 */
	public void setUrl(URL url) {

		filename = url.toString();

		// Strip off leading directory info, if any
		int slashIndex = filename.lastIndexOf("/");
		if (slashIndex >= 0) {
			filename = filename.substring(slashIndex + 1);
		}

	}

	/**
	 * The progress meter fills as the number of bytes of the file increases.
	 */
	public void setBytesReceived(long count) {

		fileProgressCount = count;

		if (totalBytes > 0) {

			// For example, 512 of 2048 bytes gives 25.
			long pct = (long)(((float)count / totalBytes) * 100);
			String message = filename + " (" + String.valueOf((int)pct) + "%, " + "  " + String.valueOf((int)count) + ' ' + getLocalizedString("Of") + ' ' + String.valueOf((int)totalBytes) + ')';
			displayFileProgress(message);

		}
		else {
			displayFileProgress(filename);
		}
	}

	/**
	 * Sets the maximum of the file progress bar.
	 */
	public void setTotalBytes(long count) {

		totalBytes = count;
		if (fileProgressBar != null) {
			fileProgressBar.setMaximum((int)count);
		}

	}

	/**
	 * Fills the file progress bar.
	 */
	public void setDone(boolean done) {
		if (fileProgressBar != null) {
			// This fills the bar to its maximum whatever count was last reported.
			int total = fileProgressBar.getMaximum();
			UiUtilities.update(fileProgressBar, total);
		}
	}

	public boolean getFullUpdateOk() {
		return fullUpdateOk;
	}

	public JPanel getLogoPanel() {
		return logoPanel;
	}

	public void setStatusPanel(JLabel label, JProgressBar progressBar) {
		status = label;
		summaryProgressBar = progressBar;
	}

	public void setFilePanel(JLabel label, JProgressBar progressBar) {
		fileStatus = label;
		fileProgressBar = progressBar;
	}

	public void setActionPanel(JLabel label) {
		action = label;
	}

	public JPanel getUpdaterPanel() {
		return updaterPanel;
	}

	public static JExpressUpdater getUpdater() {
		return updater;
	}

	/**
	 * Sets the initial field values.
	 */
	private final void initFields() {

		debug = false;

		Margin = 20;
		MaxMessageWidth = 40;

		ClasspathSwitch = "-cp";

		fullUpdateOk         = false;

		filesUpdatedOk       = true;
		updatedManifestFile  = null;
		remoteManifestFile   = null;

		summaryProgressBar           = null;
		summaryProgressCountUpdates  = false;
		summaryProgressCount         = 0;
		fileProgressBar              = null;
		fileProgressCountUpdates     = false;
		fileProgressCount            = 0;
		totalNewFiles                = 0;

		updatePropertiesName = null;

		filesToUpdate = null;
		newJarFiles = null;

		webUpdate = true;

		errorReported = false;

	}

	/**
	 * Constructs a new JExpressUpdater.
	 * @param parent     the updater's container, hidden when the program is launched
	 * @param programDir the location of the program to be updated
	 * @param updateSource the web location (a URL) or network location (a local:// URL) for updates
	 * @param programClassName the name of the class with the main() method
	 * @param programArgs the arguments for the main() method
	 */
	public JExpressUpdater(Container parent, String programDir, String updateSource, String programClassName, String[] programArgs) {

		initFields();

		this.parent = parent;

		updater    = this;
		updaterPanel = new JPanel();

		// Store any temporary files in a program-specific data directory
		TempFiles.setDefaultDirectory(new File(System.getProperty("user.dir", "."), "JExpress"));

		Log.setUseTempDirectory(true);
		errorLog = new Log("errors");
		errorLog.setLogging(true);
		updateLog = new Log("jupdate");

		locale = new LocaleTranslator(".resources");

		// Be sure there are no quotes around the program directory name
		this.programDir = UrlEnDecoder.decode(stripDoubleQuotes(programDir)).trim();

		// Be sure there are no quotes around the URL
		this.updateUrl = stripDoubleQuotes(updateSource.trim());

		this.programArgs = programArgs;

		// Strip the path from the update location to get the host name
		this.hostName = this.updateUrl;
		int pos = this.hostName.lastIndexOf("/");
		if (pos != -1) {
			int startPos = this.hostName.indexOf("//");
			int endPos = this.hostName.lastIndexOf("/");
			while (startPos + 1 < endPos && startPos != -1 && endPos > 0) {
				this.hostName = this.hostName.substring(0, endPos);
				startPos = this.hostName.indexOf("//");
				endPos = this.hostName.lastIndexOf("/");
			}
		}

		// A local:// prefix means a network update
		String prefix = "local://";
		pos = this.updateUrl.indexOf(prefix);
		if (pos != -1) {
			webUpdate = false;
			this.updateUrl = this.updateUrl.substring(pos + prefix.length()).replace('/', File.separatorChar).replace('|', ':');
			pos = this.hostName.indexOf("://");
			if (pos != -1) {
				this.hostName = this.hostName.substring(0, pos);
			}
		}

		if (programClassName != null) {
			this.programClass = stripDoubleQuotes(programClassName.trim());
		}

		// If the program directory is rejected, no properties, panel or wizard are created.
		if (configTempDir()) {
			getUpdaterProperties();
		}
	}

}
