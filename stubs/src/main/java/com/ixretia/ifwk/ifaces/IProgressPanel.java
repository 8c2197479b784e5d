// Stand-in for the installer framework (com.ixretia.ifwk): where the engine reports progress.
package com.ixretia.ifwk.ifaces;

public interface IProgressPanel {
    void setProgress(int percent, String status);
}
