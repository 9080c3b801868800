package com.brirora.ldz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.MyApplication;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StudyServer;

/** Test helper: a fresh in-process stand-in server, and waiting for okhttp replies on the main looper. */
public final class Wait {
    /** A loopback address no server listens on: pointing ldz.server here makes requests fail as offline. */
    public static final String CLOSED = "http://127.0.0.1:1";

    /** Starts a fresh stand-in server on a free port and points the app's client at it. */
    public static StudyServer server() throws Exception {
        // FileProvider caches its roots statically, but each test has another storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        StudyServer server = StudyServer.start(0);
        System.setProperty("ldz.server", server.url());
        return server;
    }

    /** Logs the seed student with this loginName in on this device, as a login call would. */
    public static void login(StudyServer server, String loginName) {
        server.sessions.put(MainHttp.deviceId, server.find("students", "loginName", loginName));
    }

    /** Idles the main looper until no request is running and every reply has landed. */
    public static void settle() {
        // A call counts as running until its callback has posted the reply.
        until(() -> MyApplication.okHttpClient.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
