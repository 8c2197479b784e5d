/*
 * Handles a request to validate a logged message exchange against a policy. It reads protocol,
 * host, id and policy from the query and builds a URL under which this server serves that
 * exchange. It then POSTs both URLs to the policy manager validation endpoint configured in
 * MonitoringModule. A 401 reply is retried once with Basic credentials taken from the user-info
 * part of that configured URL. A 201 reply is parsed for a report address and answered with an
 * HTML redirect page; any other reply is shown to the caller as an HTML page with its status,
 * headers and body, and every page written to the caller carries status 200.
 */
package com.ixretia.wsm.monitoring.services;

import com.garnetor.debug.Category;
import com.garnetor.transport.http.client.HttpRequest;
import com.garnetor.transport.util.URLEncoder;
import com.ixretia.wsm.monitoring.persistence.MonitoringModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.garnetor.security.pstore.PStore;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.util.Base64;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.WaspSecurity;

public class ValidationService extends AbstractBaseService {

    private static final Category log = Category.getCategory(ValidationService.class.getName());

    private static final String REDIRECT = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD><TITLE>Redirect</TITLE><META http-equiv=\"REFRESH\" content=\"0;url={0}\"></HEAD><BODY>Waiting for the report. If you are not redirected within a few seconds, please click <a href=\"{0}\">here</a> ...</BODY></HTML>";
    private static final String AUTH = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD><TITLE>Ixretia Server for Java</TITLE></HEAD><BODY><p>Could not authenticate with <i>Policy Manager</i> - username and password are not configured. Please add valid username and password to validation endpoint URL in <tt>conf/governor.xml</tt> file.</p><p>Example: <tt>https://<b>admin:changeit</b>@policyhost.example:9943/ixretia/policymgr/rest/validate</tt></p></BODY></HTML>";
    private static final String UNEXPECTED = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD><TITLE>Ixretia Server for Java</TITLE></HEAD><BODY><p>Unexpected response.</p><p><i>Status code:</i> {0}</p><p><i>Headers: </i></p><p>{1}</p><p><i>Message: </i></p><p><tt>{2}</tt></p></BODY></HTML>";

    /**
     * Path segment of this service, inserted between the context path and "/messages" when the
     * source URL is built; the constructor rejects null.
     */
    private String endpointPath;

    public ValidationService(String endpointPath) {
        if (endpointPath == null) {
            throw new IllegalArgumentException("Endpoint path is null");
        }
        this.endpointPath = endpointPath;
    }

    public void process(Connection connection) throws IOException {
        InputMessage in = connection.getInputMessage();
        URI uri = connection.getURI();

        // The parameters are used as given. Protocol is expected to include its colon, e.g.
        // "http:", since only "//" follows it, and host is expected as "host:port".
        String sourceProtocol = uri.getParameter("protocol");
        String sourceHost = uri.getParameter("host");
        String sourceId = uri.getParameter("id");
        String policyURL = uri.getParameter("policy");

        // get credentials from P-Store so that the validation can fetch data via AC; they go only
        // into an address of this server itself
        String credentials = "";
        // Credentials are added only when an invoker principal exists and the request's own
        // host:port equals the host parameter ignoring case; e.g. host h on port 8080 matches
        // "H:8080". Otherwise the source URL carries no user info.
        Principal principal = WaspSecurity.getInvokerFirstPrincipal();
        if (principal != null && (uri.getHost() + ":" + uri.getPort()).equalsIgnoreCase(sourceHost)) {
            try {
                String username = principal.getName();
                // The password is read as the "password" user property from the P-Store user
                // store; any exception here leaves credentials empty.
                String password = (String) PStore.getInstance(null).getUserStore().getUserProperty(principal.getName(), "password");
                if (username != null && password != null) {
                // Produces "name:password@", which is placed right after "//" in the source URL.
                credentials = new StringBuffer().append(username).append(":").append(password).append("@").toString();
                }
            } catch (Exception e) {    
            }
        }

        String sourceURL = new StringBuffer()
                        .append(sourceProtocol).append("//").append(credentials).append(sourceHost)
                        .append(uri.getContextPath()).append(endpointPath).append("/messages?type=wlm&id=")
                        .append(sourceId).toString();


        // Both URLs are URL-encoded as query values so that their own "?", "&" and "=" don't split
        // the validation endpoint's query.
        Endpoint validationEndpoint = new Endpoint(new StringBuffer().append(MonitoringModule.POLICY_MANAGER_VALIDATION_ENDPOINT_URL).append("?source=")
                .append(URLEncoder.encode(sourceURL)).append("&policy=").append(URLEncoder.encode(policyURL)).toString());
        ClientConnection validationConnection = validationEndpoint.newConnection(TransportMethod.POST);
        OutputMessage validationOutput = validationConnection.getOutputMessage();
        // The caller's headers are forwarded except those that isExcludedHeader filters out.
        // Closing the output sends the request, and getInputMessage then reads the reply.
        copyHeaders(in, validationOutput);
        validationOutput.setMultipartType(in.getMultipartType());
        validationOutput.setContentType(in.getContentType());
        validationOutput.close();
        InputMessage validationInput = validationConnection.getInputMessage();

        if (validationInput.getStatusCode() == 401) {
            // our server sent an empty authentication response, pick auth string from endpoint URL
            URL tempURL = new URL(MonitoringModule.POLICY_MANAGER_VALIDATION_ENDPOINT_URL);

            // The user info sits before '@' in the authority. E.g. authority "u:p@h:9943" gives
            // indexOfAt 3 and uidpwd "u:p", which is Base64-encoded for the Authorization header.
            String tempAuth = tempURL.getAuthority();
            int indexOfAt = tempAuth.indexOf('@');

            if (indexOfAt > -1) {
                // authenticate & proceed
                String uidpwd = tempAuth.substring(0, indexOfAt);
                credentials = Base64.encodeToString(uidpwd.getBytes("UTF-8"), false);
                // The endpoint of the first request is reused, so the retry goes to the same
                // address. The retry takes its multipart and content type from the 401 reply, and
                // the old reply is closed only after the new request is sent.
                HttpRequest httpRequest = (HttpRequest) validationConnection.getOutputMessage();
                Endpoint baLoginEndpoint = new Endpoint(httpRequest.getEndpoint());
                validationConnection = baLoginEndpoint.newConnection(TransportMethod.POST);
                validationOutput = validationConnection.getOutputMessage();
                validationOutput.setStringHeader("Authorization", new StringBuffer().append("Basic ").append(credentials).toString());
                validationOutput.setMultipartType(validationInput.getMultipartType());
                validationOutput.setContentType(validationInput.getContentType());
                validationOutput.close();
                validationInput.close();
                validationInput = validationConnection.getInputMessage(); 
            } else {
                // inform about missing auth string                
                log.error(AUTH);
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                message.write(AUTH.getBytes("UTF-8"));
                OutputMessage out = connection.getOutputMessage();
                out.setStatusCode(200);
                out.setContentType("text/html");
                out.write(message.toByteArray());
                out.close();
                validationInput.close();
                return;
            }
        }

        // A retried 401 reaches this point holding the retry's reply, so the retry's status
        // decides the branch.
        if (validationInput.getStatusCode() == 201) {
            // everything OK - parse validation report URI in REST response
            String viewURI = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // the response must not pull in external entities
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // parser does not know these features
                }
                // The report address is the viewURI attribute on the root element. getAttribute
                // returns "" when it is absent, and the check below turns that into an exception
                // so it takes the same path as a parse error.
                viewURI = factory.newDocumentBuilder().parse(validationInput).getDocumentElement().getAttribute("viewURI");
                if (viewURI == null || viewURI.length() == 0) {
                    throw new NullPointerException("viewURI");
                }
            } catch (Exception e) {
                log.error("Failed to parse REST response", e);
                // On failure the reply is closed and the error rethrown wrapped, so the caller
                // gets no page from this method.
                validationInput.close();
                throw new RuntimeWrappedException("Failed to parse REST response", e);
            }

            // redirect to the validation report URI
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            // {0} appears twice in REDIRECT, so the address fills both the refresh meta tag and
            // the link.
            message.write(MessageFormat.format(REDIRECT, viewURI).getBytes("UTF-8"));
            OutputMessage out = connection.getOutputMessage();
            // Reply headers pass through the same filter as outgoing ones before Location is set
            // to the report address.
            copyHeaders(validationInput, out);
            out.setStringHeader("Location", viewURI);
            out.setStatusCode(200);
            out.setContentType("text/html");
            out.write(message.toByteArray());
            out.close();
            validationInput.close();
        } else {
            // something went wrong - show the user the response that was received
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            // The whole reply body is buffered byte by byte; message.toString() later decodes it
            // with the platform default charset.
            for (int b = validationInput.read(); b > -1; b = validationInput.read()) {
                message.write(b);
            }
            OutputMessage out = connection.getOutputMessage();
            out.setStatusCode(200);
            out.setContentType("text/html");
            out.write((MessageFormat.format(UNEXPECTED,
                            (new Integer(validationInput.getStatusCode())),
                            printHeaders(validationInput),
                            message.toString())).getBytes("UTF-8"));
            out.close();
            validationInput.close();
        }
    }

    /**
     * Copies each header name with its string value, skipping names that isExcludedHeader matches
     * ignoring case.
     */
    private void copyHeaders(InputMessage in, OutputMessage out) throws IOException {
        Set names = in.getHeaderNames();
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (isExcludedHeader(name)) {
                continue;
            }
            out.setStringHeader(name, in.getStringHeader(name));
        }
    }

    /**
     * Host, Content-Length, Content-Encoding and Transfer-Encoding describe one hop's target and
     * framing, and Cookie is never passed on, so none of them are copied.
     */
    private static boolean isExcludedHeader(String name) {
        return "Host".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name)
                || "Content-Encoding".equalsIgnoreCase(name) || "Transfer-Encoding".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name);
    }

    /**
     * Builds one HTML line per header, with the name in <tt>, for the {1} slot of the UNEXPECTED
     * page.
     */
    private String printHeaders(InputMessage in) throws IOException {
        StringBuffer sb = new StringBuffer();
        Set names = in.getHeaderNames();
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            sb.append("<tt>").append(name).append("</tt>").append(": ").append(in.getStringHeader(name)).append("<br/>");
        }
        return sb.toString();
    }
}
