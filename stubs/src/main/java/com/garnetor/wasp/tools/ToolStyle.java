// Stand-in for the host's tool library (com.garnetor.wasp.tools.ToolStyle): the look of the
// Swing tools.
package com.garnetor.wasp.tools;

import javax.swing.UIManager;

public class ToolStyle {
    /** Uses the platform's look and feel; keeps the current one when that cannot be set. */
    public static void setupLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // the default look and feel stays
        }
    }
}
