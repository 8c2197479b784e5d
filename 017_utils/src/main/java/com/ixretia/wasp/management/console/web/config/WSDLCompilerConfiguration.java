package com.ixretia.wasp.management.console.web.config;

/** Configuration view of the console's WSDL compiler plugin ("wsdlc_web"): the output backends. */
public interface WSDLCompilerConfiguration {
    WsdlCompiler getWsdlCompiler();

    interface WsdlCompiler {
        OutputBackends getOutputBackends();

        interface OutputBackends {
            Backend[] getBackend();
        }

        /** An output backend of the compiler (e.g. "java"). */
        interface Backend {
            String getType();
        }
    }
}
