// Stand-in for the host server runtime: configuration view of the binding of a GET endpoint
// (section "GetServiceBinding" named by the endpoint path); the same settings as a POST binding.
package com.garnetor.wasp.server.config;

public interface GetServiceBindingConfig extends ServiceBindingConfig {
}
