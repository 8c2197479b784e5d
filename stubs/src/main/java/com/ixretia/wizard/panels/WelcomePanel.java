// Stand-in for the wizard framework (com.ixretia.wizard.panels): the first step, showing the text
// TXT_WelcomePanel.Text of the given bundle (or of the core bundle).
package com.ixretia.wizard.panels;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import com.ixretia.wizard.Wizard;

public class WelcomePanel extends AbstractPanel {
    public WelcomePanel(Wizard parent) {
        this(parent, "com/ixretia/wizard/resources/CoreBundle");
    }

    public WelcomePanel(Wizard parent, String bundlePath) {
        super(parent);
        setLayout(new BorderLayout());
        setBackground(parent.getColor("CLR_Content.Background"));
        JTextArea text = new JTextArea(ResourceBundle.getBundle(bundlePath).getString("TXT_WelcomePanel.Text"));
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setBackground(getBackground());
        add(text, BorderLayout.CENTER);
    }

    public void showMessage(String message, String title) {
        getParentWizard().showMessage(message, title, JOptionPane.WARNING_MESSAGE);
    }
}
