/*
 * Wizard step with two mutually exclusive radio buttons, server and client, with server
 * preselected. When the wizard moves on, next writes "server" or "client" to install.type in the
 * shared settings object; if that write fails, an error message is shown and stay keeps the wizard
 * on this step.
 */
package com.ixretia.installer.panels;

import com.ixretia.ifwk.IfwkException;
import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Wizard step choosing the installation type ("server": server and tools; "client": client
 * libraries only), stored as install.type.
 */
public class InstallationTypePanel extends AbstractPanel {
    /**
     * Selected by default, so install.type is "server" unless the user picks client.
     */
    private final JRadioButton server;
    private final JRadioButton client;

    public InstallationTypePanel(Wizard parent) {
        super(parent);
        ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
        setLayout(new GridLayout(0, 1));
        setBackground(parent.getColor("CLR_Content.Background"));
        add(new JLabel(bundle.getString("LBL_InstallationTypePanel")));
        server = new JRadioButton(bundle.getString("LBL_InstallationTypePanel.Server"), true);
        client = new JRadioButton(bundle.getString("LBL_InstallationTypePanel.Client"));
        // Grouping makes the two buttons exclusive, so exactly one is selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(server);
        group.add(client);
        server.setBackground(getBackground());
        client.setBackground(getBackground());
        add(server);
        add(client);
    }

    public String getInstallationType() {
        // Anything other than the client button being selected counts as "server".
        return client.isSelected() ? "client" : "server";
    }

    public void next() {
        try {
            ((Ifwk) getParentWizard().getSettingsObject()).setProperty("install.type", getInstallationType());
        } catch (IfwkException e) {
            // The exception text is shown as is, and stay holds the wizard here so the property is
            // never left unset after the step.
            showErrorMessage(e.getMessage(), "Error");
            stay();
        }
    }
}
