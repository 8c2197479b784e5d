// Stand-in for the host's tool library (com.garnetor.wasp.tools.common.ui.JNotifyPane): message
// and custom dialogs. Message types: 2 information, 5 error (anything else: plain). Option sets
// of a custom dialog: 24 OK and Cancel. Result: 1 OK, 0 cancelled.
package com.garnetor.wasp.tools.common.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class JNotifyPane {
    public static final int OK = 1;

    public static void showMessageDialog(Component parent, String message, String title, int type) {
        int swingType = type == 5 ? JOptionPane.ERROR_MESSAGE
                : type == 2 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.PLAIN_MESSAGE;
        JOptionPane.showMessageDialog(parent, message, title, swingType);
    }

    public static int showCustomDialog(Component parent, Component content, String title, int options) {
        int r = JOptionPane.showConfirmDialog(parent, content, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        return r == JOptionPane.OK_OPTION ? OK : 0;
    }
}
