/*
 * Declares the deploy service's operations on packages identified by Package. It lists contexts
 * and packages, fills a caller-supplied MessageAttachment with a package's deployment descriptor
 * or archive, and deploys, redeploys and undeploys archives, with PackageException reporting
 * failures.
 */
package org.ixretia.wasp.admin;

import org.garnetor.wasp.types.MessageAttachment;

/** The deploy service: lists, deploys, redeploys, undeploys and hands out packages. */
public interface DeployService {
    String[] getContexts();

    String getSystemContext();

    PackageInfo[] getAllPackages();

    PackageInfo[] getPackages(String contextURL);

    PackageInfo getPackage(Package pckg);

    PackageInfo findPackage(String targetNamespace, String name, String contextURL);

    void getPackageDD(Package pckg, MessageAttachment dd) throws PackageException;

    void getPackageDD(Package pckg, MessageAttachment dd, String ddNamespaceURI) throws PackageException;

    /**
     * Unlike the other overloads, this one takes an org.garnetor.wasp.MessageAttachment and names
     * a target class loader.
     */
    Package deployPackage(String contextURL, String targetClassLoader, boolean disabled,
                          org.garnetor.wasp.MessageAttachment jar) throws PackageException;

    Package deployPackage(String contextURL, boolean disabled, MessageAttachment jar) throws PackageException;

    void undeployPackage(Package pckg, boolean force) throws PackageException;

    Package redeployPackage(String contextURL, boolean disabled, MessageAttachment jar, boolean force)
            throws PackageException;

    void getPackage(Package pckg, MessageAttachment jar) throws PackageException;
}
