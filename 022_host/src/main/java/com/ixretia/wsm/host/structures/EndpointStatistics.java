package com.ixretia.wsm.host.structures;

import java.io.Serializable;

/**
 * Statistical values of one endpoint.
 */
public class EndpointStatistics implements Serializable {
    //statistics takes place in this time period
    public String endpointPath;
    /**
     * Period covered by the values below; all fields are public and default to 0, with
     * endpointPath null, until set.
     */
    public long startTime;
    public long endTime;

    //simple counters
    public long invocations;
    public long failures;
    public long violations;

    //averages of data stream
    public long avgInputBytes; //sizes of input messages
    public long avgOutputBytes; //sizes of output messages
    public long avgResponseTime; // time between request InputStream opened and response Outputstream closed.

    //medians
    public long medInputBytes;
    public long medOutputBytes;
    public long medResponseTime;
}
