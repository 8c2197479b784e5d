/*
 * Buffers plaintext in a 16384-byte array and turns each buffered chunk into one GSS wrap token,
 * with confidentiality requested, which it writes to the wrapped message. A chunk is sent when the
 * buffer fills, on flush and on close, so the body becomes a sequence of wrap tokens. It also
 * records the content type that was set so initStream can move it into the ORIGIN_HEADER_TYPE_NAME
 * header and send the body as octet-stream.
 */
package com.garnetor.wasp.security.interceptor;

import java.io.IOException;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

public class SecureOutputMessage extends OutputMessageWrapper
{
  private GSSContext context;
  private byte[] plainBuf;
  private int bufPos;
  private String orgContentType = null;

  private static final int PLAIN_BUFFER_SIZE = 16384;

  public SecureOutputMessage(OutputMessage message, GSSContext context)
  {
    super(message);
    this.context = context;
    plainBuf = new byte[PLAIN_BUFFER_SIZE];
  }

  public void write(int b) throws IOException
  {

    if (bufPos >= plainBuf.length)
    {
      flush();
    }

    plainBuf[bufPos++] = (byte)b;
  }

  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  /**
   * Example: with bufPos 16000 and len 1000, avail is 384, so 384 bytes fill the buffer and are
   * flushed as one token, and the remaining 616 start the next buffer.
   */
  public void write(byte[] b, int off, int len) throws IOException
  {
    if (bufPos >= plainBuf.length)
    {
      flush();
    }

    int avail = plainBuf.length - bufPos;

    if (avail >= len)
    {
      System.arraycopy(b, off, plainBuf, bufPos, len);
      bufPos += len;
    }
    else
    {
      int writtenCount = 0;

      while (writtenCount < len)
      {
        if (avail >= len - writtenCount)
        {
          System.arraycopy(b, off, plainBuf, bufPos, len - writtenCount);
          bufPos += len - writtenCount;
          writtenCount = len;
        }
        else
        {
          System.arraycopy(b, off, plainBuf, bufPos, avail);
          bufPos = plainBuf.length;
          flush();
          writtenCount += avail;
          off += avail;

          // After a flush the buffer is empty, so the whole array is available for the next pass.
          avail = plainBuf.length;
        }
      }
    }
  }

  public void flush() throws IOException
  {
    // An empty buffer writes nothing, so flushing twice in a row sends no empty token; bufPos is
    // reset only after wrap succeeds.
    if (bufPos != 0)
    {
      byte[] encrypted = null;
      MessageProp msgProp = new MessageProp(true);

      try
      {
        encrypted = context.wrap(plainBuf, 0, bufPos, msgProp);
      }
      catch (GSSException e)
      {
        throw new IOException(e.toString());
      }

      bufPos = 0;
      super.write(encrypted);
      super.flush();
    }
  }

  public void close() throws IOException
  {
    flush();
    super.close();
  }

  /**
   * Remembers the original content type so it can be sent along
   * with the secured message.
   * @param ct content type
   */
  public void setContentType(String ct)
  {
      super.setContentType(ct);
      orgContentType = ct;
  }

  /**
   * Sends the body as octet-stream and saves the original content type
   * into the ORIGIN_HEADER_TYPE_NAME header so its value is not lost.
   * @throws IOException
   */
  protected void initStream() throws IOException
  {
      setStringHeader(InterceptorBase.ORIGIN_HEADER_TYPE_NAME, orgContentType);
      setContentType("application/octet-stream");
  }

}
