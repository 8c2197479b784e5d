package org.ixretia.wasp.management.services.wsdlc;

import java.io.Serializable;

/**
 * Settings of a WSDL compilation: the output backend, the package of the generated interfaces,
 * whether all types are generated, and how (0 structures, 1 interfaces, 2 javabeans).
 */
public class CompilerSettings implements Serializable {
    public String outputBackends;
    public String iFacePackageName;
    public boolean generateAllTypes;
    public int typesGeneratingMode;
}
