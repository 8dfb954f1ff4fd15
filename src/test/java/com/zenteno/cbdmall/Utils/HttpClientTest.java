/*
 * Drives HttpClient against a local Backend whose server answers by registered function name. The
 * tests check what body and user reach the server, and how replies and failures come back. Each
 * test makes a call and waits for it with Backend.settle(). It then reads the strings that the
 * shared callback collected in replies or failures. setUp registers an Echo function and signs in
 * a user; tearDown stops the server and clears that user.
 */
package com.zenteno.cbdmall.Utils;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.cbdmall.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private Backend backend;
    private final List<String> replies = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    /**
     * Shared by every call, and it asserts it runs on the main looper. Results land in replies or
     * failures in arrival order, so the tests index them in the order they made the calls.
     */
    private final HttpClient.ReqCallBack callBack = new HttpClient.ReqCallBack() {
        @Override
        public void onReqSuccess(String result) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            replies.add(result);
        }

        @Override
        public void onReqFailed(String errorMsg) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            failures.add(errorMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Echo returns the request it received with the caller's user id added under USER. A reply
        // therefore shows both the body the client sent and which user the server saw.
        backend.server.register("Echo", (request, userId) -> {
            request.put("USER", userId);
            return request;
        });
        UserInfo.instance().setInfo(new org.json.JSONObject("{\"USER_ID\":\"U1001\"}"));
    }

    @After
    public void tearDown() {
        backend.stop();
        UserInfo.instance().setInfo(new org.json.JSONObject());
    }

    @Test
    public void sendsTheUserAnEmptyBodyForNullAndThePageOnPagedCalls() {
        HttpClient client = HttpClient.getInstance(RuntimeEnvironment.getApplication());
        client.requestAsyn("Echo", 1, null, callBack);
        // Each call is settled before the next is made, so replies.get(0) and get(1) follow call
        // order.
        Backend.settle();
        client.requestAsynWithPageIndex("Echo", 2, null, callBack);
        Backend.settle();

        JSONObject first = JSONObject.parseObject(replies.get(0));
        assertEquals("200", first.getString("CODE"));
        // A null body reaches the server as an empty object: the only key left is the USER that
        // Echo added.
        assertEquals("{\"USER\":\"U1001\"}", first.getJSONObject("DATA").toJSONString());
        JSONObject paged = JSONObject.parseObject(replies.get(1)).getJSONObject("DATA");
        assertEquals(2, paged.getIntValue("PAGE_INDEX"));
        assertEquals(HttpClient.DEFAULT_PAGE_SIZE, paged.getIntValue("PAGE_SIZE"));
    }

    @Test
    public void anUnknownFunctionRepliesWithAnErrorAndAnUnreachableServerFailsWithAMessage() {
        HttpClient client = HttpClient.getInstance(RuntimeEnvironment.getApplication());
        client.requestAsynPost("NoSuchFunction", null, callBack);
        Backend.settle();
        JSONObject reply = JSONObject.parseObject(replies.get(0));
        assertEquals(404, reply.getIntValue("CODE"));
        assertFalse(reply.getString("ERROR").isEmpty());

        // With the server stopped, the same call cannot connect, so it ends in onReqFailed rather
        // than in a reply.
        backend.stop();
        client.requestAsynPost("Echo", null, callBack);
        Backend.settle();
        assertEquals(1, failures.size());
        assertFalse(failures.get(0).isEmpty());
    }
}
