/*
 * Exposes package management by handing each operation to the PackageRepository that Context
 * holds, adding argument checks, stream handling and descriptor namespace validation around those
 * calls. Deploy and redeploy read a package archive from a MessageAttachment stream, pass it to
 * the repository and close it afterwards. The getters work the other way: they fill an attachment
 * with a stream from the repository and set its content type. Descriptor requests first pass their
 * namespace through checkDDNameSpace, which maps the "latest" alias to ddVersion; setDDVersion can
 * change that value. IOExceptions are rewrapped as PackageException.
 */
package com.ixretia.wasp.admin;

import com.garnetor.debug.Category;
import com.ixretia.wasp.admin.utils.WsdlHelper;
import com.ixretia.wasp.dd.DescriptorConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.namespace.QName;

import org.garnetor.wasp.Context;
import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.admin.DeployService;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.dd.DeploymentDescriptor;
import org.ixretia.wasp.dd.ServiceEndpoint;

/**
 * Implements DeployService, a service to manage packages.
 *
 */
public class DeployServiceImpl implements DeployService {

    private static final Category cat =
        Category.getCategory("com.ixretia.wasp.admin.DeployServiceImpl");

    /**
     * Namespace returned for the "latest" alias in checkDDNameSpace; setDDVersion can replace it,
     * and the new value is not checked against the supported set.
     */
    private String ddVersion = "http://ixretia.com/wasp/package/1.3";

    /**
     * Namespaces accepted by checkDDNameSpace; filled once by the static block below and never
     * changed elsewhere in this class.
     */
    private static final HashSet SUPPORTED_DD_NAMESPACES = new HashSet(4);

    static {
        SUPPORTED_DD_NAMESPACES.add("http://ixretia.com/wasp/package/1.0");
        SUPPORTED_DD_NAMESPACES.add("http://ixretia.com/wasp/package/1.1");
        SUPPORTED_DD_NAMESPACES.add("http://ixretia.com/wasp/package/1.2");
        SUPPORTED_DD_NAMESPACES.add("http://ixretia.com/wasp/package/1.3");
    }

    /**
     * Obtain PackageRepository from Context.
     */
    protected PackageRepository getPackageRepository() {
        // Looked up anew on every call rather than cached, so each operation uses whatever
        // repository instance Context holds at that moment.
        return (PackageRepository) Context.getInstance("org.ixretia.wasp.admin.PackageRepository");
    }

    /**
     * @param ddNamespaceURI namespace uri of deployment descriptor to return by default.
     */
    protected void setDDVersion(String ddNamespaceURI) {
        ddVersion = ddNamespaceURI;
    }

    /**
     * @see DeployService#getContexts()
     */
    public String[] getContexts() {
        return getPackageRepository().getContexts();
    }

    /**
     * @see DeployService#getSystemContext()
     */
    public String getSystemContext() {
        return getPackageRepository().getSystemContext();
    }

    /**
     * @see DeployService#getAllPackages()
     */
    public PackageInfo[] getAllPackages() {
        return filterPackageInfos(getPackageRepository().getAllPackages());
    }

    /**
     * @see DeployService#getPackages(String contextURL)
     */
    public PackageInfo[] getPackages(String contextURL) {
        return filterPackageInfos(getPackageRepository().getPackages(contextURL));
    }

    /**
     * @see DeployService#getPackage
     */
    public PackageInfo getPackage(Package pckg) {
        return getPackageRepository().getPackage(pckg);
    }

    /**
     * @see DeployService#findPackage
     */
    public PackageInfo findPackage(String targetNamespace, String name, String contextURL) {
        return getPackageRepository().findPackage(targetNamespace, name, contextURL);
    }

    /**
     * @see DeployService#getPackageDD
     */
    public void getPackageDD(Package pckg, MessageAttachment dd) throws PackageException {
        // Without an explicit namespace the descriptor is requested in the 1.0 format, not in
        // ddVersion.
        getPackageDD(pckg, dd, "http://ixretia.com/wasp/package/1.0");
    }

    /**
     * @see DeployService#getPackageDD
     */
    public void getPackageDD(Package pckg, MessageAttachment dd, String ddNamespaceURI) throws PackageException {
        InputStream inputStream;
        if (pckg == null)
            throw new PackageException("Specified package(NULL) doesn't exist");
        // Validation runs before the repository is touched, so an unsupported namespace fails
        // without opening any stream.
        ddNamespaceURI = checkDDNameSpace( ddNamespaceURI);
        try {
            inputStream = getPackageRepository().getPackageDDAsStream(pckg, ddNamespaceURI);
            if (inputStream == null)
                throw new PackageException("Specified package doesn't exist");

            // With an attachment, the open stream is handed over to it and not closed here;
            // without one, the stream is closed at once so it does not stay open.
            if (dd != null) {
                dd.setData(inputStream);
                dd.setContentType("text/xml; charset=utf-8");
            } else {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new PackageException("Can't get package", e);
        }
    }

    /**
     * check if this ddNamespaceURI is supported.
     *
     * @param ddNamespaceURI possible DD namespace
     * @return ddNamespaceURI
     * @throws PackageException if deployment descriptor is not supported
     */
    protected String checkDDNameSpace(String ddNamespaceURI) throws PackageException {
        // The alias is tested before the null check: "latest" gives ddVersion (1.3 unless
        // changed), null gives 1.1, "1.2" comes back unchanged, and any other string throws.
        if ("http://ixretia.com/wasp/package/latest".equals(ddNamespaceURI)) {
            return this.ddVersion;
        }
        if (ddNamespaceURI == null) {
            ddNamespaceURI = "http://ixretia.com/wasp/package/1.1";
        } else {
            if (!SUPPORTED_DD_NAMESPACES.contains(ddNamespaceURI)) {
                throw new PackageException("Deployment descriptor namespace "+ ddNamespaceURI +" is not supported");
            }
        }
        return ddNamespaceURI;
    }

    /**
     * @see DeployService#deployPackage
     */
    public Package deployPackage(String contextURL, String targetClassLoader, boolean disabled, org.garnetor.wasp.MessageAttachment jar) throws PackageException {
        // The class loader argument is ignored; deployment goes through the three-argument
        // overload.
        return deployPackage(contextURL, disabled, jar);
    }

    /**
     * @see DeployService#deployPackage
     */
    public Package deployPackage(String contextURL, boolean disabled, MessageAttachment jar) throws PackageException {
        InputStream jarInputStream;
        Package pckg = null;
        try {
            // A null attachment yields a null package rather than an exception, so callers must
            // handle null.
            if (jar == null) return null;
            jarInputStream = jar.getData();
            try {
                pckg = getPackageRepository().installPackage(contextURL, disabled, jarInputStream);
            } finally {
                // Runs whether installPackage returns or throws; an IOException from close is also
                // turned into PackageException below.
                jarInputStream.close();
            }
        } catch (IOException e) {
            throw new PackageException("Can't deploy package", e);
        }
        return pckg;
    }

    /**
     * @see DeployService#undeployPackage
     */
    public void undeployPackage(Package pckg, boolean force) throws PackageException {
        // No null check here, unlike getPackageDD; the repository alone decides what a null
        // package or force does.
        getPackageRepository().uninstallPackage(pckg, force);
    }

    /**
     * @see DeployService#redeployPackage
     */
    public Package redeployPackage(String contextURL, boolean disabled, MessageAttachment jar, boolean force) throws PackageException {
        InputStream jarInputStream;
        Package pckg = null;
        try {
            if (jar == null) return null;
            jarInputStream = jar.getData();
            try {
                // Same stream handling as deployPackage, with force passed through to the
                // repository's reinstall.
                pckg = getPackageRepository().reinstallPackage(contextURL, disabled, jarInputStream, force);
            } finally {
                jarInputStream.close();
            }
        } catch (IOException e) {
            throw new PackageException("Can't redeploy package", e);
        }
        return pckg;
    }

    /**
     * @see DeployService#getPackage(Package, MessageAttachment)
     */
    public void getPackage(Package pckg, MessageAttachment jar) throws PackageException {
        InputStream inputStream;
        try {
            // With a null attachment nothing is fetched and the method returns without error.
            if (jar != null) {
                inputStream = getPackageRepository().getPackageAsStream(pckg);
                if (inputStream == null)
                    throw new PackageException("Specified package doesn't exist");

                jar.setData(inputStream);
                jar.setContentType("application/octet-stream");
            }
        } catch (IOException e) {
            throw new PackageException("Can't get package", e);
        }
    }

    /**
     * From endpoint find its WSDL in the package's WASP-INF/wsdl dir and return its operations.
     *
     * @param dd owning package
     * @param ddService service from that WSDL
     * @return QName[] array of wsdl operations
     */
    protected QName[] getWsdlOperations(DeploymentDescriptor dd, ServiceEndpoint ddService) {
        String ddUrl = dd.getLocation();
        int ddUrlLength = ddUrl.length();
        // The location is assumed to end with this 20-character descriptor path; only its length
        // is used, the text itself is never compared.
        int ddFileLength = "WASP-INF/package.xml".length();
        // Example: location ".../pkg/WASP-INF/package.xml" minus its last 20 characters gives
        // ".../pkg/", then "WASP-INF/wsdl/" and a WSDL URI "svc.wsdl" give
        // ".../pkg/WASP-INF/wsdl/svc.wsdl". A location shorter than 20 characters makes substring
        // throw.
        String wsdlURL = (new StringBuffer()).append(ddUrl.substring(0, ddUrlLength - ddFileLength)).append("WASP-INF/wsdl").append("/").append(ddService.getWsdlURI()).toString();
        return  WsdlHelper.getWsdlOperations(null, wsdlURL);
    }


    /**
     * Encode package name into string usually used in UDDI for packages.
     *
     * @param pckg package to encode
     * @return String encoded package name
     */
    protected String encodePackageName(Package pckg) {
        // Reads the package's context, targetNamespace and name fields directly, so a null package
        // throws NullPointerException.
        return DescriptorConverter.encodeName(pckg.context, pckg.targetNamespace, pckg.name);
    }

    /**
     * Copies the given PackageInfos into a new array.
     */
    protected PackageInfo[] filterPackageInfos(PackageInfo[] packages) {
        // Null in gives null out and an empty array gives an empty array; otherwise each element
        // is copied in order into a new array, so callers can reorder or replace entries without
        // affecting the repository's array.
        if (packages == null) return null;
        ArrayList info = new ArrayList();
        for (int i=0; i<packages.length; i++) {
            info.add(packages[i]);
        }
        return (PackageInfo[]) info.toArray(new PackageInfo[info.size()]);
    }


}
