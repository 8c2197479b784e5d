// Stand-in for the wizard framework (com.ixretia.wizard): the wizard window with Back and Next
// (Finish on the last step). Next calls the current panel's next() and then moves one step on, so a
// panel that refuses its values steps the index back by one and stays. Without a display
// (java.awt.headless) no window is made, the steps are driven through next()/back(), and messages
// go to standard error.
package com.ixretia.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.ixretia.wizard.panels.AbstractPanel;

public class WizardFrame implements Wizard {
    private final Object settings;
    private final ResourceBundle bundle;
    private WizardIterator iterator;
    private JFrame frame;
    private final JPanel content = new JPanel(new BorderLayout());
    private final JLabel title = new JLabel();
    private final JButton backButton;
    private final JButton nextButton;
    private boolean nextEnabled = true;
    private boolean backEnabled = false;
    private boolean finished = false;

    public WizardFrame(Object settings, ResourceBundle coreBundle) {
        this.settings = settings;
        this.bundle = coreBundle;
        backButton = new JButton(text("BTN_Back", "< Back"));
        nextButton = new JButton(text("BTN_Next", "Next >"));
        backButton.addActionListener(e -> back());
        nextButton.addActionListener(e -> next());
    }

    public void setWizardIterator(WizardIterator iterator) {
        this.iterator = iterator;
    }

    public WizardIterator getWizardIterator() {
        return iterator;
    }

    public Object getSettingsObject() {
        return settings;
    }

    public Color getColor(String key) {
        try {
            return Color.decode(bundle.getString(key));
        } catch (MissingResourceException | NumberFormatException e) {
            return null;
        }
    }

    public void setNextEnabled(boolean enabled) {
        nextEnabled = enabled;
        nextButton.setEnabled(enabled);
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        backButton.setEnabled(enabled);
    }

    public boolean isFinished() {
        return finished;
    }

    public void showMessage(String message, String title, int messageType) {
        if (frame == null)
            System.err.println(title + ": " + message);
        else
            JOptionPane.showMessageDialog(frame, message, title, messageType);
    }

    /** Shows the first step; opens the window unless there is no display. */
    public void show() {
        if (!GraphicsEnvironment.isHeadless()) {
            frame = new JFrame(text("TTL_Wizard", "Setup"));
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
            title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            JPanel buttons = new JPanel();
            buttons.add(backButton);
            buttons.add(nextButton);
            frame.getContentPane().add(title, BorderLayout.NORTH);
            frame.getContentPane().add(content, BorderLayout.CENTER);
            frame.getContentPane().add(buttons, BorderLayout.SOUTH);
            frame.setSize(640, 460);
            frame.setLocationRelativeTo(null);
        }
        showCurrent();
        if (frame != null)
            frame.setVisible(true);
    }

    /** Next (or Finish on the last step); does nothing while Next is disabled. */
    public void next() {
        if (!nextEnabled || finished)
            return;
        WizardIterator.Item item = iterator.getCurrentItem();
        panel(item).next();
        if (item.isLast()) {
            finished = true;
            if (frame != null)
                frame.dispose();
            return;
        }
        iterator.setCurrentItemIndex(iterator.getCurrentItemIndex() + 1);
        showCurrent();
    }

    public void back() {
        if (!backEnabled || finished || iterator.getCurrentItemIndex() == 0)
            return;
        iterator.setCurrentItemIndex(iterator.getCurrentItemIndex() - 1);
        showCurrent();
    }

    private void showCurrent() {
        WizardIterator.Item item = iterator.getCurrentItem();
        title.setText(item.getTitle());
        nextButton.setText(item.isLast() ? text("BTN_Finish", "Finish") : text("BTN_Next", "Next >"));
        setNextEnabled(true);
        setBackEnabled(iterator.getCurrentItemIndex() > 0);
        AbstractPanel panel = panel(item);
        panel.preinit();
        content.removeAll();
        content.add(item.getContentComponent(), BorderLayout.CENTER);
        content.revalidate();
        content.repaint();
        panel.postinit();
    }

    private static AbstractPanel panel(WizardIterator.Item item) {
        Component c = item.getContentComponent();
        return (AbstractPanel) c;
    }

    private String text(String key, String dflt) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }
}
