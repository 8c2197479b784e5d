/*
 * Wizard step holding the target directory in a text field, prefilled with a directory name from
 * the bundle under the user's home directory. Each edit of the field calls preinit, which enables
 * Next only while the trimmed text is not empty. On next the path is made absolute; when
 * installing, an existing non-directory is refused with an error and the wizard stays, and
 * otherwise the absolute path is stored as target.dir.
 */
package com.ixretia.installer.panels;

import com.ixretia.ifwk.IfwkException;
import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard step choosing the target directory, stored as target.dir. Next is enabled while the
 * field is not empty. When installing, an existing file that is not a directory is refused; when
 * only the configuration is saved, the directory is only recorded.
 */
public class TargetPanel extends AbstractPanel {
    /**
     * When true the directory is only recorded, so a path that names a file is not refused.
     */
    private final boolean onlySaveConfig;
    private final ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
    private final JTextField targetField = new JTextField();

    public TargetPanel(Wizard parent, boolean onlySaveConfig) {
        super(parent);
        this.onlySaveConfig = onlySaveConfig;
        setLayout(new BorderLayout());
        setBackground(parent.getColor("CLR_Content.Background"));
        add(new JLabel(bundle.getString("LBL_TargetPanel")), BorderLayout.NORTH);
        targetField.setText(System.getProperty("user.home") + File.separator
                + bundle.getString("TXT_TargetPanel.DirName"));
        // Recomputes the Next state on each insertion, removal or attribute change in the field.
        targetField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { preinit(); }
            public void removeUpdate(DocumentEvent e) { preinit(); }
            public void changedUpdate(DocumentEvent e) { preinit(); }
        });
        add(targetField, BorderLayout.SOUTH);
    }

    public void setTarget(String dir) {
        targetField.setText(dir);
    }

    public void preinit() {
        // Whitespace-only text counts as empty, so "   " keeps Next disabled.
        getParentWizard().setNextEnabled(targetField.getText().trim().length() > 0);
    }

    public void next() {
        // Trimmed and made absolute against the working directory, so " srv " becomes that
        // directory plus "srv"; the absolute form is what gets stored.
        File target = new File(targetField.getText().trim()).getAbsoluteFile();
        // A path that does not exist yet passes; only an existing entry that is not a directory is
        // refused.
        if (!onlySaveConfig && target.exists() && !target.isDirectory()) {
            showErrorMessage(bundle.getString("ERR_TargetPanel.NotDirectory"), "Error");
            stay();
            return;
        }
        try {
            ((Ifwk) getParentWizard().getSettingsObject()).setProperty("target.dir", target.getPath());
        } catch (IfwkException e) {
            showErrorMessage(e.getMessage(), "Error");
            stay();
        }
    }
}
