/*
 * Writes a small security configuration file, loads it into a headless settings panel, edits
 * providers, accepting and initiating mechanisms, access class, access properties and serializers,
 * saves, then opens the file in a fresh panel and checks every edit came back. Components are
 * reached by their Swing names through a recursive search, and table cells are edited through
 * their DefaultTableModel, so no event dispatch or display is needed.
 */
package com.garnetor.wasp.tools.security.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Edits a security configuration file through the panel, without a display. */
class JSecuritySettingsPanelTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void headless() {
        // Set before any Swing component is built, so component creation cannot need a screen.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Depth-first search by component name: a direct child is checked before its own children, and
     * the first match wins; null means no component in the tree has that name.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Assumes the named component is a JTable with a DefaultTableModel; a missing name gives a
     * NullPointerException and another model type a ClassCastException.
     */
    private static DefaultTableModel table(JSecuritySettingsPanel p, String name) {
        return (DefaultTableModel) ((JTable) find(p, name)).getModel();
    }

    @Test
    void editedSettingsComeBackWhenTheFileIsOpenedAgain() throws Exception {
        Path file = dir.resolve("security.xml");
        Files.writeString(file, "<config name='main'><securityPreferences name='main'>"
                + "<securityProviders providerName='HttpBasic' providerClass='a.Basic'/>"
                + "</securityPreferences></config>");
        // Every section flag is ORed together, so each field and table the test touches is built
        // by the panel.
        int all = JSecuritySettingsPanel.MAIN | JSecuritySettingsPanel.PSTORE | JSecuritySettingsPanel.SERIALIZER
                | JSecuritySettingsPanel.ACCESS | JSecuritySettingsPanel.POLICY | JSecuritySettingsPanel.SECURITY
                | JSecuritySettingsPanel.ENDPOINT;

        JSecuritySettingsPanel p = new JSecuritySettingsPanel(all);
        p.setConfigFile(file.toString());
        // Row 0, column 1 is the class of the one provider in the file, showing that loading
        // filled the table.
        assertEquals("a.Basic", table(p, "providers").getValueAt(0, 1));
        table(p, "providers").addRow(new Object[] {"HttpDigest", "a.Digest"});
        ((JTextField) find(p, "accepting")).setText("HttpBasic, HttpDigest");
        ((JTextField) find(p, "initiating")).setText("HttpDigest");
        ((JTextField) find(p, "accessClass")).setText("a.Access");
        table(p, "accessProperties").addRow(new Object[] {"realm", "admins"});
        table(p, "serializers").addRow(new Object[] {"x509", "a.X509Serializer"});
        // Writes back to the same path given to setConfigFile.
        p.save();

        // A new panel, rather than the edited one, so the values can only come from the saved
        // file.
        JSecuritySettingsPanel again = new JSecuritySettingsPanel(all);
        again.setConfigFile(file.toString());
        DefaultTableModel providers = table(again, "providers");
        // The original HttpBasic row plus the added HttpDigest row.
        assertEquals(2, providers.getRowCount());
        assertEquals("HttpDigest", providers.getValueAt(1, 0));
        assertEquals("a.Digest", providers.getValueAt(1, 1));
        assertEquals("HttpBasic, HttpDigest", ((JTextField) find(again, "accepting")).getText());
        assertEquals("HttpDigest", ((JTextField) find(again, "initiating")).getText());
        assertEquals("a.Access", ((JTextField) find(again, "accessClass")).getText());
        assertEquals("admins", table(again, "accessProperties").getValueAt(0, 1));
        assertEquals("a.X509Serializer", table(again, "serializers").getValueAt(0, 1));
    }
}
