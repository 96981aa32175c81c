package com.fendalia.util;

import com.fendalia.util.gui.ViewHTMLPanelHandler;

import java.awt.Component;

/**
 * What the settings dialog needs to know of the program it belongs to.
 */
public interface ProgramInformationInterface {
    CfgProperties getProgramCfgProperties();

    String getSettingsConfigGroupName();

    Component getProgramFrameObj();

    ViewHTMLPanelHandler getViewHTMLPanelHandler();

    String getSettingsManualFilename();

    String getSettingsManualTitleString();
}
