package com.garnetor.xml.security;

import com.garnetor.xml.ReaderTokenizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.SignatureException;

public class UriResolver {

    public static Tokenizer resolve(String uri, Tokenizer defaultDocument) throws SignatureException {
        try {
            if (!isFragmentOnly(uri)) {
                byte[] sourceBytes = getBytes(uri);
                Tokenizer utp = new ReaderTokenizer(new ByteArrayInputStream(sourceBytes));
                // Move to the first token of the fetched document
                utp.next();
                return utp;
            }
            // is fragment only
            String id = uri.substring(1);
            // Read until a start element carrying the wanted id is found
            byte tokenType = 0;
            while (true) {
                tokenType = defaultDocument.next();
                // 1 = end of document, 2 = start element
                if (tokenType == 1) {
                    throw new SignatureException("Error resolving URI. Fragment " + id + " not found.");
                } else if (tokenType != 2) {
                    continue;
                }
                Token tk = new Token();
                // read the start tag
                defaultDocument.readToken(tk);
                String tempId = tk.getAttributeValue(null, "id");
                if (tempId != null) {
                    if (tempId.equals(id)) {
                        return defaultDocument;
                    }
                }
            }
        } catch (Exception e) {
            throw new SignatureException("Error resolving URI. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }
    }

    /**
     * Check if the given URI is a fragment identifier only. I.e. the URI starts
     * with a #.
     * 
     * @param uri
     * @return true if the given URI is only a fragment identifier.
     */
    private static boolean isFragmentOnly(String uri) {
        if (uri.startsWith("#")) {
            return true;
        }

        else
            return false;
    }

    private static byte[] getBytes(String uri) throws MalformedURLException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Endpoint endpoint = new Endpoint(uri);

        ClientConnection connection = endpoint.newConnection(TransportMethod.GET);
        InputMessage in = connection.getInputMessage();

        byte b[] = new byte[2048];
        int read = 0;
        while ((read = in.read(b, 0, b.length)) != -1) {
            if (read > 0)
                bos.write(b, 0, read);
        }
        byte bytes[] = bos.toByteArray();
        in.close();
        bos.close();
        return bytes;
    }

}
