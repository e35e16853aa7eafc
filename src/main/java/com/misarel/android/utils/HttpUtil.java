/*
 * Provides blocking and background HTTP helpers over one lazily built, pooled client that every
 * call shares. get, post and download run on the caller's thread and report failure by throwing.
 * asyncGet and asyncPost run on a shared cached thread pool and deliver every outcome to an
 * HttpCallback through MainActivityHolder.ACTIVITY.runOnGLThread. All request paths share the same
 * status rule: 204 yields an empty string, and any code outside 200–299 counts as an error. Proxy
 * settings live in the JVM system properties http.proxyHost and http.proxyPort, and each request
 * goes through the proxy they name.
 */
package com.misarel.android.utils;

import android.util.Log;

import com.misarel.android.MainActivityHolder;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.CoreProtocolPNames;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class HttpUtil {

    /**
     * finished is the number of bytes written so far. total is the entity's content length, which
     * HttpClient reports as a negative value when the server sends none.
     */
    public static interface ProgressListener{
        public void update(long finished, long total);
    }

    /**
     * Builds a query string from parameters held in a HashMap. The pairs therefore come out in
     * hash order, not insertion order, and a repeated key keeps only its last value.
     */
    public static class URLBuilder{
        private String baseUrl;
        private Map<String, String> prms;

        public URLBuilder(String baseUrl){
            this.baseUrl = baseUrl;
            prms = new HashMap<String, String>();
        }

        public URLBuilder put(Map<String, String> params){
            prms.putAll(params);
            return this;
        }

        public URLBuilder put(String key, String value){
            prms.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            // Keys are appended unencoded; only values are URL-encoded as UTF-8. A null value
            // produces "key=" plus a debug log. For example, base "/path" with k set to "x y"
            // gives "/path?k=x+y".
            StringBuilder builder = new StringBuilder();
            for(Map.Entry<String, String> entry : prms.entrySet()){
                if(builder.length() > 0){
                    builder.append('&');
                }
                builder.append(entry.getKey()).append('=');
                String val = entry.getValue();
                if (val == null) {
                    Log.d("URLBuilder", "Key " + entry.getKey() + " in URLBuilder is null");
                } else {
                    try {
                        builder.append(URLEncoder.encode(val, "UTF-8"));
                    } catch (UnsupportedEncodingException impossible) {}
                }
            }
            // With no parameters the base URL comes back unchanged, with no trailing '?'.
            return builder.length() > 0? baseUrl + "?" + builder.toString() : baseUrl;
        }

    }

    /**
     * volatile so that the double-checked locking in getHttpClient hands other threads a fully
     * built client.
     */
    private static volatile HttpClient client;
    /**
     * Built once on first use under the class lock, and later calls return the same instance.
     * Settings: 30 s connect timeout, 60 s socket read timeout, at most 100 pooled connections
     * overall and 20 per route. Each call sets the client's proxy to the current one.
     */
    static HttpClient getHttpClient(){
        if(client == null){
            synchronized (HttpUtil.class) {
                if(client == null){
                    HttpParams httpParams = new BasicHttpParams();
                    HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
                    HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
                    PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
                    cm.setMaxTotal(100);
                    cm.setDefaultMaxPerRoute(20);
                    client = new DefaultHttpClient(cm, httpParams);
                }
            }
        }
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getProxy());
        return client;
    }


    private static final String HTTP_PROXY_HOST = "http.proxyHost";
    private static final String HTTP_PROXY_PORT = "http.proxyPort";
    /**
     * Returns an HttpHost only when the host is non-empty and the port is non-zero; otherwise
     * returns null.
     */
    private static HttpHost getProxy() {
        String proxyHost = getProxyHost();
        int proxyPort = getProxyPort();
        if (proxyHost.length() > 0 && proxyPort != 0) return new HttpHost(proxyHost, proxyPort);
        else return null;
    }

    private static String getProxyHost() {
        String host = System.getProperty(HTTP_PROXY_HOST);
        if (host == null) host = "";
        return host;
    }

    private static int getProxyPort() {
        String portStr = System.getProperty(HTTP_PROXY_PORT);
        // A non-numeric port property makes parseInt throw NumberFormatException.
        return (portStr != null && portStr.length() > 0) ? Integer.parseInt(portStr) : 0;
    }

    public static void setProxy(String host, int port) {
        System.setProperty(HTTP_PROXY_HOST, host);
        System.setProperty(HTTP_PROXY_PORT, String.valueOf(port));
    }

    /**
     * Expects "host:port". For example, "proxy:8080" sets host "proxy" and port 8080. A null
     * string, a missing port or a blank host clears both properties. Segments after a second colon
     * are ignored, the host is stored untrimmed, and a non-numeric port throws
     * NumberFormatException.
     */
    public static void setProxy(String proxyString) {
        String[] ss = (proxyString != null) ? proxyString.split(":") : null;
        if (ss == null || ss.length < 2 || ss[0].trim().length() == 0) {
            System.clearProperty(HTTP_PROXY_HOST);
            System.clearProperty(HTTP_PROXY_PORT);
        } else {
            setProxy(ss[0], Integer.parseInt(ss[1]));
        }
        Log.d("HttpUtil", "Java proxy set to " + System.getProperty(HTTP_PROXY_HOST) + ":" + System.getProperty(HTTP_PROXY_PORT));
    }

    /**
     * Returns "" for 204 without reading the body. Any status outside [200, 300) throws
     * IOException. Otherwise the body is decoded as UTF-8.
     */
    public static String get(String url) throws ClientProtocolException, IOException{
        HttpClient httpclient = getHttpClient();
        HttpGet getMethod = new HttpGet(url);
        HttpResponse response = httpclient.execute(getMethod);
        // 获取HTTP返回代码
        int code = response.getStatusLine().getStatusCode();
        if(code == HttpStatus.SC_NO_CONTENT){
            return "";
        }else if (code < HttpStatus.SC_OK || code >= HttpStatus.SC_MULTIPLE_CHOICES) {
            EntityUtils.consume(response.getEntity());
            throw new IOException("response code is " + code);
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Executes a POST to url with postParams as a UTF-8 form body. The result follows the same
     * status rules as get.
     */
    public static String post(String url, NameValuePair... postParams) throws ClientProtocolException, IOException{
        HttpClient httpclient = getHttpClient();
        HttpPost postMethod = new HttpPost(url);
        postMethod.setEntity(new UrlEncodedFormEntity(Arrays.asList(postParams), "UTF-8"));
        HttpResponse response = httpclient.execute(postMethod);
        // 获取HTTP返回代码
        int code = response.getStatusLine().getStatusCode();
        if(code == HttpStatus.SC_NO_CONTENT){
            return "";
        }else if (code < HttpStatus.SC_OK || code >= HttpStatus.SC_MULTIPLE_CHOICES) {
            EntityUtils.consume(response.getEntity());
            throw new IOException("response code is " + code);
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Sends data as a raw ByteArrayEntity. The charset parameter is set on the shared client's
     * params, so it also applies to every later request made through that client.
     */
    public static String post(String url, byte[] data) throws ClientProtocolException, IOException{
        HttpClient httpclient = getHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        HttpPost postMethod = new HttpPost(url);
        postMethod.setEntity(new ByteArrayEntity(data));
        HttpResponse response = httpclient.execute(postMethod);

        // 获取HTTP返回代码
        int code = response.getStatusLine().getStatusCode();
        if(code == HttpStatus.SC_NO_CONTENT){
            return "";
        }else if (code < HttpStatus.SC_OK || code >= HttpStatus.SC_MULTIPLE_CHOICES ) {
            EntityUtils.consume(response.getEntity());
            throw new IOException("response code is " + code);
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Overwrites targetFilename with the response body. The return value is the entity's declared
     * content length (negative when unknown), not the number of bytes written. With acceptZipFile
     * the request asks for gzip. If the response then declares gzip encoding, the body is inflated
     * straight into the file and pl is never called. Otherwise the raw bytes are copied in
     * 40960-byte chunks.
     */
    public static long download(String url, String targetFilename, boolean acceptZipFile, ProgressListener pl) throws IOException{
        HttpClient httpclient = getHttpClient();
        HttpGet getMethod = new HttpGet(url);
        if (acceptZipFile){
            Log.d("HttpUtil", "usezip");
            getMethod.addHeader("Accept-Encoding","gzip");
        }
        HttpResponse resp = httpclient.execute(getMethod);
        StatusLine status = resp.getStatusLine();
        int code = status.getStatusCode();
        // The status is checked before the output file is opened, so a rejected response leaves
        // targetFilename untouched.
        if(code < HttpStatus.SC_OK || code >= HttpStatus.SC_MULTIPLE_CHOICES){
            Log.d("HttpUtil", "exception:"+code);
            EntityUtils.consume(resp.getEntity());
            throw new IOException("Response status is " + code + ", not correct");
        }
        Log.d("HttpUtil", "download binary success!!");
        InputStream instream;
        FileOutputStream fout = new FileOutputStream(targetFilename);
        try {
            // Set when the gzip branch has already consumed the body, so the plain copy below is
            // skipped.
            boolean writeOut = false;
            HttpEntity entity = resp.getEntity();
            if(acceptZipFile){
                Header hd = resp.getFirstHeader("Content-Encoding");
                if(hd != null){
                    if(hd.getValue().equalsIgnoreCase("gzip")){
                        writeOut = true;
                        instream = entity.getContent();
                        GZIPInputStream gzstream = new GZIPInputStream(instream);
                        int bufsize=0;
                        byte[] buffer2 = new byte[4096];
                        while ((bufsize = gzstream.read(buffer2)) > 0) {
                            fout.write(buffer2, 0, bufsize);
                        }
                        gzstream.close();
                        instream.close();
                    }
                }
            }
            if(!writeOut){
                instream = entity.getContent();
                byte[] buffer = new byte[40960];
                long fileLength = 0;
                int bufsize;
                while ((bufsize = instream.read(buffer)) != -1) {
                    fout.write(buffer, 0, bufsize);
                    fileLength += bufsize;
                    if(pl != null){
                        // Called after every chunk. For example, a 100000-byte body with a known
                        // length reports 40960/100000, then 81920/100000, then 100000/100000.
                        pl.update(fileLength, entity.getContentLength());
                    }
                }
                instream.close();
            } else {
                Log.d("HttpUtil", "writeOut error:");
            }
        } finally {
            fout.close();
            EntityUtils.consumeQuietly(resp.getEntity());
        }
        return resp.getEntity().getContentLength();
    }

    public static long download(String url, String targetFilename) throws IOException {
        return download(url, targetFilename, false, null);
    }

    public static long download(String url, String targetFilename, ProgressListener pl) throws IOException {
        return download(url, targetFilename, false, pl);
    }

    public static long download(String url, String targetFilename, boolean acceptZipFile) throws IOException {
        return download(url, targetFilename, acceptZipFile, null);
    }

    /**
     * A cached pool creates threads on demand and reuses idle ones. asyncGet and asyncPost share
     * it.
     */
    final private static ExecutorService tpool = Executors.newCachedThreadPool();

    /**
     * Runs the request on a pool thread and posts exactly one callback to the GL thread. onSuccess
     * receives any 2xx body, or "" for 204. onError receives the status code and "Invalid response
     * code" for other statuses, or the exception message and full stack trace when executing the
     * request or reading the body throws.
     */
    public static void asyncGet(final HttpCallback callback, final String url) {
        tpool.execute(new Runnable(){
            @Override
            public void run(){
                HttpClient httpclient = getHttpClient();
                HttpGet getMethod = new HttpGet(url);
                // Starts at 0, so a failure before any response arrives reports status 0 to
                // onError.
                int code = 0;
                try {
                    HttpResponse response = httpclient.execute(getMethod);
                    code = response.getStatusLine().getStatusCode();
                    final String result = (code == HttpStatus.SC_NO_CONTENT)?
                        "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    // Copied into a final local so the GL-thread Runnable can capture it.
                    final int statusCode = code;
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            // The status check runs on the GL thread. For non-2xx codes the body
                            // has already been read but is not passed to the callback.
                            if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                                callback.onError(statusCode, "Invalid response code", "");
                            } else {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    final int statusCode = code;
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            callback.onError(statusCode, e.getMessage(), exceptionDetail(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as asyncGet, but executes a POST with postParams as a UTF-8 form body. The callback
     * rules and status-0 failure reporting are identical.
     */
    public static void asyncPost(final HttpCallback callback, final String url, final NameValuePair... postParams) {
        tpool.execute(new Runnable(){
            @Override
            public void run(){
                HttpClient httpclient = getHttpClient();
                HttpPost postMethod = new HttpPost(url);
                int code = 0;
                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(Arrays.asList(postParams), "UTF-8"));
                    HttpResponse response = httpclient.execute(postMethod);
                    code = response.getStatusLine().getStatusCode();
                    final String result = (code == HttpStatus.SC_NO_CONTENT)?
                        "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    final int statusCode = code;
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            if (statusCode< HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                                callback.onError(statusCode, "Invalid response code", "");
                            } else {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    final int statusCode = code;
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            callback.onError(statusCode, e.getMessage(), exceptionDetail(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Renders the full stack trace, including causes, into a string that serves as the detail
     * argument for onError.
     */
    static String exceptionDetail(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }
}
