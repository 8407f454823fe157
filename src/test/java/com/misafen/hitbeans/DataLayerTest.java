/*
 * Runs the app's request classes against the stub server through the shared Volley queue. Reply
 * catches the one outcome of a request, and send blocks on waitFor until it arrives. The login and
 * badge helpers build requests as the app does and parse the text with FastJsonUtil. The tests
 * cover how GetRequest.addParamsToUrl merges parameters, how login replies map onto LoginResponse,
 * and how a cached GET reply is served until a refresh is forced.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.LoginContent;
import com.misafen.hitbeans.responses.LoginResponse;
import com.misafen.hitbeans.responses.MessageBadgeResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ParamsUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Requests, the reply cache and the reply beans, run against the stub server. */
public class DataLayerTest extends AppTestCase {

    /** Takes one reply of a request. */
    static class Reply implements Response.Listener<String>, Response.ErrorListener {
        /**
         * The listener callbacks write these fields and send's polling lambda reads them, so
         * volatile makes each write visible to the next poll.
         */
        volatile String body;
        volatile VolleyError error;

        @Override
        public void onResponse(String response) {
            body = response;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
        }

        /**
         * Each Reply serves only one request, because a second send would return at once with the
         * first body.
         */
        String send(Request<?> request) throws Exception {
            VolleyController.mQueue.add(request);
            waitFor("a reply", () -> body != null || error != null);
            // An error reply fails the test, so the returned body is never null.
            assertNull(error);
            return body;
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static LoginResponse login(String password) throws Exception {
        Reply reply = new Reply();
        PostRequest request = new PostRequest(UrlConstant.LOGIN_URL, reply, reply);
        // Starts from the app's basic JSON parameters, and the login fields are added on top.
        JSONObject body = ParamsUtil.getBasicJsonObject(app());
        body.put("account", PHONE);
        body.put("password", password);
        request.setPostContent(body);
        return FastJsonUtil.fromJson(reply.send(request), LoginResponse.class);
    }

    static MessageBadgeResponse badge(boolean forceRefresh) throws Exception {
        Reply reply = new Reply();
        // No extra parameters are passed, so only the basic ones and the saved user's are added.
        GetRequest request = new GetRequest(app(), UrlConstant.MESSAGE_BADGE_URL, null, reply, reply);
        request.setForceRefresh(forceRefresh);
        return FastJsonUtil.fromJson(reply.send(request), MessageBadgeResponse.class);
    }

    @Test
    public void getRequestAddsTheUserTheBasicParamsAndTheUrlsQuery() {
        // With no user saved yet, only platform and version appear in the query.
        Uri url = Uri.parse(GetRequest.addParamsToUrl(UrlConstant.TAGS_URL, null, app()));
        assertEquals("logged out: basic params only", new HashSet<String>(Arrays.asList("platform", "version")),
                url.getQueryParameterNames());
        assertEquals("android", url.getQueryParameter("platform"));
        assertEquals("1.0", url.getQueryParameter("version"));

        UserModel user = new UserModel();
        user.setUserId("1");
        UserInfoController controller = new UserInfoController(app());
        // With a user and session saved, addParamsToUrl adds userId and sess.
        controller.saveUserInfo(user);
        controller.saveSess("s1");
        url = Uri.parse(GetRequest.addParamsToUrl(UrlConstant.HOME_URL, null, app()));
        assertEquals("1", url.getQueryParameter("userId"));
        assertEquals("s1", url.getQueryParameter("sess"));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", "7");
        params.put("sess", "old");
        // The URL's own query survives the merge: page=2 is kept, version=9 overrides the basic
        // "1.0", and q decodes to "a b".
        url = Uri.parse(GetRequest.addParamsToUrl(UrlConstant.getPublishedActivity("7") + "?page=2&version=9&q=a%20b",
                params, app()));
        assertEquals("/v1/user/7/activities", url.getPath());
        assertEquals("the caller's userId is kept", "7", url.getQueryParameter("userId"));
        assertEquals("sess is always the saved one", "s1", url.getQueryParameter("sess"));
        assertEquals("s1", params.get("sess"));
        assertEquals("2", url.getQueryParameter("page"));
        assertEquals("the url's query wins", "9", url.getQueryParameter("version"));
        assertEquals("a b", url.getQueryParameter("q"));
    }

    @Test
    public void repliesParseIntoTheirResponses() throws Exception {
        // A wrong password yields a reply that is not ok, carries an error text and has no data.
        LoginResponse refused = login("654321");
        assertFalse(refused.isOk());
        assertEquals("手机号或密码错误", refused.getError());
        assertNull(refused.getData());

        LoginResponse ok = login(PASSWORD);
        assertTrue(ok.isOk());
        assertNull(ok.getError());
        LoginContent content = ok.getData();
        assertEquals("李娜", content.getUser().getNickname());
        assertEquals("人力资源部", content.getUser().getDepartment().getName());
        assertTrue(content.getPermission().isEmpty());
        assertFalse(content.getSess().isEmpty());
    }

    @Test
    public void aCachedReplyIsReusedUntilARefreshIsForced() throws Exception {
        LoginContent content = login(PASSWORD).getData();
        UserInfoController controller = new UserInfoController(app());
        controller.saveUserInfo(content.getUser());
        controller.saveSess(content.getSess());
        // Saving the user and session gives the badge request a session, and the server reports 4
        // for it.
        assertEquals(4, badge(false).getData().getBadge());

        resetServer(); // the server forgets the session
        // Without a forced refresh, the cached reply from before the reset is returned, so it is
        // still ok with 4.
        MessageBadgeResponse cached = badge(false);
        assertTrue(cached.isOk());
        assertEquals(4, cached.getData().getBadge());
        // The forced request reaches the server, which no longer knows the session.
        MessageBadgeResponse fresh = badge(true);
        assertEquals("登录已失效，请重新登录", fresh.getError());
        // The error reply took the cached reply's place, so even an unforced request now returns
        // it.
        assertFalse("the forced reply replaced the cached one", badge(false).isOk());
    }
}
