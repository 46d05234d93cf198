/*
 * Builds a MAC authorization token for an HTTP request. The URL is split into path, query, host
 * and port. The request body is hashed with HMAC-SHA256 under the secret key. A newline-joined
 * string of the timestamp, nonce, method, resource, host, port and body hash is then signed with
 * the same key. Both Base64 results are formatted into the token with the key id, and any
 * exception yields null.
 */
package com.telrilor.apigee;

import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class GenerateMacUtil {

    private static final String HMAC_ALGORITHM = "HmacSHA256";
    /**
     * Indices don't follow text order: {3} is the signature and {4} the body hash, matching the
     * params array; quotes come from the array.
     */
    private static final String AUTH_TOKEN_FORMAT = "MAC id={0},ts={1},nonce={2}, bodyhash={4}, mac={3}";
    private static final String MAC_BODY_FORMAT = "http_method={0}&url={1}&payload={2}";

    public static String generateMacToken(String requestUrl, String httpMethod, String requestBody,
                                         String apiKey, String secretkey) {

        String authToken = null;

        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String nonce = UUID.randomUUID().toString();

            URI uri = new URI(requestUrl);
            String resourceUri = uri.getPath();
            String query = uri.getQuery();
            // query for this request
            if (query != null && !query.isEmpty()) {
                resourceUri += "?" + query;
            }

            // extract host from supplied request url
            String host = uri.getHost().trim().toLowerCase();
            // Without an explicit port, getPort returns -1, so the scheme default is used, such as
            // 443 for https.
            int port = (uri.getPort() == -1) ? uri.toURL().getDefaultPort() : uri.getPort();
            System.out.println("port..."+port);
            // generate body hash
            SecretKeySpec key = new SecretKeySpec(secretkey.getBytes(), HMAC_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(key);
            // The body hash is keyed with the secret rather than a plain digest.
            byte[] rawBodyHash = mac.doFinal(requestBody.getBytes());
            String bodyHash = new String(Base64.encodeBase64(rawBodyHash));

            // generate mac
            String macInput = ts + "\n" + nonce + "\n" + httpMethod + "\n" + resourceUri + "\n" + host
                              + "\n" + port + "\n" + bodyHash + "\n";

            // doFinal resets the Mac, so the same initialized instance signs this input with the
            // same key.
            byte[] signBytes = mac.doFinal(macInput.getBytes());
            String signature = new String(Base64.encodeBase64(signBytes));

            // create mac auth token
            String[] params = {"\"" + apiKey + "\"", "\"" + ts + "\"", "\"" + nonce + "\"", "\"" + signature + "\"", "\"" + bodyHash + "\""};
            String[] bodyInputs = {httpMethod, requestUrl, URLEncoder.encode(requestBody, "UTF-8")};
            String macBody = MessageFormat.format(MAC_BODY_FORMAT, bodyInputs);
            authToken = MessageFormat.format(AUTH_TOKEN_FORMAT, params);

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return authToken;
    }
}
