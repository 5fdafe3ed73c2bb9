package com.lorlenix.wygamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.config.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * Runs under Robolectric because the codec and JsonFormatter are exercised with the Android
 * classes they are built on.
 */
@RunWith(RobolectricTestRunner.class)
public class GzipCodecTest {

    @Test
    public void initAnswerReadsBackIntoResultInitBody() throws Exception {
        String json = "{\"status\":\"ok\",\"api_list\":{\"login\":\"http://127.0.0.1:1/login\"},"
                + "\"actions\":[{\"type\":\"update\",\"target\":\"http://127.0.0.1:1/a.apk\",\"force\":\"0\"}],"
                + "\"config\":{\"docker\":{\"image\":\"\",\"red_dot\":{\"offset\":{\"x\":\"4\",\"y\":\"-2\"}}}}}";
        // Round trip: gzipCompress's bytes, wrapped in an OkHttp body, must read back through
        // readResponseBody as the same JSON text.
        byte[] wire = GzipCodec.gzipCompress(json);
        String read = GzipCodec.readResponseBody(ResponseBody.create(MediaType.parse("application/octet-stream"), wire));

        ResultInitBody body = JsonFormatter.parse(read, ResultInitBody.class);
        assertEquals("http://127.0.0.1:1/login", body.getApi_list().getLogin());
        assertEquals("update", body.getActions().get(0).getType());
        // Numbers arrive as JSON strings, so the negative offset stays the string "-2".
        assertEquals("-2", body.getConfig().getDocker().getRed_dot().getOffset().getY());
    }

    @Test
    public void signFollowsBodyAndSecret() throws Exception {
        byte[] body = "{\"a\":\"1\"}".getBytes("UTF-8");
        GameConfig.appSecret = "secret-1";
        String first = GzipCodec.sign(body);
        // Expected sign is md5(md5(body as UTF-8 text) + appSecret); changing either the body or
        // the secret must change it.
        assertEquals(CryptoUtils.md5(CryptoUtils.md5(new String(body, "UTF-8")) + "secret-1"), first);
        assertNotEquals(first, GzipCodec.sign("{\"a\":\"2\"}".getBytes("UTF-8")));
        GameConfig.appSecret = "secret-2";
        assertNotEquals(first, GzipCodec.sign(body));
    }
}
