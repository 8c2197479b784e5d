// Stand-in for the host database layer: the database configuration cannot be read.
package com.ixretia.database.config;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) { super(message); }
}
