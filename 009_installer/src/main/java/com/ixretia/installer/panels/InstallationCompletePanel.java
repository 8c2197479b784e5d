/*
 * Final installer wizard step: it reads the outcome text that the progress step stored as
 * install.result in the shared settings object and shows it in a read-only text area. preinit
 * disables Back, so the finished installation cannot be stepped back into.
 */
package com.ixretia.installer.panels;

import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Last wizard step: shows the outcome the progress step stored as install.result.
 */
public class InstallationCompletePanel extends AbstractPanel {
    /**
     * Read-only; its background is matched to the panel in the constructor.
     */
    private final JTextArea result = new JTextArea();

    public InstallationCompletePanel(Wizard parent) {
        super(parent);
        ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
        setLayout(new BorderLayout());
        setBackground(parent.getColor("CLR_Content.Background"));
        add(new JLabel(bundle.getString("LBL_InstallationCompletePanel")), BorderLayout.NORTH);
        result.setEditable(false);
        result.setBackground(getBackground());
        add(result, BorderLayout.CENTER);
    }

    public String getResult() {
        // Reads the live settings object on each call, so it sees a value stored after this panel
        // was built.
        return ((Ifwk) getParentWizard().getSettingsObject()).getProperty("install.result");
    }

    /**
     * Runs before the step is shown and copies the stored result into the text area each time.
     */
    public void preinit() {
        getParentWizard().setBackEnabled(false);
        result.setText(getResult());
    }
}
