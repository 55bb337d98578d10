/*
 * Stand-in for the outside translation relay (https://trans-service.example/send) that
 * trans/TransVolunteerRequester calls. It listens with TLS on 127.0.0.1:443; the test JVM reaches it
 * through its own settings (pom.xml argLine): -Djdk.net.hosts.file=stubs/relay/hosts maps the host
 * name to 127.0.0.1 and -Djavax.net.ssl.trustStore=stubs/relay/relay.p12 trusts its certificate.
 * A complete volunteer request is put in the outbox (the mail the relay would send) and answered
 * "ok"; anything else is answered with an error.
 */
package com.peldatia.android.dodolpop.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TransRelay {
    public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpsServer server;

    private TransRelay() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "dodolpop-relay").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/relay/relay.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/send", this::send);
    }

    public static TransRelay start() throws Exception {
        TransRelay relay = new TransRelay();
        relay.server.start();
        return relay;
    }

    public void stop() {
        server.stop(0);
    }

    private void send(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> mail = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                mail.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        boolean complete = "volunteer".equals(mail.get("type")) && mail.get("from") != null
                && mail.get("from").contains("@") && mail.get("to") != null && mail.get("lang") != null
                && mail.get("package") != null;
        if (complete) {
            outbox.add(mail);
        }
        byte[] body = (complete ? "ok" : "error").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(complete ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
