package com.ixretia.installer.panels;

import com.ixretia.wizard.Wizard;

/**
 * Wizard step of the default options: install the documentation (option.docs) and the examples
 * (option.samples).
 */
public class DefaultOptionsPanel extends OptionsPanel {
    public DefaultOptionsPanel(Wizard parent) {
        super(parent, "LBL_DefaultOptionsPanel",
                new String[] {"option.docs", "option.samples"},
                new String[] {"LBL_DefaultOptionsPanel.Docs", "LBL_DefaultOptionsPanel.Samples"},
                new boolean[] {true, true});
    }
}
