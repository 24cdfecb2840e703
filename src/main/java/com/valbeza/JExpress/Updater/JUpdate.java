/*
 * Entry point and frame for the updater. main reads the program directory, the update URL, an
 * optional program class or -browser flag, and any further arguments. The constructor stores these
 * and schedules run on the Swing event thread, which builds the window around the updater's panel,
 * shows it and starts the updater. Closing the window asks before deleting temp files and
 * quitting. exit() cleans up and ends the JVM only when there is no program class or the full
 * update did not succeed.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.TempFiles;
import com.valbeza.ui.UiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The JExpressUpdater window; determines which version of an<br>
 * application has been installed & downloads and installs updates<br>
 * if newer versions are available.<p>
 *
 */
public class JUpdate extends JFrame implements JExpressConstants, Runnable
{
	static final boolean debug = false;
	static final String BrowserArgument = "-browser";
	static boolean startedWithBrowser = false;

	String programDir;
	String updateDir;
	String updateUrl;
	String hostName;
	String filename;
	String programClass;
	String programArgs[];

	JExpressUpdater updater;

	public void run() {
		this.setTitle("JExpress Updater");
		// Closing is routed through JExpressUpdaterWindow so the user is asked before the update
		// is cancelled.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		Container con = getContentPane();
		con.setLayout(new BorderLayout());

		updater = new JExpressUpdater(this,programDir,updateUrl,programClass,programArgs);
		con.add(updater.getUpdaterPanel(),BorderLayout.CENTER);

		pack();
		setResizable(false);
		UiUtilities.centerOnScreen(this);
		this.show();

		addWindowListener(new JExpressUpdaterWindow(this));

		updater.start();
	}

	void JExpressUpdater_WindowClosing(WindowEvent event) {
		if (UiUtilities.ask("Cancel update?")) {
			TempFiles.delete();
			setVisible(false);
			System.exit(0);
		}
	}

	void exit() {
		// Cleanup the temp files if they didn't finish downloading...
		TempFiles.delete();

		setVisible(false);
		// When a program class is set and the update succeeded, the window is only hidden and the
		// JVM keeps running.
		if (programClass == null || ! updater.getFullUpdateOk()) {
			System.exit(0);
		}
	}

	void centerOnScreen(Container con) {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle bounds = con.getBounds();
		// Centres the window by halving the leftover space: a 400x300 window on a 1024x768 screen
		// lands at (312,234).
		con.setLocation((size.width-bounds.width)/2,(size.height-bounds.height)/2);
		con.paintAll(con.getGraphics());
	}

	public static void main(String[] args) {
		String programDir = null;
		String updateUrl = null;
		String programClass = null;
		String programArgs[] = null;

		int i = 0;
		if (args.length > i) {
			programDir = args[i];
			log("Program dir "+programDir);
			i++;
		}
		if (args.length > i) {
			updateUrl = args[i];
			log("Update URL "+updateUrl);
			i++;
		}
		if (args.length > i) {
			if (args[i].equalsIgnoreCase(BrowserArgument)) {
				startedWithBrowser = true;
				log("Started with browser");
			}
			else {
				programClass = args[i];
				log("Program class "+programClass);
			}
			i++;
			if (args.length > i) {
				// Store the rest of the command line arguments to pass along to the new class
				programArgs = new String[args.length-i];
				int j = 0;
				for (int argi=i; argi < args.length; argi++) {
					if (args[argi] != null) {
						args[argi] = args[argi].trim();

						if (args[argi].equalsIgnoreCase(BrowserArgument)) {
							startedWithBrowser = true;
							log("Started with browser");
						}
						else if (args[argi].length() > 0) {
							if (args[argi].indexOf(" ") == -1) {
								programArgs[j++] = args[argi];
							}
							else {
								programArgs[j++] = '"'+args[argi]+'"';
							}
							log("Arg["+String.valueOf(argi)+"] \""+args[argi]+'"');
						}
					}
				}
				programArgs = java.util.Arrays.copyOf(programArgs, j);
			}
			else {
				// No further arguments; pass a single empty one
				programArgs = new String[1];
				// Reached with exactly three arguments; with two or fewer, programArgs stays null
				// instead.
				programArgs[0] = "";
			}
		}

		if (programDir != null && updateUrl != null) {
			new JUpdate(programDir,updateUrl,programClass,programArgs);
		}
		else {
			UiUtilities.note("usage: jre -cp <classpath> JExpressUpdater <dirToUpdate> <urlToUpdateFrom>");
			System.exit(0);
		}
	}

	/**
	 * Discards its argument, so the log calls in main write nothing.
	 */
	private final static void log(String s) {
	}

	public JUpdate(String programDir, String updateUrl, String programClass, String[] programArgs) {
		this.programDir = programDir;
		this.updateUrl = updateUrl;
		this.programClass = programClass;
		this.programArgs = programArgs;

		// The frame is built later on the event thread, so the constructor returns before any
		// window exists.
		SwingUtilities.invokeLater(this);
	}

// JExpressUpdaterWindow

	static class JExpressUpdaterWindow extends WindowAdapter
	{
		final JUpdate owner;

		public void windowClosing(WindowEvent event) {
			if (event.getSource() == owner)
				owner.JExpressUpdater_WindowClosing(event);
		}

		JExpressUpdaterWindow(JUpdate owner) {
			this.owner = owner;
		}
	}
}
