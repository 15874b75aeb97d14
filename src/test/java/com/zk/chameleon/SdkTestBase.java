/*
 * Base class for the SDK tests. It starts one UnionServer per test class and exposes its address
 * through the zk.server system property, which withoutServer swaps out. Before each test it
 * registers device permission facts, clears ZKChannelInterface's static init state and builds a
 * fresh H5GameActivity. Tests take a callback from callback(), which clears the shared result;
 * they then block in awaitResult, which pumps the main looper through await until the callback
 * fills it.
 */
package com.zk.chameleon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.ui.h5.H5GameActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.UnionServer;

/** Starts the server stand-in and the launcher activity, as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final String APP_KEY = "zk_app_key_1001";
    /**
     * Static, so one server serves every test of a class. It is stopped in stopServer.
     */
    protected static UnionServer server;
    protected H5GameActivity activity;
    /**
     * Holds the latest callback outcome. Success stores the data, failure stores for example
     * "1001:bad sign", and the logout listener stores "logout".
     */
    protected final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Counts onAccountLogout calls from the listener passed to login in initAndLogin.
     */
    protected int logouts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new UnionServer(0, APP_KEY);
        System.setProperty("zk.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * deviceFacts must run before the activity is built, so its permission checks see
     * READ_PHONE_STATE as dangerous. Clearing context and isInit makes each test's init start from
     * scratch.
     */
    @Before
    public void startActivity() {
        deviceFacts();
        ZKChannelInterface.context = null;
        ZKChannelInterface.isInit = false;
        activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
    }

    /** What a device's framework defines and Robolectric does not: READ_PHONE_STATE is dangerous. */
    public static void deviceFacts() {
        PermissionInfo info = new PermissionInfo();
        info.name = Manifest.permission.READ_PHONE_STATE;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }

    /** Runs the step with the SDK pointed at a port where no server listens. */
    public static void withoutServer(Runnable step) {
        // The old address is restored in finally, so a failing step still leaves later tests on
        // the real server.
        String serverUrl = System.getProperty("zk.server");
        System.setProperty("zk.server", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            System.setProperty("zk.server", serverUrl);
        }
    }

    /** Runs the main looper until done, as the device would while OkHttp answers. */
    public static void await(BooleanSupplier done) {
        // The deadline is 10 seconds. Each pass runs pending main-thread work, checks the
        // condition, then sleeps 10 ms so background threads can progress; fail throws
        // AssertionError once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A game callback that keeps its result: the data, or "code:msg" on failure. */
    protected <T> ZKChannelUnionCallBack<T> callback() {
        // Cleared on creation, so awaitResult waits for this callback and not a stale result. A
        // success with null data never ends the wait.
        result.set(null);
        return new ZKChannelUnionCallBack<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set(code + ":" + msg);
            }
        };
    }

    protected Object awaitResult() {
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * init must succeed before login. Each callback() call clears result, so the two waits do not
     * see each other's outcome.
     */
    protected JSONObject initAndLogin() {
        ZKChannelInterface.init(activity, callback());
        awaitResult();
        ZKChannelInterface.login(activity, callback(), new ZKChannelAccountActionListener() {
            @Override
            public void onAccountLogout() {
                logouts++;
                result.set("logout");
            }
        });
        // The login success data is cast to JSONObject. A failure string gives a
        // ClassCastException here.
        return (JSONObject) awaitResult();
    }
}
