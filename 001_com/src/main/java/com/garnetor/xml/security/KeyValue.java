package com.garnetor.xml.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.KeyContent;
import org.garnetor.xml.security.KeyContentFactory;
import org.garnetor.xml.security.KeyValueContent;
import org.garnetor.xml.security.SignatureException;

/**
 * Element KeyValue: one or more key values (RSAKeyValue, DSAKeyValue), each read by the key
 * content registered for its name.
 */
public class KeyValue {

    /**
     * Reads the key values of the KeyValue element the tokenizer stands on. Each content gets the
     * properties given for all contents, merged with those given for its own name.
     */
    public static KeyValueContent[] getKeyValueContents(Tokenizer tokenizer, final Map keyContentsMap) throws SignatureException {
        final List contents = new ArrayList();
        TokenizerUtil.constructChildrenElements(new TokenizerProcessor() {
            public boolean constructElement(Tokenizer tk) throws SignatureException {
                QName name;
                try {
                    name = new QName(tk.getNamespace(), tk.getLocalName());
                } catch (Exception e) {
                    throw new SignatureException("Error reading KeyValue. " + e.getMessage(), e);
                }
                KeyContent content = KeyContentFactory.getKeyContent(name);
                if (!(content instanceof KeyValueContent)) {
                    throw new SignatureException("Key content " + name + " is not a key value");
                }
                if (keyContentsMap != null) {
                    Map data = new HashMap();
                    if (keyContentsMap.get(KeyContent.ALL_KEYCONTENTS) != null) {
                        data.putAll((Map) keyContentsMap.get(KeyContent.ALL_KEYCONTENTS));
                    }
                    if (keyContentsMap.get(name) != null) {
                        data.putAll((Map) keyContentsMap.get(name));
                    }
                    content.setContentData(data);
                }
                content.construct(tk);
                contents.add(content);
                return true;
            }
        }, tokenizer);
        return (KeyValueContent[]) contents.toArray(new KeyValueContent[0]);
    }
}
