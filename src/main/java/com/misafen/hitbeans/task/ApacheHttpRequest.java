/*
 * Sends one blocking HTTP GET or multipart POST with Apache HttpClient and returns the response
 * body as a string, or null when the status is not 200. Fluent setters configure the URL, headers,
 * timeouts and charset. get and post then build the request, copy headers through addHeaders,
 * create a fresh client through initHttpClient and setParams, execute it, and hand off to
 * readResponse, which buffers the body, shuts the client down and records the status. The last
 * request, response, body and status stay in fields, so the getters always reflect the most recent
 * call. IOExceptions from executing or reading reach the caller.
 */
package com.misafen.hitbeans.task;

import android.text.TextUtils;

import com.misafen.hitbeans.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 基本的Apache的Http请求类,提供了基本的post和get方法
 */
public class ApacheHttpRequest {

    /**
     * Replaced by the argument of each get or post call.
     */
    protected String url = "";
    /**
     * When null, no extra headers are added; keys and values are turned into strings with
     * toString.
     */
    protected Map<String, String> headers = null;

    protected HttpClient httpClient;
    protected HttpGet httpGet;
    protected HttpPost httpPost;
    protected HttpParams httpParameters;

    /**
     * Both timeouts are in milliseconds and go into HttpConnectionParams, so 15000 allows 15
     * seconds to connect and 15 seconds of waiting for data.
     */
    protected int connectionTimeout = 15000;
    protected int soTimeout = 15000;

    protected HttpResponse httpResponse;

    protected String inputContent;
    /**
     * Starts at 200, so before any request getStatusCode reports OK; readResponse updates it only
     * after the body has been read.
     */
    protected int statusCode = HttpStatus.SC_OK;
    /**
     * Used for the multipart builder and the text parts, so it must be a name Charset.forName
     * accepts, or post throws.
     */
    protected String charset = "UTF-8";

    public ApacheHttpRequest() {
    }

    public ApacheHttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApacheHttpRequest setHeaders(Map headers) {
        this.headers = headers;
        return this;
    }

    public ApacheHttpRequest setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public ApacheHttpRequest setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    public ApacheHttpRequest setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /**
     * After get or post, this response's entity stream has already been read and closed by
     * readResponse.
     */
    public HttpResponse getHttpResponse() {
        return this.httpResponse;
    }

    /**
     * After get or post returns, this client's connection manager has already been shut down.
     */
    public HttpClient getHttpClient() {
        return this.httpClient;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Only status 200 returns the body; any other status, even another 2xx such as 204, returns
     * null, and the caller can read the code through getStatusCode.
     */
    public String get(String url) throws IOException {
        this.setUrl(url);
        this.httpGet = new HttpGet(this.url);
        this.addHeaders(this.httpGet);
        this.initHttpClient();
        this.httpResponse = this.httpClient.execute(this.httpGet);
        // readResponse sets statusCode, so the status check has to come after this call.
        this.readResponse();
        if (statusCode != HttpStatus.SC_OK) {
            return null;
        }
        return this.inputContent;
    }

    /**
     * datas becomes text parts and files becomes binary parts, with each key mapped to a list of
     * local paths; either map may be null.
     */
    public String post(String url, HashMap<String, String> datas, HashMap<String, ArrayList<String>> files) throws IOException {
        this.setUrl(url);
        this.httpPost = new HttpPost(this.url);
        this.addHeaders(this.httpPost);

        this.initHttpClient();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName(this.charset));
        if (datas != null) {
            Iterator iter = datas.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = datas.get(key);
                // TextUtils.isEmpty is true for both null and "", so such keys are left out of the
                // body entirely.
                if (!TextUtils.isEmpty(value)) {
                    builder.addTextBody(key, value, ContentType.create("text/plain", Charset.forName(this.charset)));
                }

            }
        }

        if (files != null) {
            Iterator fileIter = files.keySet().iterator();
            while (fileIter.hasNext()) {
                String key = (String) fileIter.next();
                ArrayList<String> paths = files.get(key);
                // A key whose path list is null or empty adds no part.
                if (paths != null && paths.size() != 0) {
                    Iterator pathIter = paths.iterator();
                    while (pathIter.hasNext()) {
                        String imgpath = (String) pathIter.next();
                        File file = new File(imgpath);
                        // Paths that do not exist on disk are skipped without any error.
                        if (file.exists()) {
                            String contentType = null;
                            // Matching looks for a substring anywhere in the path and checks png,
                            // then jpg or jpeg, then mp4; for example "/sdcard/a.jpeg" matches
                            // "jpeg" and is sent as image/jpeg, while "/sdcard/a.gif" gets no type
                            // and is not sent.
                            if (imgpath.contains(".png")) {
                                contentType = "image/png";
                            } else if (imgpath.contains(".jpg") || imgpath.contains("jpeg")) {
                                contentType = "image/jpeg";
                            } else if (imgpath.contains(".mp4")) {
                                contentType = "video/mp4";
                            }

                            if (contentType != null) {
                                // Every file under one key is added with that same field name, so
                                // three paths give three parts; the file name sent is the last
                                // path segment.
                                builder.addBinaryBody(key, file, ContentType.create(contentType), file.getName());
                            }
                        }
                    }

                }
            }
        }

        // With no text values or files, the builder still produces a body and it is posted.
        HttpEntity entity = builder.build();
        this.httpPost.setEntity(entity);
        this.httpResponse = this.httpClient.execute(this.httpPost);
        this.readResponse();
        if (statusCode != HttpStatus.SC_OK) {
            return null;
        }
        return this.inputContent.toString();
    }

    /**
     * addHeader appends rather than replaces, so a name the client already sets can appear twice;
     * a null key or value throws NullPointerException from toString.
     */
    protected void addHeaders(HttpRequestBase httpRequestBase) {
        Set set;
        if (this.headers != null) {
            set = this.headers.entrySet();
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                httpRequestBase.addHeader(entry.getKey().toString(), entry.getValue().toString());
            }
        }
    }

    /**
     * New parameters are built on each request, so setter changes take effect on the next get or
     * post.
     */
    protected void setParams() {
        this.httpParameters = new BasicHttpParams();
        this.httpParameters.setParameter("charset", this.charset);
        this.httpParameters.setParameter("Content-Type", "application/form-data");

        HttpConnectionParams.setConnectionTimeout(this.httpParameters, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(this.httpParameters, this.soTimeout);
    }

    /**
     * A new client is needed for each request, because readResponse shuts down the previous
     * client's connection manager.
     */
    protected void initHttpClient() {
        this.setParams();
        this.httpClient = new DefaultHttpClient(this.httpParameters);
    }

    /**
     * Buffers the whole body in memory, 1024 bytes per read, then closes the stream and shuts the
     * client's connections down. The response must have an entity, or this fails on getContent.
     */
    protected void readResponse() throws IOException {
        InputStream inStream = this.httpResponse.getEntity().getContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len;
        byte[] buf = new byte[1024];
        try {
            while ((len = inStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }

            this.inputContent = new String(baos.toByteArray());

        } finally {
            FileUtil.closeSilently(inStream);
            // Running this in finally releases the connections even when reading the body throws.
            this.shutdownHttpClient();
        }

        // Set after the finally block, so if reading throws, statusCode keeps its earlier value.
        this.statusCode = this.httpResponse.getStatusLine().getStatusCode();
    }

    /**
     * get and post call this through readResponse once the body is read.
     */
    protected void shutdownHttpClient() {
        if (this.httpClient != null && this.httpClient.getConnectionManager() != null) {
            this.httpClient.getConnectionManager().shutdown();
        }

    }
}
