/*
 * Checks the requests BaiduPush builds, without sending them: a tag push must carry its parameters
 * in key order with an MD5 signature recomputed here, and a bind-list query must put the channel
 * id into the URL.
 */
package cn.garvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.garvotec.server.BaiduPush;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BaiduPushTest extends AppTest {

    /**
     * Splits a form body into an ordered map and decodes each value; keys keep the body's order so
     * the test can check that order.
     */
    static Map<String, String> form(String content) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String kv : content.split("&")) {
            String[] p = kv.split("=", 2);
            params.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    /** MD5 of the URL-encoded POST, URL, sorted parameters and secret key. */
    static String sign(String url, Map<String, String> params) throws Exception {
        StringBuilder base = new StringBuilder("POST").append(url);
        params.forEach((k, v) -> base.append(k).append('=').append(v));
        base.append("secret");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                URLEncoder.encode(base.toString(), "utf-8").replace("*", "%2A").getBytes());
        // Lowercase hex padded to 32 digits, so leading zero bytes are kept.
        return String.format("%032x", new BigInteger(1, md5));
    }

    @Test
    public void tagPushIsSignedOverItsSortedParameters() throws Exception {
        BaiduPush push = new BaiduPush(app, BaiduPush.HTTP_METHOD_POST, "secret", "key");
        Map<String, String> request = push.PushTagMessage("{\"message\":\"在吗 *\"}", "group1");
        assertEquals(BaiduPush.mUrl + "channel", request.get("url"));

        Map<String, String> params = form(request.get("content"));
        List<String> keys = new ArrayList<>(params.keySet());
        assertEquals(List.of("apikey", "message_type", "messages", "method", "msg_keys", "push_type",
                "sign", "tag", "timestamp"), keys);
        assertEquals("push_msg", params.get("method"));
        assertEquals("key", params.get("apikey"));
        assertEquals("{\"message\":\"在吗 *\"}", params.get("messages"));
        // The signature is taken out before recomputing, since it covers every other parameter but
        // not itself.
        String sign = params.remove("sign");
        assertEquals(sign(request.get("url"), params), sign);
    }

    @Test
    public void channelIdGoesIntoTheUrlNotTheParameters() {
        BaiduPush push = new BaiduPush(app, BaiduPush.HTTP_METHOD_POST, "secret", "key");
        Map<String, String> request = push.QueryBindlist("u1", "c9");
        assertEquals(BaiduPush.mUrl + "c9", request.get("url"));
        // Passing c9 must change the URL's last part and leave the body free of channel_id.
        assertFalse(request.get("content").contains("channel_id"));
        assertEquals("query_bindlist", form(request.get("content")).get("method"));
    }
}
