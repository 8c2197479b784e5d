package com.ixretia.installer.panels;

import com.ixretia.wizard.Wizard;

/**
 * Wizard step shown on Windows only: create Start menu shortcuts (win.shortcuts) and install the
 * server as a Windows service (win.service).
 */
public class WinConfigPanel extends OptionsPanel {
    public WinConfigPanel(Wizard parent) {
        super(parent, "LBL_WinConfigPanel",
                new String[] {"win.shortcuts", "win.service"},
                new String[] {"LBL_WinConfigPanel.Shortcuts", "LBL_WinConfigPanel.Service"},
                new boolean[] {true, false});
    }
}
