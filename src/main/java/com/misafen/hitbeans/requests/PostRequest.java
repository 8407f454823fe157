/*
 * Sends a POST whose body is a JSON object given through setPostContent. That call must come
 * before the request is sent, since getBody reads the field at send time. Every request goes out
 * with a JSON Content-Type header.
 */
package com.misafen.hitbeans.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequestForNeverOutDate;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostRequest extends StringRequestForNeverOutDate {

    JSONObject postContent = null;

    public PostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);

        setForceRefresh(true);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // A new map replaces any headers the superclass would supply, so Content-Type is the only
        // header set here.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public void setPostContent(JSONObject postContent) {
        this.postContent = postContent;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (postContent != null) {
            try {
                // The JSON text is sent as UTF-8 bytes. If no content was set or encoding fails,
                // the superclass body is used.
                return postContent.toString().getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return super.getBody();
    }
}
