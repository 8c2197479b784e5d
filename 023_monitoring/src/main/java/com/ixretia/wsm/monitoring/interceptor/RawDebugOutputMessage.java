package com.ixretia.wsm.monitoring.interceptor;

import com.garnetor.transport.util.Headers;
import com.garnetor.transport.util.WriteLine;
import com.ixretia.wsm.monitoring.RobustMessageFinalizer;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.LogMessageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;

/**
 * Wraps an output message and copies every written byte into a buffer, which is stored through
 * DbUpdater.insert as numbered chunks grouped by message part. In soap-only mode only the first
 * part is kept, without transport headers.
 */
public class RawDebugOutputMessage extends OutputMessageWrapper implements RobustMessageFinalizer {
    private boolean soapOnly;
    private HashMap headers;
    private String endpoint;

    public RawDebugOutputMessage(InvocationStat stat, OutputMessage output,
                                 boolean soapOnly) {
        super(output);
        this.endpoint = stat.endpoint;
        this.soapOnly = soapOnly;
        // A null map marks soap-only mode. The header setters then skip recording and storeBuffer
        // writes no header block.
        this.headers = soapOnly ? null : new HashMap(13);
    }

    public void setStringHeader(String headerName, String headerValue) {
        if (headers != null)   {
            headers.put(headerName, headerValue);
        }
        super.setStringHeader(headerName, headerValue);
    }

    private String contentType = null;

    public void setContentType(String type) {
        this.contentType = type;
        if (type != null && headers != null)   {
            headers.put("content-type", type);
        }

        super.setContentType(type);
    }

    public void setMultipartType(String multipartType) throws IOException {
        if (multipartType != null && headers != null)   {
            headers.put("multipart-type", multipartType);
        }
        super.setMultipartType(multipartType);
    }

    public void nextPart() throws IOException {
        // The current part is stored before delegating, so its data keep the part number they were
        // written under.
        closePart();
        super.nextPart();
    }

    public void write(int b) throws IOException {
        byte[] data = new byte[1];
        data[0] = (byte) b;
        dumpData(data, 0, 1);
        super.write(b);
    }

    public void write(byte[] b) throws IOException {
        dumpData(b, 0, b.length);
        super.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        dumpData(b, off, len);
        super.write(b, off, len);
    }

    public void flush() throws IOException {
        super.flush();
    }

    /**
     * Stores the pending part data and ensures message logging.
     */
    public void closeInternal() {
        // Stores whatever is still buffered for the current part.
        closePart();
    }

    // Data storage routines
    public static int cacheSize = 8096;
    private static byte[] EMPTY_BYTEA = new byte[0];
    /**
     * Part 0 grows this buffer as needed. Later parts are flushed whenever it is full, so their
     * chunks are at most buffer.length bytes.
     */
    private byte[] buffer = new byte[cacheSize];
    private int dataLength = 0;

    private int partNumber = 0;
    private void closePart() {
        // Returns without incrementing, so partNumber stays 1 and dumpData drops all later data.
        if (soapOnly && partNumber > 0) // in soap-only mode only the first part is stored
            return;

        storeBuffer();
        if (headers != null)
            headers.clear();
        // Incremented only after storing, so storeBuffer still sees the number of the part being
        // closed.
        partNumber++;
    }

    /**
     * New data to be processed are added to the buffer.
     * If buffer size is exceeded, data are saved to the database.
     * <p>
     * All data received after soap request stops streaming
     * are ignored (soapOnly option).
     *
     * @param data source of data to be processed
     * @param offset offset of data in the source array.
     * @param length of data to be processed.
     */
    private void dumpData(byte[] data, final int offset, final int length) {
        // Part 0 is kept whole in memory and stored as a single chunk on close, so the preamble
        // check in storeBuffer always sees its first bytes.
        if (partNumber == 0) {
            if (buffer.length < length + dataLength) {
                // Growing by max(cacheSize, length) always leaves room. With 8096 bytes, 8000 used
                // and a 500-byte write, the buffer becomes 16192.
                byte[] newBuf = new byte[buffer.length + Math.max(cacheSize, length)];
                System.arraycopy(buffer, 0, newBuf, 0, dataLength);
                buffer = newBuf;
            }
            System.arraycopy(data, offset, buffer, dataLength, length);
            dataLength += length;
        } else {
            if (soapOnly)
                return;

            // Later parts are split at the buffer boundary. With 8000 of 8096 used and a 300-byte
            // write, 96 bytes complete a chunk that is stored, then 204 start the next one.
            int pendingLength = length;
            while (pendingLength > 0)   {
                if (pendingLength + dataLength > buffer.length) {
                    final int count = buffer.length - dataLength;
                    System.arraycopy(data, offset + (length - pendingLength), buffer, dataLength, count);
                    dataLength += count;
                    storeBuffer();
                    pendingLength -= count;
                } else {
                    System.arraycopy(data, offset + (length - pendingLength), buffer, dataLength, pendingLength);
                    dataLength += pendingLength;
                    pendingLength = 0;
                }
            }
        }
    }

    private int chunkNumber = 0;
    private int lastPartNumber = -1;

    /**
     * Stores data from buffer to the database.
     * If this is the first writing of this part's chunks,
     * transport headers are preset before message data.
     * <p>
     * In case of soap-only operation mode ('soapOnly' true),
     * no headers are written out,
     * only preamble removal algorithm is used.
     * <p>
     * If data buffer is empty and there are no headers to be written,
     * no data are written to the database at all.
     */
    private void storeBuffer() {
        // Headers preset code:
        byte[] headerBytes = EMPTY_BYTEA;

        // soap only options - chunks skip
        int headerLength = 0; // skiping preamble
        // Headers and the preamble are handled only on the first store of each part, which
        // lastPartNumber tracks.
        if (lastPartNumber < partNumber) {
            if (!soapOnly) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
                WriteLine writer = new WriteLine(baos);
                try {
                    new Headers(headers).write(writer);
                } catch (IOException e) {
                    try {
                        // A failed header write is recorded as a marker line followed by a blank
                        // line instead of the headers.
                        writer.write("--Unable to read transport headers--", true);
                        writer.write("", true);
                    } catch (Exception ignore) {
                        // no handling required
                    }
                }
                headerBytes = baos.toByteArray();
            }
            // Only part 0 can have its leading XML declaration stripped.
            if (partNumber == 0) {
                // check if there is a preamble (xml declaration)
                if (dataLength > 5 && buffer[0] == '<' && buffer[1] == '?' && buffer[2] == 'x' && buffer[3] == 'm'
                    && buffer[4] == 'l' ){
                    // find it's end
                    for (int i = 6; i + 1 < dataLength; i++) {
                        // The closing "?>" is matched only where at least one byte follows it.
                        // Spaces, LF and CR after it are skipped as well; tabs are not.
                        if (buffer[i-1] == '?' && buffer[i] == '>') {
                            // there it is, the end
                            headerLength = i + 1;
                            // and now trim whitespaces after it => find the beginning of the stored content
                            for (; headerLength < dataLength; headerLength++) {
                                if (buffer[headerLength] != ' ' && buffer[headerLength] != '\n'
                                        && buffer[headerLength] != 0x0D) {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            lastPartNumber = partNumber;
        }

        // Nothing is inserted when there are neither data nor headers.
        if (dataLength <= 0 && headerBytes.length == 0)
            return;

        LogMessageData rec = new LogMessageData();
        rec.endpoint = endpoint;
        rec.chunk = new byte[dataLength + headerBytes.length];
        if (soapOnly && headerLength > 0) {
            // no headers
            rec.chunk = new byte[dataLength - headerLength];
            System.arraycopy(buffer, headerLength, rec.chunk, 0, dataLength - headerLength);
            rec.dataOffset = 0;
            rec.dataLength = dataLength - headerLength;

        } else {
            rec.chunk = new byte[headerBytes.length + (dataLength - headerLength)];
            if (headerBytes.length != 0)
                System.arraycopy(headerBytes, 0, rec.chunk, 0, headerBytes.length);
            System.arraycopy(buffer, headerLength, rec.chunk, headerBytes.length, dataLength - headerLength);
            // dataOffset marks where message data begin in the chunk, and dataLength excludes
            // headers and preamble. With 120 header bytes, 500 data bytes and a 40-byte preamble,
            // the chunk is 580 bytes, dataOffset is 120 and dataLength is 460.
            rec.dataOffset = headerBytes.length;
            rec.dataLength = dataLength - headerLength;
        }
        rec.chunkCreated = System.currentTimeMillis();
        // Chunk numbers keep counting across parts; they are not reset per part.
        rec.chunkNumber = chunkNumber++;
        rec.partNumber = partNumber;
        rec.messageId = CallContextSetup.getResponseId();
        rec.contentType = contentType;

        DbUpdater.insert(rec);

        // A grown part-0 buffer is dropped back to cacheSize once stored, because later parts
        // never need more.
        if (partNumber == 0 && buffer.length > cacheSize)
            buffer = new byte[cacheSize];
        dataLength = 0;
    }
}
