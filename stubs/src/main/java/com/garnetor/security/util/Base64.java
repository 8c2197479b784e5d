// Stand-in for the host security runtime's Base64 coder: the same coder as the runtime's
// com.garnetor.util.Base64.
package com.garnetor.security.util;

public class Base64 extends com.garnetor.util.Base64 {
}
