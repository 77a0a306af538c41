package com.dev.lank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dev.lank.activity.LoginActivity;
import com.dev.lank.activity.OtpActivity;
import com.dev.lank.activity.RegisterActivity;
import com.dev.lank.rest.ApiClient;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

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

    /** Waits for the next activity that this one starts and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Fills RegisterActivity's form as a user would and taps Sign up. */
    public static void fillSignUp(Activity register, String name, String email, String password, String confirm, String phone, boolean terms) {
        ((EditText) register.findViewById(R.id.etName)).setText(name);
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etPassword)).setText(password);
        ((EditText) register.findViewById(R.id.etRePassword)).setText(confirm);
        ((EditText) register.findViewById(R.id.etPhone)).setText(phone);
        ((CheckBox) register.findViewById(R.id.cb_register_terms)).setChecked(terms);
        register.findViewById(R.id.btnSignup).performClick();
    }

    /**
     * Signs a new user up through RegisterActivity, with the country code at position country of its
     * list, and OtpActivity with the code the Authy stand-in printed, which logs the user in;
     * returns the intent that OtpActivity then started.
     */
    public static Intent signUp(String name, String email, String password, int country, String phone) throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((Spinner) register.findViewById(R.id.spinner)).setSelection(country);
        until(() -> true);
        fillSignUp(register, name, email, password, password, phone, true);
        Intent toOtp = nextStarted(register);
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        Activity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        String[] code = new String[1];
        until(() -> (code[0] = authyCodeOrNull(phone)) != null);
        ((EditText) otp.findViewById(R.id.pinView)).setText(code[0]);
        otp.findViewById(R.id.submit).performClick();
        return nextStarted(otp);
    }

    /** Logs in by e-mail on a new LoginActivity and waits for the server's answer (a toast). */
    public static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btnLogin).performClick();
        until(() -> ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /**
     * Points the Retrofit of client (ApiClient or ApiClientPayment) at a local server that answers
     * every call with this HTTP status and an empty body, or at a closed port when status is 0, so
     * that calls fail. Returns the count of callbacks that have run on the main thread since.
     * {@link #restoreClient} points it back.
     */
    public static AtomicInteger failingClient(Class<?> client, int status) throws Exception {
        String url = "http://127.0.0.1:1/";
        if (status != 0) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                ex.getRequestBody().readAllBytes();
                ex.sendResponseHeaders(status, -1);
                ex.close();
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return countingClient(client, url);
    }

    /** Points the Retrofit of client at url, counting the callbacks run on the main thread since. */
    public static AtomicInteger countingClient(Class<?> client, String url) throws Exception {
        AtomicInteger ran = new AtomicInteger();
        Handler main = new Handler(Looper.getMainLooper());
        setRetrofit(client, new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(callback -> main.post(() -> {
                    ran.incrementAndGet();
                    callback.run();
                })).build());
        return ran;
    }

    /**
     * Runs send, which starts a request through the ApiClient that ran counts, points ApiClient
     * back, leaves the screen as the back key does, and waits until the reply has reached the
     * screen that was left.
     */
    public static void leaveBeforeTheReply(FragmentActivity activity, AtomicInteger ran, Runnable send) throws Exception {
        send.run();
        restoreClient(ApiClient.class);
        activity.getSupportFragmentManager().popBackStackImmediate();
        until(() -> ran.get() > 0);
    }

    /** Lets client build its own Retrofit again, from the app's settings. */
    public static void restoreClient(Class<?> client) throws Exception {
        setRetrofit(client, null);
    }

    private static void setRetrofit(Class<?> client, Retrofit retrofit) throws Exception {
        Field field = client.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }

    private static String authyCodeOrNull(String phone) {
        try {
            return authyCode(phone);
        } catch (Exception e) {
            throw new RuntimeException(e);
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
