package com.xh.libcommon.crashsight.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashSightTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void startServer() throws Exception {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /** Reports go to the URL the caller gives, and stop there at the hidden HTTP method. */
    @Test
    public void reportsOfExceptionsAndCrashesEndAtTheHiddenRequestMethod() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));

        CrashSight.init(RuntimeEnvironment.getApplication(), "app-key", url, false, false, 0, true);
        assertEquals(url, CrashSight.getConfig().getReportUrl());

        CrashSight.reportException(new IllegalStateException("handled"));
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn.get());

        for (int i = 0; i < 100 && refusedReports() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, refusedReports());
        assertEquals(0, requests.get());
    }

    private static long refusedReports() {
        return ShadowLog.getLogs().stream()
                .filter(l -> l.type == Log.WARN && l.throwable instanceof ProtocolException)
                .count();
    }
}
