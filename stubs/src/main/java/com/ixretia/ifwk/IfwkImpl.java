// Stand-in for the installer framework (com.ixretia.ifwk): a plain installer engine. It keeps the
// settings, writes them as a properties file, and installs by copying the files of a payload
// directory (if one is given) into the target directory, followed by conf/install.properties.
package com.ixretia.ifwk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import com.ixretia.ifwk.ifaces.IProgressPanel;
import com.ixretia.ifwk.ifaces.Ifwk;

public class IfwkImpl implements Ifwk {
    private final Properties properties = new Properties();
    private final File payload;

    /** @param payload directory whose contents are installed, or null for none */
    public IfwkImpl(File payload) {
        this.payload = payload;
    }

    public synchronized void setProperty(String name, String value) throws IfwkException {
        if (name == null || value == null)
            throw new IfwkException("property name and value are required");
        properties.setProperty(name, value);
    }

    public synchronized String getProperty(String name) {
        return properties.getProperty(name);
    }

    public synchronized void saveConfiguration(File file) throws IfwkException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
            throw new IfwkException("cannot create directory " + dir);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "installation settings");
        } catch (IOException e) {
            throw new IfwkException("cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    public void install(File targetDir, IProgressPanel progress) throws IfwkException {
        if (targetDir.exists() && !targetDir.isDirectory())
            throw new IfwkException(targetDir + " is not a directory");
        List<Path> files = new ArrayList<Path>();
        try {
            if (payload != null) {
                try (Stream<Path> s = Files.walk(payload.toPath())) {
                    s.filter(Files::isRegularFile).forEach(files::add);
                }
            }
            for (int i = 0; i < files.size(); i++) {
                Path rel = payload.toPath().relativize(files.get(i));
                progress.setProgress(100 * i / (files.size() + 1), "Copying " + rel);
                Path to = targetDir.toPath().resolve(rel);
                Files.createDirectories(to.getParent());
                Files.copy(files.get(i), to, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IfwkException("installation failed: " + e.getMessage(), e);
        }
        progress.setProgress(100 * files.size() / (files.size() + 1), "Writing the configuration");
        saveConfiguration(new File(targetDir, "conf" + File.separator + "install.properties"));
        progress.setProgress(100, "Done");
    }
}
