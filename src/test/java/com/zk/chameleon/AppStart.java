/*
 * Starts a UnionServer on the zk.port property (default 0) with the test app key, and points
 * zk.server at it unless zk.server is already set. It then runs StartRun through JUnit, prints
 * each failure's trace, stops the server, and exits with 0 on success or 1 otherwise.
 */
package com.zk.chameleon;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.UnionServer;

/** The app's start: the server stand-in, then the app under Robolectric (see StartRun). */
public class AppStart {
    public static void main(String[] args) throws Exception {
        UnionServer server = new UnionServer(Integer.getInteger("zk.port", 0), SdkTestBase.APP_KEY);
        // An explicit zk.server takes precedence, so the app can be sent to another server while
        // this one still starts.
        if (System.getProperty("zk.server") == null) {
            System.setProperty("zk.server", server.url());
        }
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
