package com.ixretia.installer;

import com.ixretia.ifwk.IfwkImpl;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Starts the installer wizard.
 * Arguments: [-saveconfig FILE] only writes the collected settings to FILE;
 * [-config FILE] installs and also writes the settings to FILE;
 * [-payload DIR] the directory whose files are installed.
 */
public class Install {
    public static void main(String[] args) {
        File configFile = null;
        File payload = null;
        boolean onlySaveConfig = false;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-saveconfig")) {
                configFile = new File(args[i + 1]);
                onlySaveConfig = true;
            } else if (args[i].equals("-config")) {
                configFile = new File(args[i + 1]);
            } else if (args[i].equals("-payload")) {
                payload = new File(args[i + 1]);
            } else {
                System.err.println("usage: Install [-saveconfig FILE | -config FILE] [-payload DIR]");
                System.exit(2);
            }
        }
        final GUI gui = new GUI(new IfwkImpl(payload), configFile, onlySaveConfig);
        SwingUtilities.invokeLater(gui::run);
    }
}
