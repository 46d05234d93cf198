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

    private static final Pattern TOKEN = Pattern.compile(
            "MAC id=\"(.*)\",ts=\"(\\d+)\",nonce=\"([-0-9a-f]{36})\", bodyhash=\"(.*)\", mac=\"(.*)\"");

    private static String hmac(String secret, String input) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(input.getBytes("UTF-8")));
    }

    private static void assertSigned(String url, String resource, String host, int port) throws Exception {
        String token = GenerateMacUtil.generateMacToken(url, "POST", "{\"id\":7}", "myKey", "mySecret");
        Matcher m = TOKEN.matcher(token);
        assertTrue(token, m.matches());
        assertEquals("myKey", m.group(1));
        String bodyHash = hmac("mySecret", "{\"id\":7}");
        assertEquals(bodyHash, m.group(4));
        String macInput = m.group(2) + "\n" + m.group(3) + "\nPOST\n" + resource + "\n" + host + "\n" + port
                          + "\n" + bodyHash + "\n";
        assertEquals(hmac("mySecret", macInput), m.group(5));
    }

    @Test
    public void signsRequestWithDefaultPortAndLowerCaseHost() throws Exception {
        assertSigned("https://API.Example.com/v1/orders?id=7&x=y", "/v1/orders?id=7&x=y", "api.example.com", 443);
    }

    @Test
    public void signsExplicitPortAsGiven() throws Exception {
        assertSigned("http://api.example.com:8443/v1/orders", "/v1/orders", "api.example.com", 8443);
    }

    @Test
    public void returnsNullWhenAStepThrows() {
        assertNull(GenerateMacUtil.generateMacToken("https://bad host/v1", "GET", "", "myKey", "mySecret"));
        assertNull(GenerateMacUtil.generateMacToken("/v1/orders", "GET", "", "myKey", "mySecret"));
        assertNull(GenerateMacUtil.generateMacToken("https://api.example.com/v1", "GET", null, "myKey", "mySecret"));
    }
}
