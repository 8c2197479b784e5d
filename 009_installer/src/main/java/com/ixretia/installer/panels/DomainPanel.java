/*
 * Wizard step that collects a domain name and three ports (HTTP, SSL and connector) and stores
 * them in the wizard's settings object. The constructor loads the localized bundle, builds the
 * form and fills the domain field with a name derived from the local host. The port fields start
 * from bundle defaults and, through JTextFieldLimit, accept only digits, at most five. One shared
 * DocumentListener keeps the wizard's Next button enabled only while all four fields are
 * non-empty. On next the values are written to the Ifwk settings and to public static fields, each
 * port is range-checked, and on failure an error is shown and the wizard's current index is moved
 * back by one.
 */
package com.ixretia.installer.panels;

import com.ixretia.ifwk.IfwkException;
import com.ixretia.ifwk.ifaces.Ifwk;
import com.ixretia.installer.GUI;
import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DomainPanel
    extends AbstractPanel {

    /**
     * Copies of the values last saved by setProperties, shared by every instance; they stay null
     * until next has run once. The connector port has no such copy.
     */
    public static String DNAME;
    public static String HTTP_PORT;
    public static String SSL_PORT;

    /**
     * Main wizard panel.
     */
    private Wizard parent;
    /**
     * Bundle of localized strings.
     */
    private ResourceBundle bundle;

    /**
     * Five digits is enough for the largest port, 65535, and keeps Integer.parseInt in
     * checkPortValue within int range, since the largest value it can see is 99999.
     */
    private static final int MAX_PORT_LENGTH = 5;

    private JTextArea domainNameLabel;
    private JTextField domainNameField;
    private JTextField httpPortField;
    private JLabel httpLabel;
    private JTextField sslPortField;
    private JLabel sslPortLabel;
    private JTextField connectorField;
    private JLabel connectorLabel;
    private JLabel domainLabel;
    private JPanel contentPanel;

    /*
     * Sets current resource bundle path.
     */
    public void setResourceBundle(String value) {
        // Affects only strings read afterwards; labels already built by initComponents keep their
        // text.
        bundle = ResourceBundle.getBundle(value);
    }

    private void setDefaultName() {
        setDomainName(getDefaultDomainName());
    }

    /**
     * Creates new form DomainPanel
     */
    public DomainPanel(Wizard parent) {
        // Order matters: parent must be set before initComponents, because the default values set
        // there fire the document listener, which calls getParentWizard. The bundle must also be
        // loaded before the labels read it, and the default name needs domainNameField to exist.
        this.parent = parent;
        setResourceBundle(GUI.DEFAULT_BUNDLE);
        initComponents();
        setDefaultName();
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;
        domainNameLabel = new JTextArea();
        contentPanel = new JPanel();
        domainLabel = new JLabel();
        domainNameField = new JTextField();
        httpLabel = new JLabel();
        httpPortField = new JTextField();
        connectorField = new JTextField();
        connectorLabel = new JLabel();
        sslPortField = new JTextField();
        sslPortLabel = new JLabel();

        // The limiting documents are installed before the listeners are attached, because
        // setDocument replaces the document, and a listener added to the old one would never fire.
        httpPortField.setDocument(new JTextFieldLimit(this, MAX_PORT_LENGTH));
        sslPortField.setDocument(new JTextFieldLimit(this, MAX_PORT_LENGTH));
        connectorField.setDocument(new JTextFieldLimit(this, MAX_PORT_LENGTH));

        // One listener serves all four fields, so a change in any of them re-evaluates the Next
        // button.
        ListenChange listen = new ListenChange();

        domainNameField.getDocument().addDocumentListener(listen);
        connectorField.getDocument().addDocumentListener(listen);
        sslPortField.getDocument().addDocumentListener(listen);
        httpPortField.getDocument().addDocumentListener(listen);

        setLayout(new BorderLayout());

        setBackground(getParentWizard().getColor("CLR_Content.Background"));
        domainNameLabel.setBackground(getBackground());
        domainNameLabel.setEditable(false);
        domainNameLabel.setFont(new Font("Dialog", 1, 12));
        domainNameLabel.setForeground(new Color(0, 0, 0));
        domainNameLabel.setText(bundle.getString("LBL_DomainPanel"));
        // Making the selection colours match the normal colours keeps the read-only heading from
        // showing a highlight when the user selects its text.
        domainNameLabel.setSelectedTextColor(domainNameLabel.getForeground());
        domainNameLabel.setSelectionColor(domainNameLabel.getBackground());
        add(domainNameLabel, BorderLayout.NORTH);

        contentPanel.setLayout(new GridBagLayout());

        contentPanel.setBackground(getBackground());
        domainLabel.setDisplayedMnemonic('d');
        domainLabel.setFont(new Font("Dialog", 0, 12));
        domainLabel.setForeground(new Color(0, 0, 0));
        domainLabel.setLabelFor(domainNameField);
        domainLabel.setText(bundle.getString("LBL_DomainPanel.DomainField"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(domainLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        gridBagConstraints.weightx = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(domainNameField, gridBagConstraints);

        httpLabel.setDisplayedMnemonic('h');
        httpLabel.setFont(new Font("Dialog", 0, 12));
        httpLabel.setForeground(new Color(0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        httpLabel.setLabelFor(httpPortField);
        httpLabel.setText(bundle.getString("LBL_DomainPanel.HttpPort"));

        contentPanel.add(httpLabel, gridBagConstraints);

        // setText goes through JTextFieldLimit.insertString, so a bundle default with a non-digit
        // or more than five characters leaves the field empty and disables Next.
        httpPortField.setText(bundle.getString("TXT_DomainPanel.HttpPort.Default"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        contentPanel.add(httpPortField, gridBagConstraints);

        connectorLabel.setDisplayedMnemonic('c');
        connectorLabel.setFont(new Font("Dialog", 0, 12));
        connectorLabel.setForeground(new Color(0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 2 is left unused; GridBagLayout gives an empty row no height, so the connector row
        // sits right under the HTTP row.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        connectorLabel.setLabelFor(connectorField);
        connectorLabel.setText(bundle.getString("LBL_DomainPanel.Connector"));
        contentPanel.add(connectorLabel, gridBagConstraints);

        connectorField.setText(bundle.getString("TXT_DomainPanel.Connector.Default"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        contentPanel.add(connectorField, gridBagConstraints);

        sslPortLabel.setDisplayedMnemonic('s');
        sslPortLabel.setFont(new Font("Dialog", 0, 12));
        sslPortLabel.setForeground(new Color(0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        sslPortLabel.setLabelFor(sslPortField);
        sslPortLabel.setText(bundle.getString("LBL_DomainPanel.HttpsPort"));
        contentPanel.add(sslPortLabel, gridBagConstraints);

        sslPortField.setText(bundle.getString("TXT_DomainPanel.HttpsPort.Default"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        contentPanel.add(sslPortField, gridBagConstraints);

        add(contentPanel, BorderLayout.CENTER);

    }

    private class ListenChange
        implements DocumentListener {

        public void changedUpdate(DocumentEvent evt) {
            domainNameFieldTextChanged();
        }

        public void removeUpdate(DocumentEvent evt) {
            domainNameFieldTextChanged();
        }

        public void insertUpdate(DocumentEvent evt) {
            domainNameFieldTextChanged();
        }
    }

    /**
     * Accepts any port from 1024 to 65535, plus the single value wellKnowAllowed when that is
     * positive. For example, "8080" passes for any caller, "80" passes only with wellKnowAllowed
     * 80, "443" fails for the HTTP check, and "99999" fails always. Non-digit text returns false
     * before parsing.
     */
    private boolean checkPortValue(String portNO, int wellKnowAllowed) {
        int port = 0;
        if (!hasNumber(portNO)) {
            return false;
        }
        // An empty string passes hasNumber and reaches this parse, so callers rely on Next staying
        // disabled while any port field is empty.
        port = Integer.parseInt(portNO);
        return (((port >= 1024) && (port <= 65535))
                || ((wellKnowAllowed > 0) && (port == wellKnowAllowed)));

    }

    /**
     * Returns true for an empty string, since the loop never runs; this lets JTextFieldLimit
     * accept empty insertions.
     */
    private boolean hasNumber(String text) {
        int j;
        for (j = 0; j < text.length(); j++) {
            if (!Character.isDigit(text.charAt(j))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Syncs the Next button with the current field contents each time the panel is about to be
     * shown.
     */
    public void preinit() {
        domainNameFieldTextChanged();
    }

    public void next() {
        // Values are saved before validation, so the settings and the static fields hold the
        // entered ports even when the check below rejects them.
        setProperties();

        // HTTP may also be 80 and SSL may also be 443. The connector gets -1, which turns the
        // exception off, so it must lie between 1024 and 65535.
        if (!checkPortValue(getHttpPort(), 80)
                || !checkPortValue(getSSLPort(), 443)
                || !checkPortValue(getConnectorPort(), -1)) {
            showErrorMessage(bundle.getString(
                    "ERR_DomainPanel.HttpPort.PorfNumberError"), "Error");
            // On a bad port, after the message, the iterator's current index is set to one less
            // than it was.
            getParentWizard().getWizardIterator()
                    .setCurrentItemIndex(getParentWizard()
                    .getWizardIterator()
                    .getCurrentItemIndex() - 1);
        }

    }

    /**
     * Document for the port fields that rejects each insertion as a whole: null text, text with
     * any non-digit, or text that would push the length past the limit.
     */
    public static class JTextFieldLimit
        extends PlainDocument {

        private int limit;
        private final DomainPanel domainPanel;

        JTextFieldLimit(DomainPanel domainPanel, int limit) {
            super();
            this.domainPanel = domainPanel;
            this.limit = limit;
        }

        public void insertString(int offset, String text, AttributeSet attr)
            throws BadLocationException {
            if (text == null) {
                return;
            }

            // A paste of "80a" inserts nothing at all, not "80".
            if (!domainPanel.hasNumber(text)) {
                return;
            }

            // With "8080" already in the field and a limit of 5, inserting "1" gives length 5 and
            // is kept, while inserting "12" would give 6 and is dropped.
            if ((getLength() + text.length()) <= limit) {
                super.insertString(offset, text, attr);
            }
        }
    }

    public void postinit() {
    }

    /**
     * setText fires the document listener, so the Next button state is re-evaluated.
     */
    public void setDomainName(String name) {
        domainNameField.setText(name);
    }

    /**
     * Getters trim, so surrounding spaces typed by the user are never stored or validated.
     */
    public String getDomainName() {
        return domainNameField.getText().trim();
    }

    public String getHttpPort() {
        return httpPortField.getText().trim();
    }

    public String getSSLPort() {
        return sslPortField.getText().trim();
    }

    public String getConnectorPort() {
        return connectorField.getText().trim();
    }

    public Wizard getParentWizard() {
        return parent;
    }

    /**
     * Enables Next only when all four fields hold text. It checks presence only: ports are
     * range-checked later in next, and the domain name is never validated.
     */
    private void domainNameFieldTextChanged() {
        if ((domainNameField.getText().length() == 0)
                || (domainNameField.getText() == null)
                || (sslPortField.getText().length() == 0)
                || (sslPortField.getText() == null)
                || (httpPortField.getText().length() == 0)
                || (httpPortField.getText() == null)
                || (connectorField.getText().length() == 0)
                || (connectorField.getText() == null)) {
            getParentWizard().setNextEnabled(false);
        } else {
            getParentWizard().setNextEnabled(true);
        }
    }

    private void setProperties() {
        // The wizard's settings object must be an Ifwk, or this cast throws ClassCastException.
        Ifwk ifwk = (Ifwk) getParentWizard().getSettingsObject();
        try {
            ifwk.setProperty("dname", this.getDomainName());
            ifwk.setProperty("http.port", this.getHttpPort());
            ifwk.setProperty("ssl.port", this.getSSLPort());
            ifwk.setProperty("connector.port", this.getConnectorPort());
        } catch (IfwkException e) {
            e.printStackTrace();
        }
        DNAME = this.getDomainName();
        HTTP_PORT = this.getHttpPort();
        SSL_PORT = this.getSSLPort();
    }

    /**
     * Static, so other code can get the same default without a panel. The local address is
     * resolved back to a name by reverse lookup; if the local host itself cannot be resolved, the
     * plain local host name is used, and "localhost" is the last fallback.
     */
    public static String getDefaultDomainName() {
        String thisHost = null;
        try {
            thisHost = InetAddress.getByName(InetAddress
                    .getLocalHost().getHostAddress()).getHostName();
        } catch (UnknownHostException e) {
            try {
                thisHost = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException ee) {
            }
        }
        if (thisHost == null) {
            thisHost = "localhost";

        } else {
            // Lowercased so the default looks the same however the name service capitalises it.
            thisHost = thisHost.toLowerCase();
        }
        return thisHost;
    }

}
