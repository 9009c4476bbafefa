/*
 * Tests BaseRequest end to end through an activity's request method against the local server. send
 * wraps each call in an anonymous BaseRequest whose callbacks fill an Answer, then polls with
 * Host.waitFor until one callback has run. The cases are a refused login code, an empty page, and
 * the session id that a login stores and that a later request carries.
 */
package cn.lannedor.flygift.emoji.net;

import android.app.Application;
import android.content.ComponentName;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.bean.VideoListInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request layer against the server stand-in, sent as the app sends it (BaseActivity.request):
 * what reaches the caller on a refused call and on empty data, and the session that comes back in
 * the msession header and goes out again.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    /** Any screen: the request path is BaseActivity's. */
    public static class Screen extends BaseActivity {
    }

    private BaseActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Adds the test-only Screen activity to the package manager so that buildActivity can
        // resolve it, since it has no manifest entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Screen.class));
        activity = Robolectric.buildActivity(Screen.class).setup().get();
        // Resets the server after the activity is up, so each test starts from the seed with no
        // login codes or sessions left over.
        StandIn.reset();
    }

    /** The answer of one call: the parsed data, or the error. */
    private static final class Answer<T> {
        T data;
        VolleyError error;
        /**
         * done is set by both callbacks, so a finished call counts as finished even when data is
         * null and there is no error.
         */
        boolean done;
    }

    private <T> Answer<T> send(int method, String url, Map<String, String> params, final TypeToken<T> token) {
        final Answer<T> answer = new Answer<T>();
        // start is overridden with nothing, and getToken hands the parser the caller's TypeToken,
        // so the envelope's data is parsed into T.
        activity.request(new BaseRequest<T>(method, url, params) {
            @Override
            protected void start() {
            }

            @Override
            public TypeToken<T> getToken() {
                return token;
            }

            @Override
            protected void onSuccess(T response) {
                answer.data = response;
                answer.done = true;
            }

            @Override
            protected void error(VolleyError error) {
                answer.error = error;
                answer.done = true;
            }
        });
        // Polls answer.done with a limit of 10000; the assert fails the test on timeout rather
        // than returning an Answer that never completed.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return answer.done;
            }
        }, 10000));
        return answer;
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        // Pairs keys and values in order; a trailing key without a value is dropped, and a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Answer<String> sendCode(String mobile) {
        return send(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCode",
                params("mobile", mobile, "telcode", "86"), new TypeToken<String>() {
                });
    }

    private Answer<UserInfo> checkCode(String mobile, String code) {
        return send(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCheckcode",
                params("mobile", mobile, "code", code, "telcode", "86"), new TypeToken<UserInfo>() {
                });
    }

    @Test
    public void aRefusedCallReachesTheCallerAsApiExceptionWithTheServersStatusAndMsg() {
        sendCode("13800000001");
        // Picks a code that always differs from the one the server sent: 1111 when it sent 0000,
        // and 0000 otherwise.
        String wrong = "0000".equals(StandIn.code("13800000001")) ? "1111" : "0000";

        Answer<UserInfo> answer = checkCode("13800000001", wrong);

        // The refusal must come through error, not onSuccess, as an ApiException that carries
        // status 0 and the server's msg text.
        assertTrue(answer.error instanceof ApiException);
        assertEquals(0, ((ApiException) answer.error).getErrorCode());
        assertEquals("wrong code", answer.error.getMessage());
    }

    @Test
    public void emptyDataReachesTheCallerAsApiExceptionThoughTheStatusIsOne() {
        // Page 9 with limit 2 is expected to come back with no rows, and the request layer must
        // turn that into an ApiException even though the status is 1.
        Answer<MultipleInfo<VideoListInfo>> answer = send(Request.Method.GET,
                "http://api.sticker.example/index.php?m=vedio&a=getLists", params("page", "9", "limit", "2"),
                new TypeToken<MultipleInfo<VideoListInfo>>() {
                });

        assertTrue(answer.error instanceof ApiException);
        assertEquals(1, ((ApiException) answer.error).getErrorCode());
    }

    @Test
    public void theSessionFromTheMsessionHeaderGoesBackWithTheNextRequests() {
        sendCode("13800000001");
        // Uses the code the server actually sent, so the login succeeds and the session id from
        // the msession header is stored on BaseRequest.
        UserInfo user = checkCode("13800000001", StandIn.code("13800000001")).data;
        assertEquals(user.session_id, BaseRequest.getSessionID());

        // Only a logged-in user gets his own list without naming himself, private emoji included.
        MultipleInfo<Object> mine = send(Request.Method.GET, "http://api.example/index.php?m=emoji&a=get_myemoji",
                params("page", "1", "limit", "20"), new TypeToken<MultipleInfo<Object>>() {
                }).data;
        assertNotNull(mine);
        // The expected count of 3 is what the seed holds for the logged-in user. The request names
        // no uid, so the server can identify the user only by the session sent back.
        assertEquals(3, mine.count);
    }
}
