/*
 * Tests BaseStringRequest without any network. Text fills in the abstract hooks and records what
 * onSuccess receives, and the tests call parser and deliverResponse by hand.
 */
package cn.lannedor.flygift.emoji.net;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * BaseStringRequest hands the envelope's data to its callers as text, whatever the data holds, and
 * through either hook its callers override.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseStringRequestTest {

    private static class Text extends BaseStringRequest {
        String heard;

        Text() {
            // The URL and the null params are never sent; the request exists only to reach its
            // parser and its delivery.
            super(Request.Method.GET, "http://api.example/index.php?m=qiniu&a=getUploadToken", null);
        }

        @Override
        protected void start() {
        }

        @Override
        protected void error(VolleyError error) {
        }

        @Override
        protected void onSuccess(String response) {
            heard = response;
        }
    }

    @Test
    public void dataThatIsNoJsonStringComesBackAsItsText() throws ApiException {
        Text request = new Text();

        assertEquals("tok:en", request.parser("{\"status\":1,\"msg\":\"\",\"data\":\"tok:en\"}"));
        // An object in data comes back as its compact JSON text, not as a parsed object.
        assertEquals("{\"title\":\"t\"}", request.parser("{\"status\":1,\"msg\":\"\",\"data\":{\"title\":\"t\"}}"));
        try {
            // Status 0 must throw an ApiException that carries that status, so reaching fail means
            // the parser accepted a refused envelope.
            request.parser("{\"status\":0,\"msg\":\"no\",\"data\":\"\"}");
            fail();
        } catch (ApiException e) {
            assertEquals(0, e.getErrorCode());
        }
    }

    @Test
    public void theDeliveredTextReachesOnSuccess() {
        Text request = new Text();

        // Delivers a value typed as Object, and onSuccess must still receive it as the same
        // String.
        request.deliverResponse((Object) "http://x.example/share");

        assertEquals("http://x.example/share", request.heard);
    }
}
