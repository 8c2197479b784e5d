/*
 * Wizard step that runs the work on a background thread the first time it is shown, then stores
 * the outcome text as install.result and re-enables Next. postinit disables Back and Next and
 * starts the thread; setProgress is the callback the engine calls during install, and it hands
 * updates to the Swing event thread. When only the configuration is saved, nothing is installed;
 * otherwise install runs into target.dir and the configuration file is also written when one was
 * given.
 */
package com.ixretia.installer.panels;

import com.ixretia.ifwk.IfwkException;
import com.ixretia.ifwk.ifaces.IProgressPanel;
import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Wizard step that does the work once shown: writes the configuration file when only the
 * configuration is saved, otherwise installs into target.dir (and writes the configuration file
 * too when one was given). Back and Next stay disabled until it ends; the outcome is stored as
 * install.result for the last step.
 */
public class ProgressPanel extends AbstractPanel implements IProgressPanel {
    private final File configFile;
    private final boolean onlySaveConfig;
    private final ResourceBundle bundle = ResourceBundle.getBundle(GUI.DEFAULT_BUNDLE);
    /**
     * Range 0 to 100, so setProgress takes a percentage.
     */
    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JLabel status = new JLabel(" ");
    /**
     * Guards against starting a second worker thread if the step is shown again.
     */
    private boolean started = false;

    public ProgressPanel(Wizard parent, File configFile, boolean onlySaveConfig) {
        super(parent);
        this.configFile = configFile;
        this.onlySaveConfig = onlySaveConfig;
        setLayout(new BorderLayout());
        setBackground(parent.getColor("CLR_Content.Background"));
        bar.setStringPainted(true);
        add(status, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
    }

    /**
     * May be called from the worker thread, so both widget updates are posted to the event thread
     * instead of touching Swing directly.
     */
    public void setProgress(final int percent, final String text) {
        SwingUtilities.invokeLater(() -> {
            bar.setValue(percent);
            status.setText(text);
        });
    }

    public void postinit() {
        // Done before the started check, so Back stays off on every visit.
        getParentWizard().setBackEnabled(false);
        if (started)
            return;
        started = true;
        // Next stays disabled until work posts its final update.
        getParentWizard().setNextEnabled(false);
        new Thread(this::work, "installer").start();
    }

    /**
     * Runs off the event thread; every outcome, success or IfwkException, ends as a message text,
     * so the step always finishes with Next enabled again.
     */
    private void work() {
        Ifwk ifwk = (Ifwk) getParentWizard().getSettingsObject();
        String result;
        try {
            if (onlySaveConfig) {
                ifwk.saveConfiguration(configFile);
                result = MessageFormat.format(bundle.getString("TXT_ProgressPanel.ConfigSaved"), configFile);
            } else {
                // target.dir as set by the target step; the config file is saved only after
                // install returns without error.
                File target = new File(ifwk.getProperty("target.dir"));
                ifwk.install(target, this);
                if (configFile != null)
                    ifwk.saveConfiguration(configFile);
                result = MessageFormat.format(bundle.getString("TXT_ProgressPanel.Installed"), target);
            }
        } catch (IfwkException e) {
            // The failure message is stored the same way as a success message, so the last step
            // shows it.
            result = MessageFormat.format(bundle.getString("ERR_ProgressPanel.Failed"), e.getMessage());
        }
        try {
            ifwk.setProperty("install.result", result);
        } catch (IfwkException e) {
            // a non-null name and value are always accepted
        }
        // A final copy, since result is reassigned and cannot be captured by the lambda.
        final String text = result;
        SwingUtilities.invokeLater(() -> {
            status.setText(text);
            getParentWizard().setNextEnabled(true);
        });
    }
}
