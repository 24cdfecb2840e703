/*
 * Holds the string keys that the updater reads from its property list, plus the names of its
 * built-in wizard panels. Any class that implements this interface inherits the constants and can
 * use them unqualified, as UpdateWizard does when it looks up properties.
 */
package com.valbeza.JExpress.Updater;

/**
 * Names of the properties and panels used by the updater.
 */
public interface UpdatePropertyNames {

  /**
   * Only the key names are defined here; the credential values are held in the property list under
   * these keys.
   */
  public static final String UpdateUserName = "userName";
  public static final String UpdatePassword = "password";
  public static final String ProxyUserName = "proxyUserName";
  public static final String ProxyPassword = "proxyPassword";
  public static final String HostName = "hostName";
  public static final String UpdateUrl = "updateUrl";
  public static final String UpdateDir = "updateDir";
  public static final String ProgramDir = "programDir";
  public static final String ProgramClass = "programClass";
  public static final String TotalNewFiles = "totalNewFiles";
  public static final String OldManifestFilename = "oldManifestFilename";
  public static final String NewManifestFilename = "newManifestFilename";
  public static final String FullUpdateOk = "fullUpdateOk";
  public static final String MaxMinsToDownloadFile = "maxMinsToDownloadFile";
  public static final String UpdateImageFilename = "updateImageFilename";
  public static final String UpdateImagePosition = "updateImagePosition";
  /**
   * UpdateWizard.getButtonsPosition reads this key and falls back to the Wizard default when it is
   * unset.
   */
  public static final String UpdateButtonsPosition = "updateButtonsPosition";
  public static final String JavaMenus = "javaMenus";
  public static final String ErrorInPanel = "errorInPanel";
  public static final String JvmParameters = "jvmParameters";
  public static final String UserClasspath = "userClasspath";
  public static final String UseJavaConsole = "useJavaConsole";
  public static final String UseSwing = "useSwing";
  /**
   * UpdateWizard reads each of these five keys as a whitespace-separated list of class names and
   * adds one custom panel per name at the matching step of the update.
   */
  public static final String CustomBeforeUpdate = "customBeforeUpdate";
  public static final String CustomAfterGetFileList = "customAfterGetFileList";
  public static final String CustomAfterFilesCompared = "customAfterFilesCompared";
  public static final String CustomAfterFilesDownloaded = "customAfterFilesDownloaded";
  public static final String CustomAfterUpdate = "customAfterUpdate";

  // Panel names
  public static final String GetFileListPanelName = "GetFileListPanel";
  /**
   * These names match the simple names of the built-in panel classes that UpdateWizard adds, in
   * the same order as listed here.
   */
  public static final String CompareFilesPanelName = "CompareFilesPanel";
  public static final String DownloadFilesPanelName = "DownloadFilesPanel";
  public static final String UpdateFilesPanelName = "UpdateFilesPanel";
  public static final String FinalPanelName = "FinalPanel";

} // UpdatePropertyNames
