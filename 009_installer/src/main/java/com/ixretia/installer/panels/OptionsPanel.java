package com.ixretia.installer.panels;

import com.ixretia.ifwk.IfwkException;
import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * A wizard step of yes/no options: each check box is stored as its property, "true" or "false".
 */
abstract class OptionsPanel extends AbstractPanel {
    private final String[] properties;
    private final JCheckBox[] boxes;

    /** labelKey: the bundle key of the heading; each option is a property, its label key, its default. */
    OptionsPanel(Wizard parent, String labelKey, String[] properties, String[] labelKeys, boolean[] defaults) {
        super(parent);
        ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
        setLayout(new GridLayout(0, 1));
        setBackground(parent.getColor("CLR_Content.Background"));
        add(new JLabel(bundle.getString(labelKey)));
        this.properties = properties;
        boxes = new JCheckBox[properties.length];
        for (int i = 0; i < properties.length; i++) {
            boxes[i] = new JCheckBox(bundle.getString(labelKeys[i]), defaults[i]);
            boxes[i].setBackground(getBackground());
            add(boxes[i]);
        }
    }

    public void next() {
        Ifwk ifwk = (Ifwk) getParentWizard().getSettingsObject();
        try {
            for (int i = 0; i < properties.length; i++)
                ifwk.setProperty(properties[i], String.valueOf(boxes[i].isSelected()));
        } catch (IfwkException e) {
            showErrorMessage(e.getMessage(), "Error");
            stay();
        }
    }
}
