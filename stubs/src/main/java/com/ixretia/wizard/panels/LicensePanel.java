// Stand-in for the wizard framework (com.ixretia.wizard.panels): shows the licence text
// (TXT_LicensePanel.Text of the given bundle); Next stays disabled, and the wizard does not move
// on, until "I accept" is chosen.
package com.ixretia.wizard.panels;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.ixretia.wizard.Wizard;

public class LicensePanel extends AbstractPanel {
    private final JRadioButton accept;
    private final JRadioButton decline;

    public LicensePanel(Wizard parent, String bundlePath) {
        super(parent);
        ResourceBundle core = ResourceBundle.getBundle("com/ixretia/wizard/resources/CoreBundle");
        setLayout(new BorderLayout());
        JTextArea text = new JTextArea(ResourceBundle.getBundle(bundlePath).getString("TXT_LicensePanel.Text"));
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        add(new JScrollPane(text), BorderLayout.CENTER);
        accept = new JRadioButton(core.getString("LBL_LicensePanel.Accept"));
        decline = new JRadioButton(core.getString("LBL_LicensePanel.Decline"), true);
        ButtonGroup group = new ButtonGroup();
        group.add(accept);
        group.add(decline);
        accept.addActionListener(e -> getParentWizard().setNextEnabled(accept.isSelected()));
        decline.addActionListener(e -> getParentWizard().setNextEnabled(accept.isSelected()));
        // one choice a row, so that both show at any width of the window
        JPanel choice = new JPanel(new java.awt.GridLayout(0, 1));
        choice.add(accept);
        choice.add(decline);
        add(choice, BorderLayout.SOUTH);
    }

    public void preinit() {
        getParentWizard().setNextEnabled(accept.isSelected());
    }

    public void next() {
        if (!accept.isSelected())
            stay();
    }
}
