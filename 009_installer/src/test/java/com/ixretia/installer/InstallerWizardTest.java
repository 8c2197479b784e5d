/*
 * Drives the installer wizard headlessly through its steps by calling next on the frame and
 * setting fields on the panels. The wizard is always started in save-configuration-only mode, so
 * the progress step writes a properties file instead of installing. One test walks to the summary
 * and the saved file; the other checks that a bad HTTP port keeps the wizard on the domain step
 * and prints the bundle's error text, which headless mode sends to stderr.
 */
package com.ixretia.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixretia.ifwk.IfwkImpl;
import com.ixretia.installer.panels.DomainPanel;
import com.ixretia.installer.panels.InstallationCompletePanel;
import com.ixretia.installer.panels.PreinstallSummaryPanel;
import com.ixretia.installer.panels.TargetPanel;
import com.ixretia.wizard.WizardFrame;

/** Drives the installer wizard without a display (java.awt.headless: no window, messages on stderr). */
class InstallerWizardTest {
    /**
     * Installer labels; core holds the labels of the licence step, which lives in a separate
     * bundle.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
    private static final ResourceBundle core = ResourceBundle.getBundle(GUI.CORE_BUNDLE);

    @TempDir
    Path dir;

    @BeforeAll
    static void headless() {
        // Must be set before any wizard window is built.
        System.setProperty("java.awt.headless", "true");
    }

    private WizardFrame start(File config) {
        // IfwkImpl gets a null payload and true for save-only mode; run fills the static
        // GUI.wizard, which is then returned.
        new GUI(new IfwkImpl(null), config, true).run();
        return GUI.wizard;
    }

    /** Welcome, then the licence (which holds the wizard until accepted), to the domain step. */
    private DomainPanel toDomain(WizardFrame w) {
        // The first next leaves the welcome step; the second is refused by the licence step, which
        // is why the title check expects the licence step.
        w.next();
        w.next();
        assertEquals(core.getString("TTL_LicensePanel.Name"), w.getWizardIterator().getCurrentItem().getTitle());
        // Clicks the accept radio button found by its label text, so the next call can leave the
        // licence step.
        find(w.getWizardIterator().getCurrentItem().getContentComponent(), JRadioButton.class,
                core.getString("LBL_LicensePanel.Accept")).get(0).doClick();
        w.next();
        // One more step lies between the licence and the domain step.
        w.next();
        return (DomainPanel) w.getWizardIterator().getCurrentItem().getContentComponent();
    }

    @Test
    void goodValuesReachTheSummaryAndAreSaved() throws Exception {
        File config = dir.resolve("install.properties").toFile();
        WizardFrame w = start(config);
        DomainPanel domain = toDomain(w);
        domain.setDomainName("example.test");
        // Leads to the target step, whose field is then pointed inside the temporary directory.
        w.next();
        ((TargetPanel) w.getWizardIterator().getCurrentItem().getContentComponent())
                .setTarget(dir.resolve("server").toString());
        w.next();
        // One more step is passed before the summary.
        w.next();

        assertEquals(bundle.getString("TTL_PreinstallSummaryPanel.Name"), w.getWizardIterator().getCurrentItem().getTitle());
        String summary = ((PreinstallSummaryPanel) w.getWizardIterator().getCurrentItem().getContentComponent()).getSummary();
        assertTrue(summary.contains("Installation type: server\n"), summary);
        // The port values are the domain step's defaults, since only the domain name was changed.
        assertTrue(summary.contains("Domain name: example.test\nHTTP port: 6060\nHTTPS port: 6443\nConnector port: 6061\n"), summary);
        assertTrue(summary.contains("Target directory: " + dir.resolve("server") + "\n"), summary);

        // Entering the progress step starts the worker thread, which disables Next while it runs.
        w.next();
        // Polls up to 100 times 50 ms, about 5 seconds, for the worker to re-enable Next.
        for (int i = 0; i < 100 && !w.isNextEnabled(); i++)
            Thread.sleep(50);
        w.next();
        InstallationCompletePanel done = (InstallationCompletePanel) w.getWizardIterator().getCurrentItem().getContentComponent();
        // The message the progress step stored as install.result in save-only mode.
        assertEquals("The configuration was saved to " + config + ".", done.getResult());
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(config)) {
            saved.load(in);
        }
        // The saved file is read as a Java properties file and holds the values collected by the
        // wizard.
        assertEquals("example.test", saved.getProperty("dname"));
        assertEquals("6443", saved.getProperty("ssl.port"));
    }

    @Test
    void portOutOfRangeIsRefused() {
        WizardFrame w = start(dir.resolve("c.properties").toFile());
        DomainPanel domain = toDomain(w);
        // Remembered so the test can tell whether next moved the wizard.
        int index = w.getWizardIterator().getCurrentItemIndex();
        // The HTTP port field is found by its default text "6060".
        JTextField http = find(domain, JTextField.class, "6060").get(0);
        http.setText("1000");

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Captures stderr, where the headless wizard prints its error message.
        System.setErr(new PrintStream(captured, true));
        try {
            w.next();
        } finally {
            // Restored in finally so a failure does not leave stderr redirected for later tests.
            System.setErr(err);
        }
        // The refused value keeps the wizard on the same step.
        assertEquals(index, w.getWizardIterator().getCurrentItemIndex());
        assertTrue(captured.toString().contains(bundle.getString("ERR_DomainPanel.HttpPort.PorfNumberError")));

        http.setText("80");
        w.next();
        // After the value 80, next advances exactly one step.
        assertEquals(index + 1, w.getWizardIterator().getCurrentItemIndex());
    }

    /**
     * Collects, depth-first, every component of the given type whose getText equals the text; the
     * type must be JTextField or JRadioButton, since any other match is cast to JRadioButton.
     */
    private static <T extends Component> List<T> find(Component c, Class<T> type, String text) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            String t = c instanceof JTextField ? ((JTextField) c).getText() : ((JRadioButton) c).getText();
            if (text.equals(t))
                found.add(type.cast(c));
        }
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                found.addAll(find(child, type, text));
        return found;
    }
}
