package test.aha.java.sdk;

import java.net.InetSocketAddress;
import java.net.Socket;

import junit.framework.Assert;

/**
 * Time limits of the online tests, which talk to the stand-in radio service (stubs/server) under
 * the code's own host names.
 */
public final class ServerWait {

    public static final long TIMEOUT_MS = 30000;

    private ServerWait() {
    }

    /** Waits until the server takes connections on the gateway's host and port, or fails. */
    public static void forServer() throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("gateway.example", 443), 1000);
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    Assert.fail("The radio service (stubs/server) is not running: " + e);
                }
                Thread.sleep(500);
            }
        }
    }

    /** Waits for a notify on lock, whose monitor the caller holds; fails when none comes in time. */
    public static void await(Object lock) throws InterruptedException {
        long start = System.currentTimeMillis();
        lock.wait(TIMEOUT_MS);
        if (System.currentTimeMillis() - start >= TIMEOUT_MS) {
            Assert.fail("No answer from the radio service within " + TIMEOUT_MS + " ms");
        }
    }
}
