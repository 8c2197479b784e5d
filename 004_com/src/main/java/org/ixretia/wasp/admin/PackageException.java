package org.ixretia.wasp.admin;

/** Error of the package repository (deploy, undeploy, lookup). */
public class PackageException extends Exception {
    public PackageException(String message) {
        super(message);
    }

    public PackageException(String message, Throwable cause) {
        super(message, cause);
    }
}
