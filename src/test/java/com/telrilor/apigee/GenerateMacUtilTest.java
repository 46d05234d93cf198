/*
 * Checks that GenerateMacUtil.generateMacToken builds a MAC header whose body hash and mac equal
 * an independent HmacSHA256 recomputation, and that it returns null for bad input.
 */
package com.telrilor.apigee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class GenerateMacUtilTest {

    /**
     * Groups 1 to 4 capture ts (digits), nonce (36 hex or dash characters), bodyhash and mac.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "MAC id=\"key\",ts=\"(\\d+)\",nonce=\"([-0-9a-f]{36})\", bodyhash=\"(.+)\", mac=\"(.+)\"");

    /**
     * Uses the same key "secret" that every test passes, so results compare directly with the
     * utility's output.
     */
    private static String hmac(String input) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(input.getBytes()));
    }

    private static void assertSigned(String url, String resourceHostPort) throws Exception {
        String token = GenerateMacUtil.generateMacToken(url, "POST", "{\"id\":7}", "key", "secret");
        Matcher m = TOKEN.matcher(token);
        assertTrue(token, m.matches());
        assertEquals(hmac("{\"id\":7}"), m.group(3));
        // Signed string: ts, nonce, method, resource, host, port and body hash, each ending in a
        // newline.
        String macInput = m.group(1) + "\n" + m.group(2) + "\nPOST\n" + resourceHostPort + "\n" + m.group(3) + "\n";
        assertEquals(hmac(macInput), m.group(4));
    }

    @Test
    public void signsRequestWithDefaultPortAndLowerCaseHost() throws Exception {
        // The mixed-case host is expected lower-cased, and https without a port is expected to
        // sign as 443.
        assertSigned("https://API.Example.com/v1/orders?id=7", "/v1/orders?id=7\napi.example.com\n443");
    }

    @Test
    public void signsExplicitPortAsGiven() throws Exception {
        assertSigned("http://api.example.com:8443/v1/orders", "/v1/orders\napi.example.com\n8443");
    }

    @Test
    public void returnsNullWhenAStepThrows() {
        // A space in the host, a URL without scheme or host, and a null body must each give null
        // rather than throw.
        assertNull(GenerateMacUtil.generateMacToken("https://bad host/v1", "GET", "", "key", "secret"));
        assertNull(GenerateMacUtil.generateMacToken("/v1/orders", "GET", "", "key", "secret"));
        assertNull(GenerateMacUtil.generateMacToken("https://api.example.com/v1", "GET", null, "key", "secret"));
    }
}
