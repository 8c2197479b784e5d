/*
 * Declares getter and setter pairs for a message size limit and a buffer pool size.
 */
package com.ixretia.wsm.assertions.impl.msgsize;

public interface MsgSizeInterceptorConfig {
    public int getMsgSizeLimit();
    public void setMsgSizeLimit(int sizeLimit);
    public int getBufferPoolSize();
    public void setBufferPoolSize(int size);
}
