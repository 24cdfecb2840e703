/*
 * Builds the update wizard. The constructor sets localized button labels and may show an
 * evaluation warning. It then adds panels in a fixed order: custom panels for CustomBeforeUpdate;
 * the file-list, compare, download and update panels, each followed by custom panels from its
 * matching property; and finally the final panel. Custom panels are created by reflection and
 * receive the shared property list and error log. Cancel and finish both end the run through
 * updater.exit().
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Builds the initial wizard architecture for the update process.
 */
public class UpdateWizard extends Wizard implements UpdatePropertyNames, JExpressConstants {

  /**
   * The constructor joins these fragments into four dialog lines: 1+2, 3+4, 5 and 6.
   */
  final String TrialCopy1 = "This updater is for in-house evaluation";
  final String TrialCopy2 = " only.";
  final String TrialCopy3 = "Distribution ";
  final String TrialCopy4 = "violates the JExpress license.   ";
  final String TrialCopy5 = " ";
  final String TrialCopy6 = "Did you create this updater package?      ";

  /**
   * Supplies the panel the wizard is drawn in, the property list and exit(). getPropertyList()
   * depends on it, so it must be set before any property lookup.
   */
  JExpressUpdater updater;
  Log errorLog; // log file used to record any error messages we encounter

  @Override
  public String getButtonsPosition() {
    String position = super.getButtonsPosition();
    PropertyList properties = getPropertyList();
    position = properties.getProperty(UpdateButtonsPosition, position);
    return position;
  }

  /**
   * Returns true only when the CustomBeforeUpdate value starts with the installer's custom class
   * name. An unset property yields "" and therefore false.
   */
  private final boolean trialCopy() {
    PropertyList properties = getPropertyList();
    String customBeforeUpdate = properties.getProperty(CustomBeforeUpdate, "");
    return customBeforeUpdate.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass");
  }

  @Override
  public void cancel() {
    Object[] text = new Object[] {
            CustomUpdater.getLocalizedString("IncompleteUpdate"),
            CustomUpdater.getLocalizedString("WantToStopUpdate") };
    boolean status = UiUtilities.ask(text, CustomUpdater.getLocalizedString("Warning"),
            CustomUpdater.getLocalizedString("Yes"),
            CustomUpdater.getLocalizedString("No"));
    // Only a Yes answer logs, cancels and exits. No leaves the wizard on its current panel.
    if (status) {
      CustomUpdater.logError("user canceled");
      super.cancel();
      updater.exit();
    }
  }

  @Override
  public void finish() {
    updater.exit();
  }

  /**
   * Reads the property through JExpressUpdater.getProperty and adds one panel per token, in the
   * order listed. For example, "a.B.class c.D" adds panels for a.B and then c.D. An unset property
   * yields "" and adds nothing.
   */
  void addCustomWizardPanel(Log errorLog, String propertyName) {
    String customUpdaterData = JExpressUpdater.getProperty(propertyName, "");
    StringTokenizer tokenizer = new StringTokenizer(customUpdaterData);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (token.length() <= 0) {
        continue;
      }

      // Accept a token with or without a .class extension
      if (token.endsWith(".class")) {
        token = token.substring(0, token.length() - ".class".length());
      }

      // Skip the installer's own custom class
      if (!token.equalsIgnoreCase("com.valbeza.JExpress.Installer.JExpressCustomClass")) {
        addCustomClassPanel(errorLog, token);
      }
    }
  }

  /**
   * Uses whichever public constructor comes first in getConstructors() and calls it with
   * (PropertyList, Log). Each failure is logged rather than thrown, so one bad class does not stop
   * the rest of the wizard from being built.
   */
  void addCustomClassPanel(Log errorLog, String customClassName) {
    try {
      CustomUpdater.log("Adding custom class " + customClassName);
      Class customClass = Class.forName(customClassName);
      try {
        Constructor constructor;
        Constructor[] constructors;
        constructors = customClass.getConstructors();
        if (constructors.length > 0) {
          constructor = constructors[0];
          Object[] parameters;
          Object panel;
          parameters = new Object[2];
          parameters[0] = getPropertyList();
          parameters[1] = errorLog;
          try {
            panel = constructor.newInstance(parameters);
            addPanel((WizardPanel) panel);
          } catch (InvocationTargetException ItEx) {
            CustomUpdater.logError("Exception in custom class \"" + customClassName + '"');
            CustomUpdater.logError(ItEx.getTargetException());
          }
        } else {
          CustomUpdater.logError("No constructor found for custom class \"" + customClassName + '"');
        }
      } catch (Exception InstantiationOrAccessEx) {
        CustomUpdater.logError("Could not instantiate custom class \"" + customClassName + '"', InstantiationOrAccessEx);
      }
    } catch (Exception ClassNotFoundEx) {
      CustomUpdater.logError("Could not load custom class \"" + customClassName + '"', ClassNotFoundEx);
    }
  }

  PropertyList getPropertyList() {
    return updater.getPropertyList();
  }

  /**
   * Construct the wizard instance.
   */
  UpdateWizard(JExpressUpdater ju, Log errorLog) {
    // The wizard draws into the updater's own panel.
    super(ju.getUpdaterPanel());

    updater = ju;
    this.errorLog = errorLog;
    this.createPanel();
    // Update button labels in case we're using different languages
    setDefaultPreviousButtonLabel(CustomUpdater.getLocalizedString("BackButton"));
    setDefaultNextButtonLabel(CustomUpdater.getLocalizedString("NextButton"));
    setDefaultCancelButtonLabel(CustomUpdater.getLocalizedString("CancelButton"));
    setDefaultFinishedButtonLabel(CustomUpdater.getLocalizedString("FinishedButton"));

    if (trialCopy()) {
      Object[] shortMessage = new Object[4];
      shortMessage[0] = TrialCopy1 + TrialCopy2;
      shortMessage[1] = TrialCopy3 + TrialCopy4;
      shortMessage[2] = TrialCopy5;
      shortMessage[3] = TrialCopy6;
      // Only an explicit No exits. Yes, or closing the dialog (CLOSED_OPTION is not NO_OPTION),
      // continues building the wizard.
      if (JOptionPane.showConfirmDialog(updater.getUpdaterPanel(), shortMessage, "Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
        UiUtilities.note("This updater may only be used for in-house evaluation.");
        updater.exit();
      }
    }

    // Give the custom classes a chance to get their stuff done
    // before we start panning for filenames.
    addCustomWizardPanel(errorLog, CustomBeforeUpdate);

    // Go get the filenames to update...
    addPanel(new GetFileListPanel(getPropertyList(), errorLog));
    // Each custom hook is added right after its built-in panel, so the panel order follows the
    // update steps.
    addCustomWizardPanel(errorLog, CustomAfterGetFileList);

    // ... compare filenames to what is already installed...
    addPanel(new CompareFilesPanel(getPropertyList(), errorLog));
    addCustomWizardPanel(errorLog, CustomAfterFilesCompared);

    // ... download any required files...
    addPanel(new DownloadFilesPanel(getPropertyList(), errorLog));
    addCustomWizardPanel(errorLog, CustomAfterFilesDownloaded);

    // ... Unzip, backup and install
    addPanel(new UpdateFilesPanel(getPropertyList(), errorLog));
    // Custom panels for CustomAfterUpdate come before the final panel, so they still run before
    // the goodbye screen.
    addCustomWizardPanel(errorLog, CustomAfterUpdate);

    // ... and, finally, give the user a goodbye!
    addPanel(new FinalPanel(getPropertyList(), errorLog));
  }

} // UpdateWizard
