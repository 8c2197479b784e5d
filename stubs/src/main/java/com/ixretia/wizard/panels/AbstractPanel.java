// Stand-in for the wizard framework (com.ixretia.wizard.panels): a wizard step. preinit runs before
// the step is shown, postinit after, next when the user moves on with Next.
package com.ixretia.wizard.panels;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.ixretia.wizard.Wizard;

public abstract class AbstractPanel extends JPanel {
    private Wizard wizard;

    public AbstractPanel() {
    }

    public AbstractPanel(Wizard wizard) {
        this.wizard = wizard;
    }

    public Wizard getParentWizard() {
        return wizard;
    }

    public void preinit() {
    }

    public void postinit() {
    }

    public void next() {
    }

    public void showErrorMessage(String message, String title) {
        getParentWizard().showMessage(message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Keeps the wizard on this step: Next moves on from the index, so step it back by one. */
    protected void stay() {
        getParentWizard().getWizardIterator().setCurrentItemIndex(
                getParentWizard().getWizardIterator().getCurrentItemIndex() - 1);
    }
}
