package com.talmeno.api;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.redpackage.SendRedApi;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.api.network.shop.PayOrderInfoApi;
import com.talmeno.api.response.JavaResponse2;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskExecuterTest {
    /**
     * Stays null until listen runs, which is why stop checks it: the listener-down test never
     * starts a server.
     */
    private HttpsServer server;
    /**
     * Filled from the server's handler threads, hence the synchronized add; tests read it by index
     * in order of arrival.
     */
    private final List<String> requests = new ArrayList<>();

    /** A TLS listener on 443 that records "METHOD uri body" and answers the given text. */
    private void listen(final String reply) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        // The keystore file must already exist under target before the tests run, or listen throws
        // before any server starts.
        try (InputStream in = new FileInputStream("target/tls.jks")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Passing null trust managers and a null random source makes JSSE use its defaults; only
        // the key managers supply the server's certificate.
        ctx.init(kmf.getKeyManagers(), null, null);
        // A backlog of 0 lets the system pick the queue length.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            byte[] body = new byte[0];
            try (InputStream in = ex.getRequestBody()) {
                body = readAll(in);
            }
            synchronized (requests) {
                // A request without a body still gets a trailing space, as the expected GET string
                // "…userId=7 " shows.
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, so the response is not chunked.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read blocks until at least one byte arrives, so the loop ends only at end of stream,
        // when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the task through TaskExecuter.execute and idles the main looper until the callback ran. */
    private Object[] execute(HttpAbstractTask<?> task) throws InterruptedException {
        // Slot 0 holds the tag, slot 1 the parsed response, and slot 2 whether the callback ran on
        // the main looper's thread.
        final Object[] got = new Object[3];
        TaskExecuter.execute(task, (tag, response) -> {
            got[0] = tag;
            got[1] = response;
            got[2] = Looper.myLooper() == Looper.getMainLooper();
        });
        // Up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so a callback
        // posted from a worker thread can run; the loop stops once a tag has arrived.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("callback not called", got[0]);
        return got;
    }

    @Test
    public void loginReachesServerAndCallbackGetsParsedReplyOnMainThread() throws Exception {
        listen("{\"ResponseCode\":10000,\"ResponseMessage\":\"ok\",\"ResponseData\":{\"UserId\":7}}");
        Object[] got = execute(new LoginApi("13800000000", "ABC"));
        assertEquals("POST /api/user/login userid=13800000000&password=ABC", requests.get(0));
        assertEquals(1001, got[0]);
        assertEquals(10000, ((LoginResponse) got[1]).getResponseCode());
        assertEquals(true, got[2]);
    }

    @Test
    public void getPutAndJsonRequestsCarryTheirFields() throws Exception {
        listen("{\"status\":0}");
        // executeNow runs on the calling thread, so the three requests are recorded in this order
        // at indexes 0, 1 and 2.
        TaskExecuter.executeNow(new AutenLoginApi("7"));
        TaskExecuter.executeNow(new PayOrderInfoApi("7", "t", "1", "P W", "42"));
        TaskExecuter.executeNow(new SendRedApi(2, "hi", "1.00", 1, "PWD", 0, 1, "7"));
        assertEquals("GET /LLWL/users/login?userId=7 ", requests.get(0));
        // The space in "P W" must appear percent-encoded as %20 in the form body.
        assertEquals("PUT /LLWL/order/payorders/42?userId=7&paypattern=1 token=t&pwd=P%20W", requests.get(1));
        String json = requests.get(2);
        assertTrue(json, json.startsWith("POST /LLWL/reds/send {"));
        assertTrue(json, json.contains("\"money\":\"1.00\"") && json.contains("\"payPassword\":\"PWD\""));
    }

    @Test
    public void listenerDownGivesFallbackThatReadsAsFailure() throws Exception {
        // No listen call here, so the connection fails; each task must still deliver a response
        // object through the callback.
        Object[] login = execute(new LoginApi("13800000000", "ABC"));
        assertEquals(10009, ((LoginResponse) login[1]).getResponseCode());
        Object[] pay = execute(new AutenLoginApi("7"));
        assertEquals(1, ((JavaResponse2) pay[1]).getStatus());
    }
}
