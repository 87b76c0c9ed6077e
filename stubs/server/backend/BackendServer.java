/*
 * Stand-in for the app's backend server, for local runs and tests.
 * Plain JDK HttpServer bound to 127.0.0.1 plus Gson; accounts and tokens are kept
 * in memory only, drivers are read from a JSON file at start.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    static final class Driver { String id, name, pic, lat, lon, phone; }
    static final class Account { String id, name, email, phone, gender = "", password; }
    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Driver> drivers;
    private final Map<String, Account> accountsByEmail = new ConcurrentHashMap<>(); // key: lower-case e-mail
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private BackendServer(int port, List<Driver> drivers) throws IOException {
        this.drivers = drivers;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, Path driversFile) {
        try (Reader r = Files.newBufferedReader(driversFile, StandardCharsets.UTF_8)) {
            List<Driver> list = GSON.fromJson(r, new TypeToken<List<Driver>>() {}.getType());
            list = list == null ? new ArrayList<>() : list;
            for (Driver d : list) { Double.parseDouble(d.lat); Double.parseDouble(d.lon); } // fail fast on bad data
            return new BackendServer(port, Collections.unmodifiableList(list));
        } catch (IOException e) {
            throw new RuntimeException("Cannot start backend stand-in with " + driversFile, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
    public void stop() { server.stop(0); executor.shutdownNow(); }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        Object body;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = "POST".equals(method)
                    ? parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : Map.of();
            String expected;
            switch (path) {
                case "/api/oauth/token": case "/api/sign-up": case "/api/passenger-update":
                case "/api/passenger-reset-password": expected = "POST"; break;
                case "/api/passenger": case "/api/get-nearest-driver": expected = "GET"; break;
                default: throw new HttpError(404, "Not found");
            }
            if (!expected.equals(method)) throw new HttpError(405, "Method not allowed");
            status = 200;
            switch (path) {
                case "/api/oauth/token": body = token(form); break;
                case "/api/sign-up": body = signUp(form); break;
                case "/api/passenger": body = profile(auth(ex), null); break;
                case "/api/passenger-update": body = update(auth(ex), form); break;
                case "/api/passenger-reset-password": body = resetPassword(auth(ex), form); break;
                default: body = nearestDriver(parseForm(ex.getRequestURI().getRawQuery()));
            }
        } catch (HttpError e) {
            status = e.status;
            body = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = message("Server error: " + e);
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Object token(Map<String, String> f) throws HttpError {
        Account a = accountsByEmail.get(lower(f.get("username")));
        if (!"password".equals(f.get("grant_type")) || a == null || !a.password.equals(f.get("password")))
            throw new HttpError(401, "Invalid credentials");
        String token = randomToken();
        accountsByToken.put(token, a);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "Bearer");
        o.addProperty("refresh_token", randomToken());
        o.addProperty("expires_in", 31536000);
        return o;
    }

    private Object signUp(Map<String, String> f) throws HttpError {
        for (String k : new String[] {"name", "email", "password", "phone"})
            if (blank(f.get(k))) throw new HttpError(422, "All fields are required");
        Account a = new Account();
        a.name = f.get("name").trim();
        a.email = f.get("email").trim();
        a.phone = f.get("phone").trim();
        a.password = f.get("password");
        synchronized (accountsByEmail) {
            if (accountsByEmail.containsKey(lower(a.email))) throw new HttpError(422, "The email has already been taken.");
            a.id = String.valueOf(nextId.getAndIncrement());
            accountsByEmail.put(lower(a.email), a);
        }
        return profile(a, "Account created successfully");
    }

    private Object update(Account a, Map<String, String> f) throws HttpError {
        synchronized (accountsByEmail) {
            String email = f.get("email");
            if (!blank(email) && !lower(email).equals(lower(a.email))) {
                if (accountsByEmail.containsKey(lower(email))) throw new HttpError(422, "The email has already been taken.");
                accountsByEmail.remove(lower(a.email));
                accountsByEmail.put(lower(email), a);
            }
            if (!blank(email)) a.email = email.trim();
            if (!blank(f.get("name"))) a.name = f.get("name").trim();
            if (!blank(f.get("phone"))) a.phone = f.get("phone").trim();
            if (!blank(f.get("gender"))) a.gender = f.get("gender").trim();
            return profile(a, "Updated successfully");
        }
    }

    private Object resetPassword(Account a, Map<String, String> f) {
        synchronized (accountsByEmail) {
            if (!a.password.equals(f.get("old_password"))) return message("Old password is incorrect");
            a.password = f.getOrDefault("new_password", "");
        }
        return message("Password Changed successfully");
    }

    private Object nearestDriver(Map<String, String> q) throws HttpError {
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat").trim());
            lon = Double.parseDouble(q.get("lon").trim());
        } catch (RuntimeException e) {
            throw new HttpError(400, "lat and lon are required");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || Double.isNaN(lat) || Double.isNaN(lon))
            throw new HttpError(400, "lat and lon are required");
        Driver best = null;
        double bestKm = Double.MAX_VALUE;
        for (Driver d : drivers) {
            double km = haversineKm(lat, lon, Double.parseDouble(d.lat), Double.parseDouble(d.lon));
            if (km < bestKm) { bestKm = km; best = d; }
        }
        if (best == null) throw new HttpError(404, "No driver found");
        JsonObject o = GSON.toJsonTree(best).getAsJsonObject();
        o.addProperty("distance", bestKm);
        return o;
    }

    static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private Account auth(HttpExchange ex) throws HttpError {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Account a = null;
        if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) a = accountsByToken.get(h.substring(7).trim());
        if (a == null) throw new HttpError(401, "Unauthenticated.");
        return a;
    }

    private static JsonObject profile(Account a, String message) {
        JsonObject o = new JsonObject();
        if (message != null) o.addProperty("message", message);
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("email", a.email);
        o.addProperty("phone", a.phone);
        o.addProperty("gender", a.gender);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) { /* malformed %-escape: skip the field */ }
        }
        return m;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    private static String lower(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    private static String randomToken() {
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: BackendServer port [driversFile]");
            System.exit(2);
        }
        BackendServer s = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/drivers.json"));
        System.out.println(s.baseUrl());
        System.out.flush();
    }
}
