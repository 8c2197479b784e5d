/*
 * Holds one chunk of a logged message, which DbUpdater.insert(LogMessageData) writes as a row of
 * the LogMessageData table. A null contentType leaves that column out of the insert, and a null
 * chunk is stored as empty data.
 */
package com.ixretia.wsm.monitoring.persistence.structs;

public class LogMessageData {
    public String messageId;
    public String endpoint;
    public int chunkNumber;
    public int partNumber;
    public long chunkCreated;
    public String contentType;
    public byte[] chunk;
    /**
     * Both default to -1, and that value is written to the table unchanged when the caller never
     * sets them.
     */
    public int dataOffset = -1;
    public int dataLength = -1;

    public String toString() {
        StringBuffer retVal = new StringBuffer();
        retVal.append("LogMessageData[");
        retVal.append("messageId=").append(messageId).append(',');
        retVal.append("endpoint=").append(endpoint).append(',');
        retVal.append("contentType=").append(contentType).append(',');
        retVal.append("chunkNumber=").append(chunkNumber).append(',');
        retVal.append("partNumber=").append(partNumber).append(',');
        retVal.append("chunkCreated=").append(chunkCreated).append(',');
        retVal.append("dataOffset=").append(dataOffset).append(',');
        retVal.append("dataLength=").append(dataLength).append(',');
        // Only the chunk's size is printed, and a null chunk prints as 0, so log lines never carry
        // the message bytes.
        retVal.append("dataSize=").append(chunk != null ? chunk.length : 0).append(']');
        return retVal.toString();
    }
}
