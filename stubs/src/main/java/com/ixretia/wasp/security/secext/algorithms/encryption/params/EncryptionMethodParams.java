// Stand-in for the vendor's addition to its renamed Apache XML Security 1.2.x
// (secext.algorithms.encryption.params.EncryptionMethodParams), which Apache lacks:
// the parameters of an encryption algorithm.
package com.ixretia.wasp.security.secext.algorithms.encryption.params;

public abstract class EncryptionMethodParams {
}
