package com.garnetor.wasp.tools.security.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login form for a server's admin service: server URL, user, password and security provider.
 * An empty user means an anonymous login; with autodetection allowed, the provider can be left to
 * be found from the server's requirements.
 */
public class JAdminServiceLoginPanel extends JPanel {
    private static final String AUTODETECT = "<autodetect>";

    private final JTextField serverField = new JTextField("http://localhost:6060", 24);
    private final JTextField userField = new JTextField(24);
    private final JPasswordField passField = new JPasswordField(24);
    private final JComboBox providerBox = new JComboBox(new String[] {"HttpBasic", "HttpDigest"});

    public JAdminServiceLoginPanel() {
        super(new GridBagLayout());
        providerBox.setEditable(true);
        row(0, "Server:", serverField);
        row(1, "User:", userField);
        row(2, "Password:", passField);
        row(3, "Security provider:", providerBox);
    }

    private void row(int y, String label, java.awt.Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 6);
        add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = y;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(2, 2, 2, 2);
        add(field, c);
    }

    /** Offers (and preselects) autodetection of the provider. */
    public void setAllowsAutoDetectSecurityProvider(boolean allow) {
        providerBox.removeItem(AUTODETECT);
        if (allow) {
            providerBox.insertItemAt(AUTODETECT, 0);
            providerBox.setSelectedIndex(0);
        }
    }

    public String getServer() {
        return serverField.getText().trim();
    }

    /** The user, or null for an anonymous login. */
    public String getUser() {
        String user = userField.getText().trim();
        return user.length() == 0 ? null : user;
    }

    public String getPass() {
        return new String(passField.getPassword());
    }

    /** The provider, or null when it is to be autodetected. */
    public String getProvider() {
        Object p = providerBox.getSelectedItem();
        return p == null || AUTODETECT.equals(p) || p.toString().trim().length() == 0 ? null : p.toString().trim();
    }
}
