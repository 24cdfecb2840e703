/*
 * Constructing this class creates one instance each of the updater frame, CustomUpdater,
 * WindowsOS, Exec, the custom class, and the backup and restore panels.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.JExpress.Installer.JExpressCustomClass;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.util.PropertyList;

/**
 * Creates an instance of each class used with fully integrated programs.
 */
public class JExpressUpdaterFull {

	public JExpressUpdaterFull() {
		new JUpdate(null,null,null,null);

		new CustomUpdater();

		new WindowsOS();
		new Exec();
		new JExpressCustomClass();
		new BackupProperties(new PropertyList(),new Log(""));
		new RestoreProperties(new PropertyList(),new Log(""));
	}
}
