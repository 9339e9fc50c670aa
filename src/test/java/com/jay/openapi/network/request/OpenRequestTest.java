/*
 * Tests the Open API request classes against a local HTTP server that every request reaches
 * through the http.proxyHost and http.proxyPort system properties, so hosts such as
 * openapi-dev.example never have to resolve. Each test sets the status and reply the server will
 * send, builds a request, and idles the main looper. The server handler saves the method, URI,
 * Authorization, Content-Type and body into fields that the assertions then read. The callback
 * appends one line to result. setUp makes AsyncTask work run inline, and tearDown puts the static
 * openseverMode back to 4.
 */
package com.jay.openapi.network.request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jay.openapi.network.FamilyAlbumCmd;
import com.jay.openapi.network.IONetworkCallback;
import com.jay.openapi.network.OpenRequestURL;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OpenRequestTest {
    private HttpServer server;
    private int status;
    private String reply;
    private String method, uri, auth, contentType, body;
    private final StringBuilder result = new StringBuilder();

    private final IONetworkCallback callback = new IONetworkCallback() {
        public void onComplete(int command, String body) { result.append("complete ").append(command).append(' ').append(body); }
        public void onHttpError(int command, int statusCode, String body) { result.append("error ").append(command).append(' ').append(statusCode).append(' ').append(body); }
        public void onErrorMsg(String message) { result.append("msg ").append(message); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress().getPort()
        // when the proxy is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every path. status and reply must be set before a request is
        // made, because a null reply fails in getBytes and the request then gets no answer.
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            auth = exchange.getRequestHeaders().getFirst("Authorization");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 reply, not its character count, so
            // replies with non-ASCII text keep the right length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Because the connection goes through a proxy, the request line carries the absolute URL,
        // so uri holds the full URL including the host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The AsyncTask work runs on the calling thread, and the result reaches the callback only
        // once the test idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The mode is static and outlives the test, so it is reset here for later tests in the
        // same JVM.
        OpenRequestURL.openseverMode = 4;
    }

    @Test
    public void listRequestGetsFolderWithBearerToken() {
        OpenRequestURL.openseverMode = 1;
        status = 200;
        reply = "{\"currentFolderId\":\"00000\"}";

        new CloudListRequest(10, "tok", "00000", "7", callback);
        shadowOf(getMainLooper()).idle();

        assertEquals("GET", method);
        // Only the part before '?' is compared as a string. The parameters are compared as a set
        // because their order is not fixed.
        assertEquals("http://openapi-dev.example/search", uri.substring(0, uri.indexOf('?')));
        assertEquals(new HashSet<>(Arrays.asList("folderId=00000", "listType=7")),
                new HashSet<>(Arrays.asList(uri.substring(uri.indexOf('?') + 1).split("&"))));
        assertEquals("Bearer tok", auth);
        // The callback writes "complete <command> <body>", where the command is the 10 given to
        // the constructor.
        assertEquals("complete 10 " + reply, result.toString());
    }

    @Test
    public void uploadInfoQueryCarriesAFileNameWithAmpersandAndSpaceWhole() throws Exception {
        OpenRequestURL.openseverMode = 1;
        status = 200;
        reply = "{}";

        new CloudNewUploadServerInfoRequest("tok", "F1", "a&b #1.jpg", "3000", callback);
        shadowOf(getMainLooper()).idle();

        HashSet<String> params = new HashSet<>();
        // The query is split on raw '&' before decoding, so this passes only if the '&' in "a&b
        // #1.jpg" was percent-encoded. Otherwise the set would hold "fileName=a" and "b #1.jpg" as
        // separate entries.
        for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
            params.add(URLDecoder.decode(pair, "UTF-8"));
        }
        assertEquals(new HashSet<>(Arrays.asList("folderId=F1", "fileName=a&b #1.jpg", "uploadSize=3000")), params);
    }

    @Test
    public void joinPostsJsonAndUploadPostsTheParametersSetTogether() throws Exception {
        OpenRequestURL.openseverMode = 1;
        status = 200;
        reply = "{}";

        new CloudServiceJoinRequest("tok", "P1", callback);
        shadowOf(getMainLooper()).idle();
        assertEquals("http://openapi-dev.example/products/P1/join", uri);
        // The join request posts a JSON object with no keys.
        assertEquals(0, new JSONObject(body).length());

        CloudUploadFileRequest upload = new CloudUploadFileRequest(RuntimeEnvironment.getApplication(), callback);
        upload.setParams("F1", "a.jpg", "3000", "N", "Y", "7");
        // requestURL supplies only the upload host, and the request appends /scn/open/upload to
        // it.
        upload.requestURL("http://upload.example");
        shadowOf(getMainLooper()).idle();
        assertEquals("http://upload.example/scn/open/upload", uri);
        // The upload body is form pairs in no fixed order, so it is compared as a set after
        // splitting on '&'.
        assertEquals(new HashSet<>(Arrays.asList("folderId=F1", "uploadName=a.jpg", "uploadSize=3000", "encodingYn=N", "overFlag=Y", "upload_file=7")),
                new HashSet<>(Arrays.asList(body.split("&"))));
    }

    @Test
    public void familyAlbumFormPostAndNon200GoToHttpError() throws Exception {
        // A 500 status with a body goes to onHttpError, and the body is still passed through.
        status = 500;
        reply = "{\"code\":\"9999\",\"message\":\"down\"}";

        new FamilyAlbumFakekeyRequest(110, FamilyAlbumCmd.FamilyAlbumOauthFakeKeyURL("01012345678", "00:11:22:33:44:55"), callback);
        shadowOf(getMainLooper()).idle();

        assertEquals("POST", method);
        assertEquals("http://familyalbum.example/fa_api/service", uri);
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", contentType);
        // The form has one field, "request", whose value is URL-encoded JSON. A limit of 2 keeps
        // any '=' inside that value.
        String[] form = body.split("=", 2);
        assertEquals("request", form[0]);
        JSONObject params = new JSONObject(URLDecoder.decode(form[1], "UTF-8")).getJSONObject("ParamSet");
        assertEquals("Oauth.FakeKey", params.getString("SERVICE_ID"));
        assertEquals("01012345678", params.getString("SERVICE_NUMBER"));
        assertEquals("00:11:22:33:44:55", params.getString("MAC"));
        assertEquals("error 110 500 " + reply, result.toString());
    }
}
