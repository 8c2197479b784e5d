/*
 * Welcome step that, when the user moves on, compares the Java runtime running the installer with
 * the one named by the JAVA_HOME environment variable and warns when they seem to differ. The
 * check reads JAVA_HOME from the process environment, builds the path of the java executable under
 * its bin directory, runs it with -version and looks for the running JVM's java.version string in
 * its error output. Each warning is advisory: next always goes on to the superclass's next.
 */
package com.ixretia.installer.panels;

import com.ixretia.wizard.Wizard;
import com.ixretia.wizard.panels.WelcomePanel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.tools.ant.taskdefs.Execute;

public class JavaCheckingWelcomePanel
    extends WelcomePanel {

    public JavaCheckingWelcomePanel(Wizard parent) {
        super(parent);
    }

    public JavaCheckingWelcomePanel(Wizard parent, String bundlePath) {
        super(parent, bundlePath);
    }

    public void next() {
        // The check runs before super.next and only shows messages, so it never stops the wizard
        // from advancing.
        checkIfCurrentJavaIsAlsoJavaHome();
        super.next();
    }

    private void checkIfCurrentJavaIsAlsoJavaHome() {

        String environmentJavaHome = getEnvironmentJavaHome();
        if (environmentJavaHome == null || environmentJavaHome.length() == 0) {
            showMessage("Environment variable JAVA_HOME is not set as recommended.", "Warning");
            return;
        }

        String javaExePath = environmentJavaHome + File.separator + "bin"
        + File.separator + "java";
        // The ".exe" suffix is added when the OS name contains "windows" in any case, because on
        // Windows the file check below needs the full file name.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
            javaExePath += ".exe";
        }

        File f = new File(javaExePath);
        if (!f.canRead()) {
            showMessage("Cannot find the java executable in the path given by environment variable JAVA_HOME.", "Warning");
            return;
        }

        if (!checkJavaVersion(javaExePath)) {
            showMessage("This installation program was probably started with a version of the Java runtime other than that referenced by the JAVA_HOME environment variable. This is not recommended.", "Warning");
            return;  
        }
    }

    /**
     * Scans the environment lines in "NAME=value" form and uses the first line that starts with
     * JAVA_HOME. The value is the text between the first and the next '='; for "JAVA_HOME=" there
     * is no second token, so the result is null.
     */
    private String getEnvironmentJavaHome() {
        Iterator envLineIter = Execute.getProcEnvironment().iterator();
        while (envLineIter.hasNext()) {
            String line = (String) (envLineIter.next());
            if (line.startsWith("JAVA_HOME")) {
                StringTokenizer tokenizer = new StringTokenizer(line, "=");
                tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    return tokenizer.nextToken().trim();
                } else {
                    return null;
                }
            }
        }
        return null;  
    }

    /**
     * Returns true when some line of the child's "-version" error output contains this JVM's
     * java.version. For example, a running version of "1.8.0_292" matches the line 'java version
     * "1.8.0_292"'.
     */
    private boolean checkJavaVersion(String javaExePath) {  
        String thisJavaVersion = System.getProperty("java.version");

        try {
            Process childProc = Runtime.getRuntime().exec(new String[] {javaExePath, "-version"});
            try {
            // Closing the child's standard input signals that no input will follow.
            childProc.getOutputStream().close();
            int c;
            StringBuffer buf = new StringBuffer();
            InputStream err  = childProc.getErrorStream();
            while ((c=err.read())!=-1) {
                if (c == '\n') {
                    // Each finished line is searched for the version and the buffer is reset for
                    // the next line; only lines ended by '\n' are tested.
                    if (buf.indexOf(thisJavaVersion) > -1) {
                        return true;
                    } else {
                        buf = new StringBuffer();  
                    } 
                } else {
                    buf.append((char)c);   
                }
            }
            err.close();
            return false; 
            } finally {
                try {
                    childProc.getErrorStream().close();
                    childProc.getInputStream().close();
                } catch (IOException ignored) {
                    // the streams are released by destroy() below
                }
                // destroy runs whether a match returned early, the loop ended or reading failed.
                childProc.destroy();
            }
        } catch (IOException e) {
           // the version cannot be checked, so no warning is shown
           return true;  
        }

    }

}
