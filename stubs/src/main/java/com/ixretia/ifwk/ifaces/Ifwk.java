// Stand-in for the installer framework (com.ixretia.ifwk): the installer engine as the wizard sees
// it; the settings the panels collect, then writing them or installing.
package com.ixretia.ifwk.ifaces;

import java.io.File;

import com.ixretia.ifwk.IfwkException;

public interface Ifwk {
    void setProperty(String name, String value) throws IfwkException;

    String getProperty(String name);

    /** Writes the collected settings to the file (properties format). */
    void saveConfiguration(File file) throws IfwkException;

    /** Copies the product into the target directory and writes its settings there. */
    void install(File targetDir, IProgressPanel progress) throws IfwkException;
}
