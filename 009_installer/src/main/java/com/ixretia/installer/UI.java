package com.ixretia.installer;

import com.ixretia.ifwk.ifaces.IProgressPanel;
import com.ixretia.wizard.Wizard;

/**
 * The installer's user interface: run() shows it; the engine reports progress to
 * getProgressPanel().
 */
public abstract class UI {
    public abstract void run();

    public abstract Wizard getWizard();

    public abstract IProgressPanel getProgressPanel();
}
