// Stand-in for the wizard framework (com.ixretia.wizard): what a panel sees of its wizard.
package com.ixretia.wizard;

import java.awt.Color;

public interface Wizard {
    /** A colour named in the wizard's core bundle (e.g. CLR_Content.Background), or null. */
    Color getColor(String key);

    void setNextEnabled(boolean enabled);

    void setBackEnabled(boolean enabled);

    WizardIterator getWizardIterator();

    /** The settings object handed to the wizard (the installer engine). */
    Object getSettingsObject();

    /** messageType as in JOptionPane (ERROR_MESSAGE, WARNING_MESSAGE, ...). */
    void showMessage(String message, String title, int messageType);
}
