// Stand-in for the host server runtime: any interceptor the runtime keeps in its interceptor
// repository and puts on endpoints.
package org.garnetor.wasp.interceptor;

public interface Interceptor {
}
