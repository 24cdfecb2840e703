package com.valbeza.JExpress.Installer;

/**
 * Names of the installer's properties; the updater uses none of them.
 */
public interface InstallPropertyNames {
}
