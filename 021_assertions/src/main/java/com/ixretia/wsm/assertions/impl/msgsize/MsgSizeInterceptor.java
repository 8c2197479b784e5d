/*
 * Limits request size by reading each server request body into a pooled buffer sized to maxSize
 * before later processing sees it. A body that fills the buffer and still has data is rejected
 * with status 400, an event and an IOException. Any other body is replaced on the connection by a
 * ByteArrayInputMessage, which returns the buffer to the pool once it has been read.
 */
package com.ixretia.wsm.assertions.impl.msgsize;

import com.garnetor.debug.Category;
import com.garnetor.util.Pool;
import com.garnetor.util.SoftReferencePool;
import com.ixretia.schemas.ws.x2005.x04.policy.MessageSize;
import com.ixretia.wsm.assertions.ConfigDataFormatException;

import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.monitoring.EventManager;

public class MsgSizeInterceptor implements TransportInterceptor {
    private static Category log=Category.getCategory("com.ixretia.wsm.policies.msgsize.MsgSizeInterceptor");
    
    /**
     * Stays null with the no-argument constructor, which makes intercept fail.
     */
    private SoftReferencePool bufferPool=null;

    private static final int DEFAULT_POOL_SIZE=8;

    static volatile int counter;

    public MsgSizeInterceptor() {
        super();
    }

    public MsgSizeInterceptor(MessageSize interceptorParams) throws ConfigDataFormatException {
        int bufferSize;
        int poolSize=DEFAULT_POOL_SIZE;
        try {
            // Any failure here, including an absent maxSize, becomes a ConfigDataFormatException.
            bufferSize=interceptorParams.getMaxSize().intValue();
        } catch (Throwable e) {
            throw new ConfigDataFormatException("Message size limit (maxSize) must be set in the configuration of the MessageSize assertion", e);
        }
        createBufferPool(poolSize, bufferSize);
    }
    
    public void load(Configurable configurable) throws WaspInternalException {
    }
    
    private void createBufferPool(final int poolSize, final int bufferSize) {
        bufferPool=new SoftReferencePool();
        // Each new buffer holds exactly maxSize bytes, so buffer length is the limit that
        // intercept enforces.
        bufferPool.init(new Pool.Factory(){
            public Object getNewInstance() {
                return new byte[bufferSize];
            }}, poolSize);
    }

    public void intercept(Connection connection, InterceptorChain interceptorChain, int index) throws StopProcessingException, IOException {
        if (!(connection instanceof ServerConnection)) {
            throw new IOException("The MsgSizeInterceptor cannot intercept other connection than ServerConnection");
        }
        InputMessage inputMessage=connection.getInputMessage();
        if (bufferPool==null) {
            throw new IOException("The interceptor isn't loaded correctly");
        }
        byte[] buffer=(byte[])bufferPool.get();
        int read=0;
        int bytesRead=0;
        int bufferLength=buffer.length;
        // Keeps filling the buffer until the input reports no more data or no room is left to
        // request.
        while (bytesRead<=bufferLength && (read=inputMessage.read(buffer, bytesRead, bufferLength-bytesRead))>0) {
            bytesRead+=read;
        }
        // A full buffer alone is allowed: with maxSize 1000, a 1000-byte body passes, and the body
        // is rejected only if a 1001st byte can be read.
        if (bytesRead==bufferLength && inputMessage.read()>=0) {
            bufferPool.release(buffer);
            EventManager.fireEvent(new MsgSizeExceededEvent(((ServerConnection)connection).getClientAddress(), "Message size "+bufferLength+" bytes was exceeded"));
            connection.getOutputMessage().setStatusCode(400);
            throw new IOException("Mesage size "+bufferLength+" bytes exceeded");
        }
        // The original input is closed once its body is copied; from here the buffer belongs to
        // the replacement message until that message is fully read.
        inputMessage.close();
        connection.setInputMessage(new ByteArrayInputMessage(buffer, bytesRead, inputMessage, bufferPool));
    }

    public void destroy() {
    }
}
