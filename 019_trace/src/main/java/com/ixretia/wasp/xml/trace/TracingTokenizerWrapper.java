/*
 * Passes each token of a wrapped tokenizer through unchanged while reporting element starts and
 * ends to an XMLTraceImpl and counting open elements in depth. getXMLStackDump joins that count
 * with the tracer's own dump.
 */
package com.ixretia.wasp.xml.trace;

import java.io.IOException;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xml.TokenizerWrapper;

public class TracingTokenizerWrapper extends TokenizerWrapper {
  /**
   * Goes up by one on each start token and down on each end token, so a balanced document brings
   * it back to 0.
   */
  int depth = 0;
  XMLTraceImpl tracer;
  
  public TracingTokenizerWrapper(Tokenizer child, XMLTraceImpl tracer) {
    super(child);
    this.tracer = tracer;
  }

    /**
     * Any byte other than 2 or 3 is returned untouched.
     */
    public byte next() throws TokenizerException, IOException {
        byte b = super.next();                                                        
        
        switch (b) {   
            // element start
            case 2:
                Token stoken = new Token();
                readToken(stoken);
                
                depth++;
                
                tracer.enter(stoken.getNamespace(), stoken.getLocalName());
                break;
                
            // element end
            case 3:
                Token etoken = new Token();
                
                // Lowered before the tracer call, so the count covers only the elements still
                // open.
                depth--;
                            
                readToken(etoken);                
                tracer.leave(etoken.getNamespace(), etoken.getLocalName());
                break;
        }            
        
        return b;
    }
    
    public String getXMLStackDump() {
      return "current element depth: " + depth + ", element stack dump:\n" + tracer.getXMLStackDump();
    }
}
