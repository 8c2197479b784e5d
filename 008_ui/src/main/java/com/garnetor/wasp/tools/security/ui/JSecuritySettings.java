/*
 * Hosts the security settings panel in a frame and wraps it with a File menu and a toolbar for
 * opening either an XML configuration file or an admin service. Both routes end in the panel's
 * setConfigFile or setConfigService, and a RuntimeWrappedException from either is shown in a
 * dialog. The constructor builds the panel first and then runs initComponents. Only after that
 * does it append the panel's own menus and toolbars, because menuBar and toolPanel are null until
 * initComponents creates them. The start location for the file chooser is worked out once and
 * cached in lastOpenedFile.
 */
package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.tools.ToolStyle;
import com.garnetor.wasp.tools.common.ui.CustomFileFilter;
import com.garnetor.wasp.tools.common.ui.JNotifyPane;
import com.ixretia.wasp.bc.SysServices;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.webservice.client.WebServiceLookupException;
import org.ixretia.wasp.Version;

/**
 * An application displaying Wasp Security Settings screen
 */
public class JSecuritySettings extends javax.swing.JFrame {


    /** Whether the application is running in standalone mode */
    public static boolean standalone = false;

    /** Security Settings panel */
    private JSecuritySettingsPanel securitySettingsPanel;

    /** Panel flags, see JSecuritySettingsPanel */
    public static int MAIN = JSecuritySettingsPanel.MAIN;

    /**
     * Copies of the panel's flags, so that callers of JSecuritySettings(int) do not need to refer
     * to the panel class; the default constructor ORs all seven together.
     */
    public static int PSTORE = JSecuritySettingsPanel.PSTORE;

    public static int SERIALIZER = JSecuritySettingsPanel.SERIALIZER;

    public static int ACCESS = JSecuritySettingsPanel.ACCESS;

    public static int POLICY = JSecuritySettingsPanel.POLICY;

    public static int SECURITY = JSecuritySettingsPanel.SECURITY;

    public static int ENDPOINT = JSecuritySettingsPanel.ENDPOINT;

    /** Last opened security configuration file */
    private File lastOpenedFile = null;

    /** File operations */
    private javax.swing.JButton openFileButton;
    private javax.swing.JButton openServiceButton;
    private javax.swing.JMenuItem openFileMenuItem;
    private javax.swing.JMenuBar menuBar;

    /** "Exit" menu */
    private javax.swing.JMenuItem exitMenuItem;

    /** Refresh content menu item */
    private javax.swing.JMenuItem refreshMenuItem;

    /* Admin Service */
    private javax.swing.JMenuItem openIServiceMenuItem;

    /**
     * toolPanel holds this frame's file toolbar first, followed by each toolbar the panel
     * supplies.
     */
    private javax.swing.JToolBar toolBar;
    private javax.swing.JPanel toolPanel;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator1;

    /** "File" menu */
    private javax.swing.JMenu fileMenu;


    /**
     * Creates an application to show Security Settings
     */
    public JSecuritySettings() {
        // Requests every section by combining all seven flags into one mask for the panel.
        this (MAIN | PSTORE | SERIALIZER | ACCESS | POLICY | SECURITY | ENDPOINT);
    }

    /**
     * Creates an application to show Security Settings
     */
    public JSecuritySettings(int show) {
        super();

        // Set the frame icon
        setIconImage(Toolkit.getDefaultToolkit().createImage(
            getClass().getResource("/com/garnetor/wasp/tools/security/resource/property.gif")));

        // Create and add panel
        securitySettingsPanel = new JSecuritySettingsPanel(show);
        // The panel takes the CENTER region; initComponents later puts toolPanel in NORTH.
        getContentPane().add(securitySettingsPanel, BorderLayout.CENTER);

        // Initialize components
        initComponents();

        // Setup menu bar
        JMenu[] menus = securitySettingsPanel.getMenu();
        // The panel's menus land after the File menu, because initComponents has already added
        // fileMenu to menuBar.
        for (int i = 0; i < menus.length; i++) {
            menuBar.add(menus[i]);
        }

        // If running as standalone application, show proper "About" box
        if (standalone) {
            // standalone is static and is read here, at construction time, so main sets it before
            // building the frame; the Help menu is added after the panel's menus.
            JMenuItem aboutItem = new JMenuItem();

            aboutItem.setMnemonic('a');
            aboutItem.setText("About");
            aboutItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    JNotifyPane.showMessageDialog(
                        JSecuritySettings.this, "Security Settings Tool\n\n" + Version.getVersionDescription() + "\n\n" + Version.getCopyright(),
                        "About Security Settings Tool", 2);
                }
            });

            JMenu helpMenu = new JMenu();
            helpMenu.setMnemonic('h');
            helpMenu.setText("Help");
            helpMenu.add(aboutItem);
            menuBar.add(helpMenu);
        }

        // Get toolbar(s)
        JToolBar[] tools = securitySettingsPanel.getToolBar();
        // Must run after initComponents, because toolPanel is created there; these toolbars follow
        // the file toolbar in left-to-right order.
        for (int i = 0; i < tools.length; i++) {
            toolPanel.add(tools[i]);
        }
    }

    /**
     * Delegates to the panel, and any RuntimeWrappedException passes through to the caller;
     * openFile catches it and reports it.
     */
    public void setConfigFile(String filename) throws RuntimeWrappedException {
        securitySettingsPanel.setConfigFile(filename);
    }

    /**
     * Delegates to the panel unchanged, and the exception passes through; openService supplies the
     * values, and pass and provider may be null.
     */
    public void setConfigService(String server, String username, String password, String provider) throws RuntimeWrappedException {
        securitySettingsPanel.setConfigService(server, username, password, provider);
    }

    /**
     * Wasp tools entry point. JSecuritySettings can be started calling
     * this method (used for standalone execution)
     */
    public static void main(String[] args) {
        // Set before the constructor runs so that the Help/About menu is created.
        standalone = true;
        ToolStyle.setupLookAndFeel();
        JSecuritySettings frame = new JSecuritySettings();
        try {
            // A failure here is ignored so that the frame is still shown.
            frame.setConfigFile(null);
        } catch (RuntimeWrappedException rex) {
        }
        frame.show();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        toolPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        openFileButton = new javax.swing.JButton();
        openServiceButton = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        openFileMenuItem = new javax.swing.JMenuItem();
        openIServiceMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        refreshMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();

        setTitle("Security Settings");
        // Closing the window does nothing by default, so the windowClosing handler below is the
        // only close path; it ends the JVM through exitForm.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm();
            }
        });

        // Left alignment with zero gaps places the toolbars flush against each other.
        toolPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        openFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/garnetor/wasp/tools/security/resource/openFile.gif")));
        openFileButton.setToolTipText("Open File ...");
        openFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileButtonActionPerformed();
            }
        });
        toolBar.add(openFileButton);
        openServiceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/garnetor/wasp/tools/security/resource/openService.gif")));
        openServiceButton.setToolTipText("Open Admin Service ...");
        openServiceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openServiceButtonActionPerformed();
            }
        });
        toolBar.add(openServiceButton);
        toolPanel.add(toolBar);
        getContentPane().add(toolPanel, BorderLayout.NORTH);
        

        fileMenu.setMnemonic('f');
        fileMenu.setText("File");
        openFileMenuItem.setMnemonic('f');
        openFileMenuItem.setText("Open File ...");
        openFileMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileMenuItemActionPerformed();
            }
        });

        fileMenu.add(openFileMenuItem);
        openIServiceMenuItem.setMnemonic('s');
        openIServiceMenuItem.setText("Open Admin Service ...");
        openIServiceMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openIServiceMenuItemActionPerformed();
            }
        });
        fileMenu.add(openIServiceMenuItem);
        fileMenu.add(jSeparator1);
        refreshMenuItem.setMnemonic('r');
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshMenuItemActionPerformed();
            }
        });

        fileMenu.add(refreshMenuItem);
        fileMenu.add(jSeparator2);

        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed();
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);

        // Sizes the frame to the components present at this point, before the constructor adds the
        // panel's toolbars.
        pack();
    }

    private void refreshMenuItemActionPerformed () {
        // Refresh only asks the panel to reload its server content; the frame keeps no state of
        // its own for this.
        securitySettingsPanel.updateServerContent();
    }

    private void openServiceButtonActionPerformed() {
        openService();
    }

    private void openFileButtonActionPerformed() {
        openFile();
    }

    private void exitMenuItemActionPerformed() {
        dispose();
        // Does the same as exitForm: it releases the frame and then terminates the whole JVM.
        System.exit(0);
    }

    private void openFileMenuItemActionPerformed () {
        openFile();
    }

    private void openIServiceMenuItemActionPerformed() {
        openService();
    }

    /**
     * Exit the Application
     */
    final void exitForm() {
        dispose();
        System.exit(0);
    }

    /**
     * Try and find the default Wasp configuration directory
     */
    private File getLastOpenedFile() {
        // The value is computed only while nothing is cached; once a path is found, or openFile
        // stores a selection, that value is returned directly.
        if (lastOpenedFile == null) {
            // The system property is used as given; only the fallback below appends "conf".
            String waspLocation = System.getProperty("wasp.location");
            if (waspLocation == null) {
                // Check "wasp.properties"
                try {
                    Properties props = new Properties();
                    // The class is loaded lazily through classForName and kept in settingsClass,
                    // and its class loader locates the properties resource.
                    InputStream in = (settingsClass == null ? (settingsClass = classForName("com.garnetor.wasp.tools.security.ui.JSecuritySettings")) : settingsClass).getClassLoader().getResourceAsStream("META-INF/wasp.properties");
                    try {
                        // A missing resource gives a null stream, and load then throws; a missing
                        // key leaves waspLocation null and makes endsWith throw. In both cases the
                        // catch below keeps waspLocation null.
                        props.load(in);
                    } finally {
                        if (in != null) in.close();
                    }
                    waspLocation = props.getProperty("wasp.location");
                    // Example: "/opt/wasp" becomes "/opt/wasp/" and then "/opt/wasp/conf" on a
                    // system whose separator is "/".
                    if (!waspLocation.endsWith(File.separator)) waspLocation += File.separator;
                    waspLocation += "conf";
                } catch (Exception ex) {
                }
            }
                if (waspLocation != null) {
                    try {
                        File f = new File(waspLocation);
                        // The path is cached only if it exists; otherwise lastOpenedFile stays
                        // null and the lookup is repeated on the next call.
                        if (f.exists()) lastOpenedFile = f;
                    } catch (Exception ex) {
                    }

                }
        }
        return lastOpenedFile;
    }

    /**
     * File open
     */
    private void openFile() {
        // Display a chooser
        JFileChooser chooser = new JFileChooser();
        CustomFileFilter filter = new CustomFileFilter(new String[] { "xml" }, "XML Files");
        chooser.addChoosableFileFilter(filter);

        File curFile = getLastOpenedFile();
        if (curFile != null) {
            // On first use this is normally the conf directory, so the dialog opens there; after a
            // selection it is a file, which is preselected.
            if (curFile.isDirectory()) {
                chooser.setCurrentDirectory(curFile);
            } else {
                chooser.setSelectedFile(curFile);
            }
        }

        int returnValue = chooser.showOpenDialog(this);

        // Cancel or error leaves both lastOpenedFile and the current configuration unchanged.
        if (returnValue != JFileChooser.APPROVE_OPTION) return;

        // Recorded before the file is applied, so even a file that fails to open becomes the start
        // point of the next dialog.
        lastOpenedFile = chooser.getSelectedFile();
        String configFile = chooser.getSelectedFile().toString();

        // Set this file as selected configuration
        try {
            setConfigFile(configFile);
        } catch (RuntimeWrappedException rex) {
            JNotifyPane.showMessageDialog(this, "Can't open config file: \n" +configFile+"\n"+rex.getMessage(),
                "File Open Error", 5);
        }
    }

    /**
     * Service (Admin) open
     */
    private void openService () {

        // Display Admin Service Login dialog
        JAdminServiceLoginPanel login = new JAdminServiceLoginPanel();
        // Allows the login panel to leave the provider empty, which triggers the lookup further
        // down.
        login.setAllowsAutoDetectSecurityProvider(true);

        int resultValue = JNotifyPane.showCustomDialog(this, login, "Open Admin Service",
            24);
        // Any result other than 1 abandons the open, and nothing changes.
        if (resultValue != 1) return;
            String server = login.getServer();
            // A null or empty server also abandons the open, without an error message.
            if (server == null || server.length() < 1) return;

        String user = login.getUser();
        // Password and provider are read only when a user is given; a null user leaves both null,
        // which forces provider autodetection.
        String pass = (user != null ? login.getPass(): null);
        String provider = (user != null ? login.getProvider(): null);

        if (provider == null) { // Try autodetecting security provider
            try {
                // Asks for the requirements of the server's "Administration" endpoint. Only the
                // first entry is used, so a result of {"A", "B"} gives provider "A", while an
                // empty or null array leaves provider null.
                String[] providers = SysServices.getAnRequirementsForEndpoint(server, "Administration");
                if (providers != null && providers.length > 0) {
                    provider = providers[0];
                }
            } catch (WebServiceLookupException wex) {
                // A lookup failure is reported, but the login still goes ahead with provider null.
                JNotifyPane.showMessageDialog(this, "Can't autodetect security requirements: "+server+"\n"+wex.getMessage(),
                    "Admin Service Lookup Error", 5);
            }
        }

        // Set this service as selected configuration (if any)
        try {
            // Replaces the current configuration with the service; on failure the dialog shows the
            // server and the exception message.
            setConfigService(server, user, pass, provider);
        } catch (RuntimeWrappedException rex) {
            JNotifyPane.showMessageDialog(this, "Can't login to Admin Service: \n"+server+"\n"+rex.getMessage(),
                "Admin Service Error", 5);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
     * Error, the catch (Exception) in getLastOpenedFile does not catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Filled in on first use by getLastOpenedFile and reused on every later lookup.
     */
    static Class settingsClass;

}
