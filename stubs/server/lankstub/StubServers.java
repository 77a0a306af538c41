/*
 * Starts the local stand-ins used for local runs and tests: the car-rental backend
 * (127.0.0.1:8088, lank.backend.port), the payment gateway (127.0.0.1:8089, lank.payment.port) and
 * Authy's verification API over HTTPS (127.0.0.1:443, lank.authy.port). Prints
 * "STUB SERVERS READY" once all three listen, and stops them when the process is ended.
 * Files, relative to the working directory unless set: lank.data (stubs/server/data/catalog.json),
 * lank.authy.keystore (stubs/authy/authy.p12, password changeit).
 */
package lankstub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * main builds all three servers before starting any, so a bad keystore path or password throws
 * before any server starts. The Authy server uses the key store for its own certificate and the
 * default trust managers and randomness.
 */
public final class StubServers {

    private StubServers() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        InetSocketAddress backendAddress = new InetSocketAddress("127.0.0.1", Integer.getInteger("lank.backend.port", 8088));
        InetSocketAddress paymentAddress = new InetSocketAddress("127.0.0.1", Integer.getInteger("lank.payment.port", 8089));
        InetSocketAddress authyAddress = new InetSocketAddress("127.0.0.1", Integer.getInteger("lank.authy.port", 443));

        HttpServer backend = HttpServer.create(backendAddress, 0);
        backend.createContext("/", new Backend(Paths.get(System.getProperty("lank.data", "stubs/server/data/catalog.json"))));
        backend.setExecutor(Executors.newFixedThreadPool(4));

        HttpServer payment = HttpServer.create(paymentAddress, 0);
        payment.createContext("/", new Payment());
        payment.setExecutor(Executors.newFixedThreadPool(2));

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("lank.authy.keystore", "stubs/authy/authy.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer authy = HttpsServer.create(authyAddress, 0);
        authy.setHttpsConfigurator(new HttpsConfigurator(tls));
        authy.createContext("/", new Authy());
        authy.setExecutor(Executors.newFixedThreadPool(2));

        backend.start();
        payment.start();
        authy.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop(0);
            payment.stop(0);
            authy.stop(0);
        }));
        System.out.println("Backend on http://" + backendAddress.getHostString() + ":" + backend.getAddress().getPort()
                + ", payment gateway on http://" + paymentAddress.getHostString() + ":" + payment.getAddress().getPort()
                + ", Authy on https://api.authy.com:" + authy.getAddress().getPort());
        System.out.println("STUB SERVERS READY");
        System.out.flush();
    }
}
