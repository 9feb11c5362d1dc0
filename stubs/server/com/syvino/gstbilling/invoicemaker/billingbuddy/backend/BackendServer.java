package com.syvino.gstbilling.invoicemaker.billingbuddy.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend and for the PhonePe status API, which can't be had here. It
 * listens on 127.0.0.1 only and keeps its records in memory. Requests are told apart by their
 * body, as the app sends them to one URL (network.ApiService):
 * <ul>
 * <li>{@code action:"regi"} (login, trial start): registers the user (ftoken) with its contact
 * (cphoneemail) and the device it came from; answers "301", trial over (no trial is granted).
 * With {@code from_restore:true} (restore purchase): looks for the user's paid orders; none is
 * ever paid here, so it answers "404".</li>
 * <li>oid without prid (create order): checks the plan price (POS_3MONTH 450, POS_YEAR 1000,
 * POS_LIFETIME 4499, NONE 0; printer +2700), answering "303" (update required) when they differ,
 * else records the order, unpaid, and answers "200".</li>
 * <li>oid with prid (order paid): "404" for an order it does not hold, otherwise "402" unless the
 * payment gateway confirmed the payment, which never happens here.</li>
 * <li>ftoken only (order history): "200" with the user's own orders.</li>
 * <li>token only (tutorials): "200" with the list read from the tutorials file (a JSON array of
 * {video_title, video_link, video_thumb}) at each request, "404" when no file is set or it
 * can't be read.</li>
 * <li>no body (plan availability): "404", no plan is available.</li>
 * <li>GET .../pg/v1/status/{merchantId}/{transactionId} (PhonePe status): success false, code
 * "PAYMENT_ERROR" for an order it holds (no payment can be made here) or "TRANSACTION_NOT_FOUND".</li>
 * </ul>
 * Every app request but the last two must carry a non-empty token, else "401".
 * Start: {@code java BackendServer [port] [tutorials.json]} (defaults: settings
 * billing.backend.port, 18069, and billing.backend.tutorials; stubs/server/tutorials.sample.json
 * is an example file), or start(port)/stop() from tests.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18069;

    private static final int PRINTER_PRICE = 2700;
    private static final Map<String, Integer> PLAN_PRICES = new LinkedHashMap<>();

    static {
        PLAN_PRICES.put("NONE", 0);
        PLAN_PRICES.put("POS_3MONTH", 450);
        PLAN_PRICES.put("POS_YEAR", 1000);
        PLAN_PRICES.put("POS_LIFETIME", 4499);
    }

    private static final Pattern STATUS_PATH = Pattern.compile(".*/pg/v1/status/([^/]+)/([^/]+)$");

    private static HttpServer server;
    private static Path tutorialsFile;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();

    private BackendServer() {
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("billing.backend.port", DEFAULT_PORT);
        String tutorials = args.length > 1 ? args[1] : System.getProperty("billing.backend.tutorials");
        int bound = start(port, tutorials == null ? null : Paths.get(tutorials));
        System.out.println("BackendServer listening on http://127.0.0.1:" + bound + "/");
    }

    /** Starts with the tutorials file of the billing.backend.tutorials setting; 0 picks a free port. */
    public static int start(int port) {
        String tutorials = System.getProperty("billing.backend.tutorials");
        return start(port, tutorials == null ? null : Paths.get(tutorials));
    }

    /** Returns the port it listens on. The records start empty. */
    public static synchronized int start(int port, Path tutorials) {
        if (server != null) {
            throw new IllegalStateException("already started on port " + port());
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        tutorialsFile = tutorials;
        synchronized (users) {
            users.clear();
            orders.clear();
        }
        server.createContext("/", BackendServer::handle);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Ids (ftoken) of the users registered so far, in order. */
    public static List<String> registeredUsers() {
        synchronized (users) {
            return new ArrayList<>(users.keySet());
        }
    }

    /** The user's orders as the order history lists them. */
    public static List<Map<String, Object>> ordersOf(String userId) {
        synchronized (users) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order order : orders.values()) {
                if (order.userId.equals(userId)) {
                    list.add(order.toHistory());
                }
            }
            return list;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        int status = 200;
        try {
            String body = read(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            Matcher statusPath = STATUS_PATH.matcher(exchange.getRequestURI().getPath());
            if ("GET".equals(method) && statusPath.matches()) {
                String verify = exchange.getRequestHeaders().getFirst("X-VERIFY");
                reply = paymentStatus(statusPath.group(1), statusPath.group(2), verify);
            } else if ("POST".equals(method)) {
                reply = body.trim().isEmpty() ? planAvailability() : dispatch(body, exchange);
            } else {
                status = 404;
                reply = reply("404", "Not found");
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = reply("400", "Bad request: " + e.getMessage());
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> dispatch(String body, HttpExchange exchange) {
        Object parsed = Json.parse(body);
        if (!(parsed instanceof Map)) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> req = (Map<String, Object>) parsed;
        if (text(req, "token").isEmpty()) {
            return reply("401", "Invalid token");
        }
        String action = text(req, "action");
        if (action.equals("regi")) {
            if (Boolean.TRUE.equals(req.get("from_restore"))) {
                return restore(req);
            }
            return register(req, exchange);
        }
        if (!action.isEmpty()) {
            return reply("400", "Unknown action " + action);
        }
        if (req.containsKey("oid")) {
            return req.containsKey("prid") ? orderPaid(req) : createOrder(req);
        }
        if (req.containsKey("ftoken")) {
            return orderHistory(req);
        }
        return tutorials();
    }

    private static Map<String, Object> register(Map<String, Object> req, HttpExchange exchange) {
        String userId = text(req, "ftoken");
        if (userId.isEmpty()) {
            return reply("400", "User id missing");
        }
        String device = exchange.getRemoteAddress().getAddress().getHostAddress() + " "
                + String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
        synchronized (users) {
            User user = users.get(userId);
            if (user == null) {
                user = new User(userId, today());
                users.put(userId, user);
            }
            user.contact = text(req, "cphoneemail");
            user.devices.add(device);
        }
        Map<String, Object> reply = reply("301", "Your trial period is over.");
        reply.put("days_left", 0);
        return reply;
    }

    private static Map<String, Object> restore(Map<String, Object> req) {
        String userId = text(req, "ftoken");
        synchronized (users) {
            for (Order order : orders.values()) {
                if (order.userId.equals(userId) && order.paid) {
                    Map<String, Object> reply = reply("200", "Plan restored");
                    reply.put("data", order.toSubscriptionData());
                    return reply;
                }
            }
        }
        return reply("404", "No active plan");
    }

    private static Map<String, Object> createOrder(Map<String, Object> req) {
        String userId = text(req, "ftoken");
        String orderId = text(req, "oid");
        String plan = text(req, "plan");
        if (userId.isEmpty() || orderId.isEmpty() || plan.isEmpty()) {
            return reply("400", "ftoken, oid and plan are required");
        }
        boolean printer = number(req, "printer_added") == 1;
        Integer price = PLAN_PRICES.get(plan);
        double expectedTotal = price == null ? -1 : price + (printer ? PRINTER_PRICE : 0);
        if (price == null || number(req, "plan_amount") != price || number(req, "total_amount") != expectedTotal) {
            return reply("303", "Plan prices have changed. Please update the app.");
        }
        if (expectedTotal == 0) {
            return reply("400", "Nothing ordered");
        }
        synchronized (users) {
            if (orders.containsKey(orderId)) {
                return reply("409", "Order " + orderId + " exists");
            }
            Order order = new Order(orderId, userId, plan, (int) expectedTotal, printer,
                    text(req, "delivery_address"), today());
            orders.put(orderId, order);
        }
        return reply("200", "Order created");
    }

    private static Map<String, Object> orderPaid(Map<String, Object> req) {
        synchronized (users) {
            Order order = orders.get(text(req, "oid"));
            if (order == null || !order.userId.equals(text(req, "ftoken"))) {
                return reply("404", "Order not found");
            }
            if (!order.paid) {
                return reply("402", "Payment not completed");
            }
        }
        return reply("200", "Order paid");
    }

    private static Map<String, Object> orderHistory(Map<String, Object> req) {
        String userId = text(req, "ftoken");
        if (userId.isEmpty()) {
            return reply("400", "User id missing");
        }
        Map<String, Object> reply = reply("200", "Order history");
        reply.put("orderHistoryList", ordersOf(userId));
        return reply;
    }

    private static Map<String, Object> tutorials() {
        Path file = tutorialsFile;
        if (file == null) {
            return reply("404", "No tutorials available.");
        }
        Object list;
        try {
            list = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            return reply("404", "No tutorials available.");
        }
        if (!(list instanceof List)) {
            return reply("404", "No tutorials available.");
        }
        Map<String, Object> reply = reply("200", "Tutorials");
        reply.put("tutorials", list);
        return reply;
    }

    private static Map<String, Object> planAvailability() {
        return reply("404", "No plan available");
    }

    private static Map<String, Object> paymentStatus(String merchantId, String transactionId, String verify) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", false);
        if (verify == null || verify.isEmpty()) {
            reply.put("code", "BAD_REQUEST");
            reply.put("message", "X-VERIFY header missing");
            return reply;
        }
        Order order;
        synchronized (users) {
            order = orders.get(transactionId);
            if (order != null) {
                order.paymentState = "FAILED";
            }
        }
        if (order == null) {
            reply.put("code", "TRANSACTION_NOT_FOUND");
            reply.put("message", "No transaction " + transactionId);
            return reply;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("merchantId", merchantId);
        data.put("merchantTransactionId", transactionId);
        data.put("amount", order.totalAmount * 100);
        data.put("state", order.paymentState);
        data.put("responseCode", "PAYMENT_NOT_COMPLETED");
        reply.put("code", "PAYMENT_ERROR");
        reply.put("message", "Payment was not completed.");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static String text(Map<String, Object> req, String name) {
        Object value = req.get(name);
        return value == null ? "" : value.toString().trim();
    }

    private static double number(Map<String, Object> req, String name) {
        Object value = req.get(name);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static final class User {
        final String id;
        final String registeredOn;
        String contact;
        final Set<String> devices = new LinkedHashSet<>();

        User(String id, String registeredOn) {
            this.id = id;
            this.registeredOn = registeredOn;
        }
    }

    private static final class Order {
        final String orderId;
        final String userId;
        final String plan;
        final int totalAmount;
        final boolean printer;
        final String deliveryAddress;
        final String orderedOn;
        /** PENDING until the status API is asked, then FAILED: no payment can be made here. */
        String paymentState = "PENDING";
        /** Set only by a payment the gateway confirmed; the stand-in gateway confirms none. */
        boolean paid;

        Order(String orderId, String userId, String plan, int totalAmount, boolean printer,
              String deliveryAddress, String orderedOn) {
            this.orderId = orderId;
            this.userId = userId;
            this.plan = plan;
            this.totalAmount = totalAmount;
            this.printer = printer;
            this.deliveryAddress = deliveryAddress;
            this.orderedOn = orderedOn;
        }

        Map<String, Object> toHistory() {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("order_id", orderId);
            row.put("plan_name", plan);
            row.put("total_amount", totalAmount);
            row.put("payment_amount", paid ? totalAmount : 0);
            row.put("printer_added", printer ? 1 : 0);
            row.put("payment_date", orderedOn);
            row.put("payment_ref_id", "");
            row.put("expiry_date", "");
            row.put("delivery_address", deliveryAddress);
            return row;
        }

        Map<String, Object> toSubscriptionData() {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("oid", orderId);
            data.put("pln", plan);
            data.put("amt", String.valueOf(totalAmount));
            data.put("sdate", orderedOn);
            return data;
        }
    }
}
