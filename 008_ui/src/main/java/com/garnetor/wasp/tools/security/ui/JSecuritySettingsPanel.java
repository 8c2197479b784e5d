/*
 * Edits the security settings section of either an XML configuration file or a running server's
 * admin service. setConfigFile and setConfigService pick the source and clear the other one.
 * updateServerContent then reads the section into a SecurityModuleConfig, and show copies it into
 * text fields and two-column table models. save copies the fields back into that same config
 * object, adds nested sections that are missing but now have content, and then flushes the file or
 * sends the section element to the service. The show flags only decide which tabs are built; the
 * models exist either way, so save also writes back parts whose tab is hidden.
 */
package com.garnetor.wasp.tools.security.ui;

import com.garnetor.config.xml.XMLConfigurable;
import com.garnetor.config.xml.XMLConfigurator;
import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.tools.common.ui.JNotifyPane;
import com.ixretia.wasp.bc.SysServices;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.garnetor.config.Configurable;
import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Editor of the security settings (the section "securityPreferences"/"main"), read from a
 * configuration file or from a server's admin service, and saved back to where they came from.
 * The flags choose the tabs shown.
 */
public class JSecuritySettingsPanel extends JPanel {
    /** Security providers, the initiating provider and the accepting providers. */
    public static final int MAIN = 1;
    /** Properties of the persistent store. */
    public static final int PSTORE = 2;
    /** Property serializers of the persistent store. */
    public static final int SERIALIZER = 4;
    /** The access controller. */
    public static final int ACCESS = 8;
    /** The updateable policy. */
    public static final int POLICY = 16;
    /** Security properties. */
    public static final int SECURITY = 32;
    /** Where the settings come from (file or admin service). */
    public static final int ENDPOINT = 64;

    /**
     * Type and name of the section looked up, or created, in a configuration file.
     */
    private static final String SECTION_TYPE = "securityPreferences";
    private static final String SECTION_NAME = "main";
    /**
     * Name of the admin service's preferences metadata entry that holds the security section.
     */
    private static final String PREFERENCES = "SecurityPreferences";

    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * Set on every read to show where the settings came from.
     */
    private final JLabel source = new JLabel("No security configuration opened");

    /**
     * Each table model has a name column and a class or value column. show fills them and save
     * reads them back, skipping rows whose name cell is blank.
     */
    private final DefaultTableModel providers = model("Name", "Class");
    private final JTextField initiating = new JTextField(20);
    /**
     * The accepting providers are one comma separated string here; save splits it again.
     */
    private final JTextField accepting = new JTextField(20);
    private final DefaultTableModel pstoreProperties = model("Name", "Value");
    private final DefaultTableModel serializers = model("Name", "Class");
    private final JTextField accessClass = new JTextField(30);
    private final DefaultTableModel accessProperties = model("Name", "Value");
    private final JTextField policyClass = new JTextField(30);
    private final DefaultTableModel policyProperties = model("Name", "Value");
    private final DefaultTableModel securityProperties = model("Name", "Value");

    /** The settings being edited: a file, or a server's admin service. */
    private XMLConfigurator configurator;
    /**
     * Used only while configurator is non-null, to tell it which file to read.
     */
    private String configFile;
    /**
     * Non-null only after setConfigService found the preferences; any failure there sets it back
     * to null, so updateServerContent doesn't read from a half-opened service.
     */
    private ServerPreferences service;
    /**
     * The metadata entry passed to getPreferences and setPreferences.
     */
    private PrefsMetadata servicePrefs;
    private String server;
    private String user;
    private String password;
    private String provider;
    /**
     * Null when nothing is open or the last read failed; save refuses to run then.
     */
    private SecurityModuleConfig config;
    /** The element of the settings being edited. */
    private Element section;

    /**
     * Tabs are added in a fixed order for the set bits. Example: show = MAIN | POLICY = 17 builds
     * only the Providers and Policy tabs, with no source label.
     */
    public JSecuritySettingsPanel(int show) {
        super(new BorderLayout());
        if ((show & MAIN) != 0) {
            JPanel main = new JPanel(new BorderLayout());
            main.add(table("providers", providers), BorderLayout.CENTER);
            JPanel names = new JPanel(new GridBagLayout());
            field(names, 0, "Initiating provider:", initiating);
            field(names, 1, "Accepting providers (comma separated):", accepting);
            main.add(names, BorderLayout.SOUTH);
            tabs.addTab("Providers", main);
        }
        if ((show & PSTORE) != 0)
            tabs.addTab("Persistent Store", table("pstoreProperties", pstoreProperties));
        if ((show & SERIALIZER) != 0)
            tabs.addTab("Serializers", table("serializers", serializers));
        if ((show & ACCESS) != 0)
            tabs.addTab("Access Controller", classAndProperties(accessClass, "accessProperties", accessProperties));
        if ((show & POLICY) != 0)
            tabs.addTab("Policy", classAndProperties(policyClass, "policyProperties", policyProperties));
        if ((show & SECURITY) != 0)
            tabs.addTab("Properties", table("securityProperties", securityProperties));
        add(tabs, BorderLayout.CENTER);
        if ((show & ENDPOINT) != 0)
            add(source, BorderLayout.SOUTH);
        initiating.setName("initiating");
        accepting.setName("accepting");
        accessClass.setName("accessClass");
        policyClass.setName("policyClass");
    }

    private static DefaultTableModel model(String first, String second) {
        return new DefaultTableModel(new Object[] {first, second}, 0);
    }

    private static JPanel table(String name, final DefaultTableModel model) {
        final JTable table = new JTable(model);
        table.setName(name);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton add = new JButton("Add");
        // New rows start blank and are saved only once a name is typed.
        add.addActionListener(e -> model.addRow(new Object[] {"", ""}));
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            // Ends an edit in progress first, so its value is stored in the model before the
            // selected row is removed.
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            int row = table.getSelectedRow();
            // Nothing happens when no row is selected.
            if (row >= 0)
                model.removeRow(row);
        });
        buttons.add(add);
        buttons.add(remove);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    private static JPanel classAndProperties(JTextField classField, String name, DefaultTableModel model) {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel top = new JPanel(new GridBagLayout());
        field(top, 0, "Class:", classField);
        panel.add(top, BorderLayout.NORTH);
        panel.add(table(name, model), BorderLayout.CENTER);
        return panel;
    }

    private static void field(JPanel panel, int y, String label, JTextField field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = y;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(field, c);
    }

    public JMenu[] getMenu() {
        JMenu menu = new JMenu("Settings");
        menu.setMnemonic('s');
        JMenuItem save = new JMenuItem("Save");
        save.setMnemonic('s');
        save.addActionListener(e -> saveWithMessage());
        menu.add(save);
        JMenuItem revert = new JMenuItem("Revert");
        revert.setMnemonic('r');
        // Revert just reads the source again, dropping edits not yet saved.
        revert.addActionListener(e -> updateServerContent());
        menu.add(revert);
        return new JMenu[] {menu};
    }

    public JToolBar[] getToolBar() {
        JToolBar bar = new JToolBar();
        JButton save = new JButton("Save");
        save.setToolTipText("Save the security settings");
        save.addActionListener(e -> saveWithMessage());
        bar.add(save);
        return new JToolBar[] {bar};
    }

    /** Opens the security settings of a configuration file; null closes the settings shown. */
    public void setConfigFile(String filename) throws RuntimeWrappedException {
        // Clearing service and config first makes updateServerContent take the file branch, or the
        // empty branch for null. If the file check below throws, config stays null so save
        // refuses, while the fields still show the earlier settings.
        service = null;
        configFile = filename;
        configurator = null;
        config = null;
        if (filename != null) {
            if (!new File(filename).isFile())
                throw new RuntimeWrappedException("No such file: " + filename);
            configurator = new XMLConfigurator();
        }
        updateServerContent();
    }

    /** Opens the security settings of the admin service of a running server. */
    public void setConfigService(String server, String username, String password, String provider)
            throws RuntimeWrappedException {
        this.server = server;
        this.user = username;
        this.password = password;
        this.provider = provider;
        configurator = null;
        config = null;
        configFile = null;
        try {
            // Credentials are set only for a named user, so a null user logs in anonymously; the
            // initiating provider is set even when it is null.
            service = (ServerPreferences) SysServices.lookup(server, "Administration", "5.0");
            if (username != null)
                SysServices.setCredentials(service, username, password);
            SysServices.setInitiatingProvider(service, provider);
            servicePrefs = null;
            PrefsMetadata[] all = service.getPrefsMetadata();
            // The loop doesn't stop at a match, so with several entries of that name the last one
            // is used; a null array leaves servicePrefs null.
            for (int i = 0; all != null && i < all.length; i++)
                if (PREFERENCES.equals(all[i].name))
                    servicePrefs = all[i];
        } catch (RuntimeWrappedException e) {
            service = null;
            throw e;
        } catch (Exception e) {
            service = null;
            throw new RuntimeWrappedException("Cannot open the admin service of " + server, e);
        }
        if (servicePrefs == null) {
            service = null;
            throw new RuntimeWrappedException("The server has no " + PREFERENCES);
        }
        updateServerContent();
    }

    /** Reads the settings again from the file or the service, dropping unsaved edits. */
    public void updateServerContent() throws RuntimeWrappedException {
        // Cleared first so a failed read leaves save refusing. show is then not reached, so the
        // view keeps its old contents.
        config = null;
        try {
            if (configurator != null) {
                // Initialising again re-reads the file, which is what drops unsaved edits on
                // revert.
                configurator.init(Collections.singletonMap("wasp.config.location", new File(configFile).getAbsolutePath()));
                Configurable c = configurator.getConfigurable(SECTION_TYPE, SECTION_NAME);
                // A file without the section gets an empty one added to the in-memory document; it
                // reaches the file only when save flushes.
                if (c == null) {
                    Document doc = configurator.getDocument();
                    Element e = doc.createElement(SECTION_TYPE);
                    e.setAttribute("name", SECTION_NAME);
                    doc.getDocumentElement().appendChild(e);
                    c = configurator.getConfigurable(SECTION_TYPE, SECTION_NAME);
                }
                section = c.getConfigElement();
                config = (SecurityModuleConfig) c.narrow(SecurityModuleConfig.class);
                source.setText("File: " + configFile);
            } else if (service != null) {
                // The service's element is wrapped so that save's edits through config land in
                // that same element, which save then sends back.
                section = service.getPreferences(servicePrefs);
                config = (SecurityModuleConfig) new XMLConfigurable(section, "", null, false, null)
                        .narrow(SecurityModuleConfig.class);
                source.setText("Admin service: " + server + (user != null ? " (" + user + ")" : ""));
            } else {
                source.setText("No security configuration opened");
            }
        } catch (RuntimeWrappedException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeWrappedException("Cannot read the security settings", e);
        }
        // With nothing open, config is null and show only clears the view.
        show(config);
    }

    private void show(SecurityModuleConfig c) {
        // Everything is cleared first so rows from a previously opened source don't remain.
        clear(providers);
        clear(pstoreProperties);
        clear(serializers);
        clear(accessProperties);
        clear(policyProperties);
        clear(securityProperties);
        initiating.setText("");
        accepting.setText("");
        accessClass.setText("");
        policyClass.setText("");
        if (c == null)
            return;
        SecurityModuleConfig.SecurityProvider[] p = c.getSecurityProviders();
        for (int i = 0; p != null && i < p.length; i++)
            providers.addRow(new Object[] {p[i].getProviderName(), p[i].getProviderClass()});
        initiating.setText(nonNull(c.getInitiatingSecurityProvider()));
        String[] a = c.getAcceptingSecurityProviders();
        // Joined with a comma and a space; save splits on commas and trims, so "a, b" comes back
        // as a and b.
        accepting.setText(a == null ? "" : String.join(", ", a));
        rows(securityProperties, c.getProperties());
        // The persistent store, access controller and policy are shown only when their nested
        // section exists; otherwise their tabs stay empty.
        if (c.getPStoreInitParams() != null) {
            rows(pstoreProperties, c.getPStoreInitParams().getProperties());
            SecurityModuleConfig.PropertySerializer[] s = c.getPStoreInitParams().getPropertySerializers();
            for (int i = 0; s != null && i < s.length; i++)
                serializers.addRow(new Object[] {s[i].getSerializerName(), s[i].getProviderClass()});
        }
        if (c.getAccessController() != null) {
            accessClass.setText(nonNull(c.getAccessController().getProviderClass()));
            rows(accessProperties, c.getAccessController().getProperties());
        }
        if (c.getUpdateablePolicy() != null) {
            policyClass.setText(nonNull(c.getUpdateablePolicy().getProviderClass()));
            rows(policyProperties, c.getUpdateablePolicy().getProperties());
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void clear(DefaultTableModel m) {
        m.setRowCount(0);
    }

    private static void rows(DefaultTableModel m, Property[] props) {
        for (int i = 0; props != null && i < props.length; i++)
            m.addRow(new Object[] {props[i].getName(), props[i].getValue()});
    }

    private void saveWithMessage() {
        try {
            save();
        } catch (RuntimeWrappedException e) {
            // Failures are shown in a dialog instead of propagating into the menu or toolbar
            // listener.
            JNotifyPane.showMessageDialog(this, "Can't save the security settings:\n" + e.getMessage(),
                    "Save Error", 5);
        }
    }

    /** Writes the edited settings back to the file or the admin service. */
    public void save() throws RuntimeWrappedException {
        if (config == null)
            throw new RuntimeWrappedException("No security configuration opened");
        // A cell still being edited holds its text in the editor, not the model, so editing is
        // stopped before the models are read.
        for (JTable t : tables())
            if (t.isEditing())
                t.getCellEditor().stopCellEditing();
        SecurityModuleConfig c = config;

        List<SecurityModuleConfig.SecurityProvider> p = new ArrayList<>();
        // Example: rows ("", "a.B") and ("p", "") give one provider, p, with an empty class; the
        // first row has no name and is dropped.
        for (int i = 0; i < providers.getRowCount(); i++) {
            if (cell(providers, i, 0).length() == 0)
                continue;
            SecurityModuleConfig.SecurityProvider sp = c.newSecurityProvider();
            sp.setProviderName(cell(providers, i, 0));
            sp.setProviderClass(cell(providers, i, 1));
            p.add(sp);
        }
        c.setSecurityProviders(p.toArray(new SecurityModuleConfig.SecurityProvider[0]));
        // Blank text becomes null rather than an empty string.
        c.setInitiatingSecurityProvider(empty(initiating.getText()));
        List<String> names = new ArrayList<>();
        // Example: "a, ,b" gives the names a and b; an empty field gives an empty array.
        for (String n : accepting.getText().split(","))
            if (n.trim().length() > 0)
                names.add(n.trim());
        c.setAcceptingSecurityProviders(names.toArray(new String[0]));
        c.setProperties(properties(securityProperties, c::newProperty));

        SecurityModuleConfig.PStoreInitParams ps = c.getPStoreInitParams();
        // A missing nested section is created only when its tab has content, then looked up again
        // through c so that ps refers to the new element. An existing section is kept even when
        // its tab is emptied; its lists are then just set empty.
        if (ps == null && (pstoreProperties.getRowCount() > 0 || serializers.getRowCount() > 0)) {
            newSection("PStoreInitParams");
            ps = c.getPStoreInitParams();
        }
        if (ps != null) {
            ps.setProperties(properties(pstoreProperties, ps::newProperty));
            List<SecurityModuleConfig.PropertySerializer> s = new ArrayList<>();
            for (int i = 0; i < serializers.getRowCount(); i++) {
                if (cell(serializers, i, 0).length() == 0)
                    continue;
                SecurityModuleConfig.PropertySerializer ser = ps.newPropertySerializer();
                ser.setSerializerName(cell(serializers, i, 0));
                ser.setProviderClass(cell(serializers, i, 1));
                s.add(ser);
            }
            ps.setPropertySerializers(s.toArray(new SecurityModuleConfig.PropertySerializer[0]));
        }

        SecurityModuleConfig.AccessController ac = c.getAccessController();
        // Same rule as for the persistent store: a class name or any row creates the section.
        if (ac == null && (accessClass.getText().trim().length() > 0 || accessProperties.getRowCount() > 0)) {
            newSection("accessController");
            ac = c.getAccessController();
        }
        if (ac != null) {
            // A blank class field stores null.
            ac.setProviderClass(empty(accessClass.getText()));
            ac.setProperties(properties(accessProperties, ac::newProperty));
        }
        SecurityModuleConfig.UpdateablePolicy up = c.getUpdateablePolicy();
        if (up == null && (policyClass.getText().trim().length() > 0 || policyProperties.getRowCount() > 0)) {
            newSection("updateablePolicy");
            up = c.getUpdateablePolicy();
        }
        if (up != null) {
            up.setProviderClass(empty(policyClass.getText()));
            up.setProperties(properties(policyProperties, up::newProperty));
        }

        try {
            if (configurator != null) {
                configurator.flush();
            } else if (service != null) {
                // The whole section element is sent. Any warnings the service returns are raised
                // as one exception with a warning per line, so the save is reported as failed.
                String[] warnings = service.setPreferences(servicePrefs, section);
                if (warnings != null && warnings.length > 0)
                    throw new RuntimeWrappedException(String.join("\n", warnings));
            }
        } catch (RuntimeWrappedException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeWrappedException("Cannot save the security settings", e);
        }
    }

    /** Adds an empty nested section of that name to the settings. */
    private void newSection(String name) {
        // In file mode the section belongs to the configurator's document, so the new element is
        // written on the next flush.
        section.appendChild(section.getOwnerDocument().createElement(name));
    }

    /**
     * The factory creates each Property from the object that will own it. Example: rows ("k", "v")
     * and ("", "x") give the single property k=v.
     */
    private static Property[] properties(DefaultTableModel m, java.util.function.Supplier<Property> factory) {
        List<Property> list = new ArrayList<>();
        for (int i = 0; i < m.getRowCount(); i++) {
            if (cell(m, i, 0).length() == 0)
                continue;
            Property p = factory.get();
            p.setName(cell(m, i, 0));
            p.setValue(cell(m, i, 1));
            list.add(p);
        }
        return list.toArray(new Property[0]);
    }

    private static String cell(DefaultTableModel m, int row, int column) {
        Object v = m.getValueAt(row, column);
        // Null cells read as empty and values are trimmed, so a name made only of spaces counts as
        // blank.
        return v == null ? "" : v.toString().trim();
    }

    private static String empty(String s) {
        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * Collects every JTable in this panel's component tree; only tabs that were built have tables.
     */
    private List<JTable> tables() {
        List<JTable> list = new ArrayList<>();
        collect(this, list);
        return list;
    }

    /**
     * Recurses through containers such as tab panes and scroll panes to reach the tables inside
     * them; a JTable's own children are not searched.
     */
    private static void collect(java.awt.Container c, List<JTable> list) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JTable)
                list.add((JTable) child);
            else if (child instanceof java.awt.Container)
                collect((java.awt.Container) child, list);
        }
    }
}
