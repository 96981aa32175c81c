package com.fendalia.util.gui;

import javax.swing.JComponent;

/**
 * Focus helpers for components that should not take the keyboard focus.
 */
public class FocusUtils {
    public static void setComponentFocusDisabled(JComponent component) {
        component.setFocusable(false);
        component.setRequestFocusEnabled(false);
    }
}
