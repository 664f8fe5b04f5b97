package com.jaltalor.server;

import com.jaltalor.ad.AdStrings;
import com.jaltalor.util.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's config server, on this machine at the address AdStrings names. It decrypts each request with
 * Crypto; a device report gets the ad config from its data file, an event is kept, printed and echoed back, both
 * encrypted; a request it can't decrypt gets 400.
 */
public class ConfigServer {
    public static final Path DATA_FILE = Path.of("stubs/com/jaltalor/server/ad-config.json");
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path dataFile;

    public ConfigServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        URI address = URI.create(AdStrings.server);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(URI.create(AdStrings.deviceReportUrl).getPath(), exchange -> handle(exchange, reports));
        server.createContext(URI.create(AdStrings.eventUrl).getPath(), exchange -> handle(exchange, events));
        server.start();
        System.out.println("config server: listening at " + AdStrings.server);
    }

    private void handle(HttpExchange exchange, List<String> received) throws IOException {
        int status = 200;
        String reply;
        try {
            String request = Crypto.decrypt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    Crypto.secretKey, com.StringDecoder.decode(new byte[]{}, ""));
            received.add(request);
            System.out.println("config server: " + exchange.getRequestURI().getPath() + " " + request);
            String answer = received == reports ? Files.readString(dataFile) : request;
            reply = Crypto.encrypt(answer, Crypto.secretKey, com.StringDecoder.decode(new byte[]{}, ""));
        } catch (RuntimeException e) {
            status = 400;
            reply = "cannot decrypt";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ConfigServer(DATA_FILE);
    }
}
