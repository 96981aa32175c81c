package com.fendalia.util.propertyeditor;

import com.fendalia.util.ProgramInformationInterface;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.ViewHTMLPanelHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides the program settings dialog.
 */
public class CfgSettingsDialog {

  /**
   * The program information object.
   */
  private final ProgramInformationInterface progInfo;
  /**
   * null or the property inspector for the dialog
   */
  private CfgPropertyInspector cfgPropertyInspector = null;


  /**
   * Constructor
   *
   * @param progInfo the program information object.
   */
  public CfgSettingsDialog(ProgramInformationInterface progInfo) {
    this.progInfo = progInfo;
  }

  /**
   * Creates a settings dialog.
   */
  public void createSettingsDialog() {
    // Each call builds a new inspector and replaces any previous one.
    cfgPropertyInspector = new CfgPropertyInspector(progInfo.getProgramCfgProperties());
    cfgPropertyInspector.addHelpActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evtObj) {
        // The field is read at click time, not captured, so the handler sees a later clear or
        // re-create. After clearCfgPropertyInspector the help button does nothing.
        if (cfgPropertyInspector != null) {
          // create and show "program settings manual" dialog
          showSettingsManualDialog(cfgPropertyInspector, cfgPropertyInspector.getCurrentTabName());
        }
      }
    });
  }

  /**
   * Gets the property inspector.
   *
   * @return the property inspector
   */
  public CfgPropertyInspector getCfgPropertyInspector() {
    return (cfgPropertyInspector);
  }

  /**
   * Sets the property inspector to null.
   */
  public void clearCfgPropertyInspector() {
    // The next show call builds a fresh inspector through setupSettingsDialog.
    cfgPropertyInspector = null;
  }

  /**
   * Gets the reference to the program information object.
   *
   * @return the program information object.
   */
  public ProgramInformationInterface getProgramInformation() {
    return (progInfo);
  }

  /**
   * Sets up the settings dialog.
   */
  public void setupSettingsDialog() {
    // Creation is lazy and happens once, until the inspector is cleared.
    if (cfgPropertyInspector == null) {
      createSettingsDialog();
    }
  }

  /**
   * Shows the "program settings" dialog box.
   *
   * @param tabNameStr the name of the property group tab panel to
   *                   display, or null for the default tab panel.
   */
  public final void showSettingsDialog(String tabNameStr) {
    showSettingsDialog(tabNameStr, false);
  }
  /**
   * Shows the "program settings" dialog box.
   *
   * @param waitFlag true to wait for dialog to be closed before
   *                 returning; false to return immediately.
   */
  public void showSettingsDialog(boolean waitFlag) {
    showSettingsDialog(null, waitFlag);
  }

  /**
   * Shows the "program settings" dialog box.
   */
  public void showSettingsDialog() {
    showSettingsDialog(null, false);
  }

  /**
   * Shows the "program settings" dialog box.
   *
   * @param tabNameStr the name of the property group tab panel to
   *                   display, or null for the default tab panel.
   * @param waitFlag true to wait for dialog to be closed before
   *                 returning; false to return immediately.
   */
  public final void showSettingsDialog(String tabNameStr, boolean waitFlag)
  {
    // This guarantees the inspector is non-null for the calls below.
    setupSettingsDialog();  //if not done yet
    if (tabNameStr != null)  //if selected tab name provided
    {  //set the selected tab name
      // The tab is selected before the dialog is shown, so it opens on that tab.
      cfgPropertyInspector.setSelectedTabName(tabNameStr);
    }
    // The same group name is passed for both of the following string arguments.
    final String settingsNameStr = progInfo.getSettingsConfigGroupName();
    cfgPropertyInspector.showDialog(progInfo.getProgramFrameObj(),
        settingsNameStr, settingsNameStr, false, waitFlag);
  }

  /**
   * Shows the HTML help document for the configuration settings.
   *
   * @param parentComponent the parent component for the help dialog.
   * @param tabStr the name of the tab to display, if applicable.
   * @see ViewHTMLPanelHandler#showFileDialog(String, String, java.awt.Component, String)ViewHTMLPanelHandler.showFileDialog()
   */
  public void showSettingsManualDialog(Component parentComponent, String tabStr) {
    ViewHTMLPanelHandler viewHTMLPanelHandler = progInfo.getViewHTMLPanelHandler();
    // The help dialog is skipped without notice when the handler, manual file name or title is
    // unavailable.
    if (viewHTMLPanelHandler == null) {
      return;
    }

    String settingsManualFilename = progInfo.getSettingsManualFilename();
    if (settingsManualFilename == null) {
      return;
    }

    String settingsManualTitleString = progInfo.getSettingsManualTitleString();
    if (settingsManualTitleString == null) {
      return;
    }

    // Spaces are stripped from the tab name with stripChar before it is passed; a null tab name
    // stays null.
    viewHTMLPanelHandler.showFileDialog(settingsManualFilename,
        settingsManualTitleString, parentComponent,
        tabStr != null ? UtilFns.stripChar(tabStr, ' ') : null);
  }
}
