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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.transport.URI;

/**
 * Input message wrapper that stores input message data to database while
 * they are read from the stream. The first part is read completely and
 * stored at once.
 */
public class RawDebugInputMessage extends InputMessageWrapper implements
    RobustMessageFinalizer {

  private InvocationStat invocationStat;

  private boolean soapOnly = true;

  private int partNumber = 0;

  /**
   * For HTTP requests, store request preface into LogMessageData
   */
  private byte[] httpPreface;

  /** Initialize new RawDebugInputMessage */
  public RawDebugInputMessage(Connection con,
      InvocationStat invocationStat, InputMessage inputMessage,
      boolean soapOnly) {
    super(inputMessage);

    this.invocationStat = invocationStat;
    this.soapOnly = soapOnly;

    // Initialize HTTP preface for HTTP requests. For this, we get
    // the connection.
    //
    URI uri = con.getURI();
    if (uri.getScheme().startsWith("http")) {
      String transportMethod = con.getMethod().toString();
      String path = uri.getLocation();
      if (uri.getContextPath() != null) {
        path = uri.getContextPath() + path;
      }

      try {
        httpPreface = (transportMethod + " " + path + " HTTP/1.1\r\n")
            .getBytes("UTF-8");
      } catch (Exception e) {
        httpPreface = null;
      }
    } else {
      httpPreface = null;
    }
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read() throws IOException {
    byte[] b = new byte[1];
    int length = read(b, 0, 1);
    return length > 0 ? (b[0] & 0xff) : -1;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return readPart(b, off, len);
  }

  public boolean nextPart() throws IOException {
    boolean nextPart = super.nextPart();
    closePart();
    return nextPart;
  }

  public void close() throws IOException {
    super.close();
  }

  public String getMultipartType() throws IOException {
    return super.getMultipartType();
  }

  public long skip(long len) throws IOException {
    byte[] b = new byte[(int) Math.min(len, cacheSize)];
    return readPart(b,0,b.length);
  }

  public void closeInternal() {
  }

  /**
   * Size of chunks read from the underlying message.
   */

  public static int cacheSize = 8096;

  /**
   * Buffer used to store data read by read() method.
   */
  private byte[] buffer;

  /**
   * Position in the buffer where unread data start.
   */
  private int startBuffer = 0;

  /**
   * Readed data length. Start reading only if the length is greater than zero.
   * If the number is negative, no more parts exists. Otherwise the number is
   * the number of unread bytes
   */
  private int dataLength = 0;

  /**
   * Content type of the currently read part.
   */
  private String contentType = null;

  /**
   * Read data of the current part, filling the buffer when it is empty.
   */
  private int readPart(byte[] b, int offset, int length) throws IOException {
    if (dataLength == -1) {
      return -1; // end of data
    }

    // fill buffer if necessary
    if (dataLength == 0) {
      fillBuffer();
      if (dataLength <= 0) {
        return -1;
      }
    }

    // copy bytes from buffer
    int retVal = Math.min(dataLength, length);
    System.arraycopy(buffer, startBuffer, b, offset, retVal);
    dataLength -= retVal;
    startBuffer += retVal;

    return retVal;
  }

  private void fillBuffer() throws IOException {

    contentType = super.getContentType();

    if ((partNumber == 0) && (buffer != null)) {
      // the first part has already been read completely
      dataLength = -1;
      return;
    }

    if (buffer == null) {
      buffer = new byte[cacheSize];
    }

    startBuffer = 0;
    int length;
    dataLength = super.read(buffer, 0, cacheSize);
    length = dataLength;
    if (partNumber == 0 && dataLength > 0) {
      // read the whole first part into the buffer
      while (true) {
        // don't reuse the buffer. It will be stored in DB.
        byte[] nextChunk = new byte[dataLength + cacheSize];
        length = super.read(nextChunk, dataLength, cacheSize);
        if (length <= 0) {
          break;
        }
        System.arraycopy(buffer, 0, nextChunk, 0, dataLength);
        buffer = nextChunk;
        dataLength += length;
      }
    }

    if (dataLength > 0) {
      dumpChunk();
    }
  }

  /**
   * Closes reading of the given part.
   */
  private void closePart() {
    if (partNumber == 0) {
      if (buffer == null) {
        return;
      }
      // first part has been processed; the buffer is not reused
      buffer = null;
    }
    startBuffer = 0;
    dataLength = 0;
    partNumber++;
  }

  /**
   * next part number whose content is dumped to storage (normally soapOnly mode
   * marks other parts as unsaved).
   */
  private int nextPartNumber = 0;

  /**
   * Counter used to number chunks (chunks in part 0 and chunks in part 1...).
   */
  private int chunkNumber = 0;

  private static final byte[] EMPTY_HEADERS = new byte[0];

  /**
   * Dumps current buffer data into a storage. For non-soapOnly calls the
   * HTTP preface and transport headers are stored before the data.
   */
  private void dumpChunk() {
    byte[] prefaceBytes = EMPTY_HEADERS;
    int dataStartAddOn = 0; // add this to buffer start (for XML header
                            // sniffing).

    if (soapOnly && (partNumber > 0)) {
      return;
    }
    if (nextPartNumber == partNumber) {
      if (!soapOnly) {
        // collect HTTP preface and transport headers
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
        if (httpPreface != null) {
          baos.write(httpPreface, 0, httpPreface.length);
        }

        WriteLine writeLine = new WriteLine(baos);
        try {
          Set keys = super.getHeaderNames();
          if (keys != null) {
            Map headers = new HashMap(keys.size());
            Iterator i = keys.iterator();
            while (i.hasNext()) {
              String tmp = (String) i.next();
              headers.put(tmp, getStringHeader(tmp));
            }
            new Headers(headers).write(writeLine);
          }
        } catch (IOException e) {
          try {
            writeLine.write("--Unable to read transport headers--", true);
            writeLine.write("", true);
          } catch (Exception e1) {
            // ignore
          }
        }

        prefaceBytes = baos.toByteArray();

      }
      // detect the XML declaration at the start of the first part
      //
      if ((partNumber == 0)
          && (dataLength > 5)
          && (buffer[0] == '<')
          && (buffer[1] == '?')
          && (buffer[2] == 'x')
          && (buffer[3] == 'm')
          && (buffer[4] == 'l')) {

        // find where the starting <?...?> part ends in XML and skip
        // whitespace after it
        //
        for (int i = 6; i + 1 < dataLength; i++) {
          if ((buffer[i - 1] == '?') && (buffer[i] == '>')) {
            dataStartAddOn = i + 1;
            for (; (dataStartAddOn < dataLength)
                && ((buffer[dataStartAddOn] == ' ')
                    || (buffer[dataStartAddOn] == '\n') || (buffer[dataStartAddOn] == '\r')); dataStartAddOn++) {
            }
            break;
          }
        }
      }
      nextPartNumber++;

    }

    if ((dataLength > 0) || (prefaceBytes.length != 0)) {
      // don't create the struct if the data are not present
      //
      LogMessageData record = new LogMessageData();
      record.endpoint = invocationStat.endpoint;
      record.chunkNumber = chunkNumber++;
      record.partNumber = partNumber;
      record.messageId = invocationStat.messageIdPk;
      record.chunkCreated = System.currentTimeMillis();
      record.contentType = contentType;

      if (soapOnly && (dataStartAddOn > 0)) {
        // soapOnly: store the data without the XML declaration
        record.chunk = new byte[dataLength - dataStartAddOn];
        System.arraycopy(buffer, dataStartAddOn, record.chunk, 0, dataLength
            - dataStartAddOn);

        record.dataOffset = 0;
        record.dataLength = dataLength - dataStartAddOn;
      } else {
        // store the preface before the data
        record.chunk = new byte[prefaceBytes.length
            + (dataLength - dataStartAddOn)];
        if (prefaceBytes.length != 0) {
          System
              .arraycopy(prefaceBytes, 0, record.chunk, 0, prefaceBytes.length);
        }
        System.arraycopy(buffer, dataStartAddOn, record.chunk,
            prefaceBytes.length, dataLength - dataStartAddOn);
        record.dataOffset = prefaceBytes.length;
        record.dataLength = dataLength - dataStartAddOn;
      }

      DbUpdater.insert(record);
    }
  }

}
