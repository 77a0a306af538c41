package com.dev.lank;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stand-in servers of stubs/server once, in a child process (or uses those
 * already running), and runs the paused main looper until what a test waits for has happened.
 */
public final class TestSupport {
    private static final File LOG = new File(System.getProperty("lank.stub.log", "target/stub-servers.log"));

    private TestSupport() {
    }

    public static synchronized void startServers() throws Exception {
        if (listening(8088)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("lank.stub.classpath"), "lankstub.StubServers")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!log().contains("STUB SERVERS READY")) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                fail("stand-in servers did not start:\n" + log());
            }
            Thread.sleep(50);
        }
    }

    /** The last one-time code that the Authy stand-in printed for this phone number. */
    public static String authyCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            if (line.startsWith("AUTHY CODE") && line.contains(phone)) {
                return line.substring(line.lastIndexOf(':') + 1).trim();
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String log() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
