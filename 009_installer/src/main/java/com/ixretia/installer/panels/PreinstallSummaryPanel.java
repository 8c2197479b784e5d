/*
 * Lists the settings collected so far before the install starts: on each preinit it reads a fixed
 * list of property names from the shared settings object and writes one "label: value" line per
 * set property into a read-only text area. The label of each line comes from the bundle key formed
 * by the prefix LBL_PreinstallSummaryPanel. and the property name.
 */
package com.ixretia.installer.panels;

import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Wizard step listing the collected settings before the installation starts.
 */
public class PreinstallSummaryPanel extends AbstractPanel {
    /**
     * The order of this array is the order of the summary lines; each name needs a matching bundle
     * label key.
     */
    private static final String[] PROPERTIES = {"install.type", "dname", "http.port", "ssl.port",
            "connector.port", "target.dir", "win.shortcuts", "win.service", "option.docs", "option.samples"};

    private final ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
    private final JTextArea summary = new JTextArea();

    public PreinstallSummaryPanel(Wizard parent) {
        super(parent);
        setLayout(new BorderLayout());
        setBackground(parent.getColor("CLR_Content.Background"));
        add(new JLabel(bundle.getString("LBL_PreinstallSummaryPanel")), BorderLayout.NORTH);
        summary.setEditable(false);
        add(new JScrollPane(summary), BorderLayout.CENTER);
    }

    /** One line "label: value" for each setting collected so far. */
    public String getSummary() {
        // The same settings object that the earlier steps wrote to.
        Ifwk ifwk = (Ifwk) getParentWizard().getSettingsObject();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PROPERTIES.length; i++) {
            String value = ifwk.getProperty(PROPERTIES[i]);
            // Properties never set are skipped rather than shown as null; for example, with
            // http.port "6060" set and ssl.port unset, only the HTTP port line appears.
            if (value != null)
                sb.append(bundle.getString("LBL_PreinstallSummaryPanel." + PROPERTIES[i]))
                        .append(": ").append(value).append('\n');
        }
        return sb.toString();
    }

    public void preinit() {
        // Rebuilt each time the step is entered, so values changed after going back are shown.
        summary.setText(getSummary());
    }
}
