package org.ixretia.wasp.management.services.wsdlc;

import org.garnetor.wasp.types.MessageAttachment;

/** The WSDL compiler service: compiles a WSDL into a jar of generated sources. */
public interface WSDLCompilerService {
    /** Compiles the WSDL sent as the input attachment; the jar comes back in the output attachment. */
    void executeAttach(MessageAttachment wsdl, MessageAttachment output, CompilerSettings settings) throws Exception;

    /** Compiles the WSDL at the URL; the jar comes back in the output attachment. */
    void executeUrl(String wsdlURL, MessageAttachment output, CompilerSettings settings) throws Exception;
}
