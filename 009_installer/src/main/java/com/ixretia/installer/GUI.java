/*
 * Builds and shows the installer's wizard: run creates a WizardIterator and a WizardFrame bound to
 * the Ifwk settings object, registers the panels in display order with titles from two resource
 * bundles, then attaches the iterator to the frame and shows it. The frame and the iterator live
 * in static fields, so getWizard and getProgressPanel see the objects from the latest run call;
 * before run, getWizard returns null and getProgressPanel fails. The configuration file and the
 * onlySaveConfig flag are passed on to the target and progress panels.
 */
package com.ixretia.installer;

import com.ixretia.ifwk.ifaces.IProgressPanel;
import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.panels.DefaultOptionsPanel;
import com.ixretia.installer.panels.DomainPanel;
import com.ixretia.installer.panels.InstallationCompletePanel;
import com.ixretia.installer.panels.InstallationTypePanel;
import com.ixretia.installer.panels.JavaCheckingWelcomePanel;
import com.ixretia.installer.panels.PreinstallSummaryPanel;
import com.ixretia.installer.panels.ProgressPanel;
import com.ixretia.installer.panels.TargetPanel;
import com.ixretia.installer.panels.WinConfigPanel;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.WizardFrame;
import com.ixretia.wizard.WizardIterator;
import com.ixretia.wizard.panels.LicensePanel;

import java.io.File;
import java.util.ResourceBundle;

/*
 *  Wizard frame for installator
 */

public class GUI extends UI {

    private Ifwk ifwk;
    /**
     * Static, like wizard, so every GUI instance shares the iterator from the latest run call.
     */
    private static WizardIterator iterator;
    public static WizardFrame wizard;
    private File configFile;
    private boolean onlySaveConfig;

    public static final String MAIN_DOC_DIR = "ssj";
    public static final String DEFAULT_BUNDLE =
        "com/ixretia/installer/resources/Bundle";
    public static final String CORE_BUNDLE =
        "com/ixretia/wizard/resources/CoreBundle";

    public GUI(Ifwk ifwk, File configFile, boolean onlySaveConfig) {
        this.ifwk = ifwk;
        this.configFile = configFile;
        this.onlySaveConfig = onlySaveConfig;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public void run() {

        // Read once here and used only to decide whether the Windows configuration step is added.
        String osName = System.getProperty("os.name");
        // The core bundle gives the titles of the welcome and license panels, and the default
        // bundle gives the titles of the rest; a missing key makes getString throw
        // MissingResourceException, and then the wizard is never shown.
        final ResourceBundle coreBundle =
            ResourceBundle.getBundle(CORE_BUNDLE);
        final ResourceBundle defaultBundle =
            ResourceBundle.getBundle(DEFAULT_BUNDLE);

        iterator = new WizardIterator();
        // The frame is created before any panel because each panel constructor receives it.
        wizard = new WizardFrame(ifwk, coreBundle);

        //1- Welcome Panel.
        iterator.addItem(new JavaCheckingWelcomePanel(wizard, DEFAULT_BUNDLE),
                coreBundle.getString("TTL_WelcomePanel.Name"), false);

        //2- License Panel.
        iterator.addItem(new LicensePanel(wizard, DEFAULT_BUNDLE),
                coreBundle.getString("TTL_LicensePanel.Name"), false);

        //3- Installation Type.
        iterator.addItem(new InstallationTypePanel(wizard),
                defaultBundle.getString("TTL_InstallationTypePanel.Name"),
                false);

        //4- Domain Panel
        iterator.addItem(new DomainPanel(wizard),
                defaultBundle.getString("TTL_DomainPanel.Name"),
                false);

        //5- Target Panel.
        iterator.addItem(new TargetPanel(wizard, onlySaveConfig),
                defaultBundle.getString("TTL_TargetPanel.Name"),
                false);

        //6 Windows Configuration Panel.
        if ((osName.indexOf("Windows") != -1) || (osName.indexOf("dos") != -1)) {
            // The match is case-sensitive and needs "Windows" or "dos" in the OS name. Elsewhere
            // the panel is skipped, so every later step sits one position earlier.
            iterator.addItem(new WinConfigPanel(wizard),
                    defaultBundle.getString("TTL_WinConfigPanel.Name"),
                    false);
        }

        //7- Default Options Panel.
        iterator.addItem(new DefaultOptionsPanel(wizard),
                defaultBundle.getString("TTL_DefaultOptionsPanel.Name"),
                false);

        //8- Pre-Installation Summary.
        iterator.addItem(new PreinstallSummaryPanel(wizard),
                defaultBundle.getString("TTL_PreinstallSummaryPanel.Name"),
                false);
        //9- Installation Progress.
        iterator.addItem(new ProgressPanel(wizard, configFile,
                onlySaveConfig),
                defaultBundle.getString("TTL_ProgressPanel.Name"),
                false);

        iterator.addItem(new InstallationCompletePanel(wizard),
                defaultBundle.getString("TTL_InstallationCompletePanel.Name"),
                true); // Last panel.

        // The iterator is attached only after every panel is registered, and the frame is shown
        // last.
        wizard.setWizardIterator(iterator);
        wizard.show();
    }

    //returns the progress panel of the wizard
    public IProgressPanel getProgressPanel() {
        // Looks the panel up by the same bundle and key used to title it in run; the cast needs
        // the progress panel's content component to implement IProgressPanel.
        return (IProgressPanel) wizard.getWizardIterator()
                .getItemByTitle(ResourceBundle.getBundle(DEFAULT_BUNDLE)
                .getString("TTL_ProgressPanel.Name")).getContentComponent();
    }
}
