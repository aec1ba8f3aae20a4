/*
 * Stand-in for the servers the app calls and that can't be had here, all on one port: the parking
 * data API (/api/v1/...), the HU vignette payment portal (/plata/...) and the metrics endpoint
 * (/logData). Places and prices are read from stubs/server/data; quotes are computed from the price
 * table, cards and transactions are kept per offline_guid in memory. Card charges are billing: they
 * answer unpaid (declined) unless a test calls setPaymentsPaid(true).
 * Alone: java -cp <classes>:gson-2.10.1.jar stubs.server.StandInServer [port] (default 8099).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    /** One record posted to /logData: the query's partition and the form field data. */
    public static final class LoggedRecord {
        public final String partition;
        public final String data;

        LoggedRecord(String partition, String data) {
            this.partition = partition;
            this.data = data;
        }
    }

    private static final class Transaction {
        String id, guid, plate, amount, currency, message;
        int status;
    }

    private static final DateTimeFormatter START_DATE =
            DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter REPLY_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray places;
    private final JsonObject prices;
    private final Map<String, List<JsonObject>> cards = new HashMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final List<LoggedRecord> loggedRecords = new ArrayList<>();
    private int nextId = 1000;
    private boolean paymentsPaid;
    private HttpServer server;

    public StandInServer() throws IOException {
        this(Paths.get("stubs", "server", "data"));
    }

    public StandInServer(Path dataDir) throws IOException {
        places = read(dataDir.resolve("places.json")).getAsJsonArray("places");
        prices = read(dataDir.resolve("prices.json"));
    }

    public static void main(String[] args) throws IOException {
        String url = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(url);
        System.err.println("Stand-in server running; start the app with -Dparkingmanijak.server=" + url);
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The only way to have card charges answer paid. */
    public synchronized void setPaymentsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    /** Saves a card for guid, as a paid card payment does, and returns its card_id. */
    public synchronized String addCard(String guid, String cardMask, String expirationDate) {
        String id = String.valueOf(nextId++);
        JsonObject card = new JsonObject();
        card.addProperty("card_id", id);
        card.addProperty("expiration_date", expirationDate);
        card.addProperty("card_mask", cardMask);
        card.addProperty("token", UUID.randomUUID().toString());
        cardsOf(guid).add(card);
        return id;
    }

    public synchronized List<LoggedRecord> loggedRecords() {
        return new ArrayList<>(loggedRecords);
    }

    private JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
            }
            synchronized (this) {
                route(exchange, exchange.getRequestURI().getPath(), params);
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/api/v1/change_set_latest":
                int latest = 0;
                for (JsonElement place : places) {
                    latest = Math.max(latest, place.getAsJsonObject().get("change_set").getAsInt());
                }
                json(ex, 200, result("change_set_latest", latest));
                return;
            case "/api/v1/change_set_places":
                changeSetPlaces(ex, p);
                return;
            case "/plata/get_hu_vignette_prices.php":
                JsonObject table = new JsonObject();
                table.add("prices", prices.get("prices"));
                json(ex, 200, table);
                return;
            case "/plata/generate_token.php":
                json(ex, 200, quote(p));
                return;
            case "/plata/user_cards.php":
                userCards(ex, p);
                return;
            case "/plata/ALU_payment.php":
                json(ex, 200, payWithCard(p));
                return;
            case "/plata/page/vigneta-ungaria3.html":
                cardPage(ex, p);
                return;
            case "/plata/page/vigneta-ungaria4.html":
                html(ex, 200, "Payment sent, checking its status...");
                return;
            case "/plata/page/invoice.html":
                Transaction paid = transactions.get(p.get("orderId"));
                if (paid == null || paid.status != 1) {
                    html(ex, 404, "No such invoice");
                } else {
                    html(ex, 200, "Invoice " + paid.id + ": HU vignette for " + paid.plate + ", "
                            + paid.amount + " " + paid.currency + ", paid.");
                }
                return;
            case "/plata/get_tranzactie.php":
                json(ex, 200, transactionStatus(p));
                return;
            case "/logData":
                if (p.get("data") == null) {
                    json(ex, 400, failure("No data"));
                } else {
                    loggedRecords.add(new LoggedRecord(p.get("partition"), p.get("data")));
                    json(ex, 200, result("success", 1));
                }
                return;
        }
        if (path.startsWith("/api/v1/place_data/")) {
            JsonObject place = findPlace(path.substring("/api/v1/place_data/".length()));
            if (place != null) {
                json(ex, 200, placeView(place, "1".equals(p.get("include_geo"))));
                return;
            }
        }
        json(ex, 404, failure("Not found"));
    }

    private void changeSetPlaces(HttpExchange ex, Map<String, String> p) throws IOException {
        int from, to;
        try {
            from = Integer.parseInt(p.get("from_change_set"));
            to = Integer.parseInt(p.get("to_change_set"));
        } catch (NumberFormatException e) {
            json(ex, 400, failure("from_change_set and to_change_set must be numbers"));
            return;
        }
        JsonArray changed = new JsonArray();
        for (JsonElement element : places) {
            int changeSet = element.getAsJsonObject().get("change_set").getAsInt();
            if (from <= changeSet && changeSet <= to) {
                changed.add(placeView(element.getAsJsonObject(), false));
            }
        }
        json(ex, 200, changed);
    }

    private JsonObject findPlace(String id) {
        for (JsonElement place : places) {
            if (place.getAsJsonObject().get("place_id").getAsString().equals(id)) {
                return place.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject placeView(JsonObject place, boolean includeGeo) {
        JsonObject view = place.deepCopy();
        if (!includeGeo) {
            view.add("areas", new JsonArray());
        }
        return view;
    }

    private JsonObject quote(Map<String, String> p) {
        String category = p.getOrDefault("categorie", "");
        String period = p.getOrDefault("tip_vigneta", "");
        JsonObject row = null;
        for (JsonElement element : prices.getAsJsonArray("prices")) {
            if (element.getAsJsonObject().get("vehicle_type").getAsString().equals(category)) {
                row = element.getAsJsonObject();
            }
        }
        if (p.getOrDefault("numar_inmatriculare", "").trim().length() < 3) {
            return error(1, "Invalid license plate");
        }
        if (p.getOrDefault("cod_tara", "").isEmpty()) {
            return error(2, "Choose the country of the license plate");
        }
        if (row == null) {
            return error(3, "Unknown vehicle category");
        }
        if (!period.matches("DAY|WEEK|MONTH|YEAR")) {
            return error(4, "Unknown vignette type");
        }
        if (!row.has("price_" + period)) {
            return error(5, "This vignette type is not sold for this category");
        }
        LocalDate start;
        try {
            start = LocalDate.parse(p.getOrDefault("data_start", ""), START_DATE);
        } catch (DateTimeParseException e) {
            return error(6, "Invalid start date");
        }
        if (start.isBefore(LocalDate.now())) {
            return error(7, "The start date cannot be in the past");
        }
        LocalDate lastDay = start;
        if (period.equals("WEEK")) {
            lastDay = start.plusDays(9);
        } else if (period.equals("MONTH")) {
            lastDay = start.plusMonths(1);
        } else if (period.equals("YEAR")) {
            lastDay = LocalDate.of(start.getYear(), 12, 31);
        }
        double rate = prices.get("huf_per_eur").getAsDouble();
        double sum = row.get("price_" + period).getAsDouble();
        double commission = Math.round(sum * prices.get("commission_percent").getAsDouble()) / 100.0;
        long sumHuf = Math.round(sum * rate);
        long commissionHuf = Math.round(commission * rate);
        JsonObject quote = result("error_code", "0");
        quote.addProperty("total_plata", Math.round((sum + commission) * 100) / 100.0);
        quote.addProperty("total_plata_huf", sumHuf + commissionHuf);
        quote.addProperty("suma_vigneta", sum);
        quote.addProperty("suma_vigneta_huf", sumHuf);
        quote.addProperty("comision", commission);
        quote.addProperty("comision_huf", commissionHuf);
        quote.addProperty("currency", "EUR");
        quote.addProperty("data_start", start.atStartOfDay().format(REPLY_DATE));
        quote.addProperty("data_final", lastDay.atTime(23, 59, 59).format(REPLY_DATE));
        return quote;
    }

    private void userCards(HttpExchange ex, Map<String, String> p) throws IOException {
        List<JsonObject> saved = cardsOf(p.getOrDefault("offline_guid", ""));
        if ("delete".equals(p.get("operation"))) {
            boolean removed = saved.removeIf(card -> card.get("card_id").getAsString().equals(p.get("card_id")));
            json(ex, 200, removed ? result("success", 1) : failure("Card not found"));
        } else {
            JsonArray list = new JsonArray();
            saved.forEach(list::add);
            json(ex, 200, list);
        }
    }

    private JsonObject payWithCard(Map<String, String> p) {
        String guid = p.getOrDefault("offline_guid", "");
        String token = p.getOrDefault("token", "");
        if (cardsOf(guid).stream().noneMatch(card -> card.get("token").getAsString().equals(token))) {
            JsonObject reply = failure("Unknown card");
            reply.addProperty("payment_id", "");
            return reply;
        }
        Transaction t = openTransaction(guid, p.get("license_plate"), p.get("payment_amount"), p.get("currency"));
        JsonObject reply = t.status == 1 ? result("success", 1) : failure(t.message);
        reply.addProperty("payment_id", t.id);
        return reply;
    }

    private void cardPage(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            html(ex, 405, "This page takes the posted payment form.");
            return;
        }
        Transaction t = openTransaction(p.getOrDefault("offline_guid", ""), p.get("numar_inmatriculare"),
                p.get("suma_plata"), p.get("currency"));
        if (t.status == 1) {
            addCard(t.guid, "**** **** **** " + t.id.substring(t.id.length() - 4),
                    LocalDate.now().plusYears(3).format(DateTimeFormatter.ofPattern("MM/yy")));
        }
        String next = baseUrl() + "/plata/page/vigneta-ungaria4.html?orderId=" + t.id;
        ex.getResponseHeaders().set("Location", next);
        html(ex, 302, "<a href=\"" + next + "\">Continue</a>");
    }

    /** Opens a transaction and settles it at once: paid only when payments are marked paid. */
    private Transaction openTransaction(String guid, String plate, String amount, String currency) {
        Transaction t = new Transaction();
        t.id = String.valueOf(nextId++);
        t.guid = guid;
        t.plate = plate;
        t.amount = amount;
        t.currency = currency;
        t.status = paymentsPaid ? 1 : 2;
        t.message = paymentsPaid ? "Payment accepted" : "Card declined";
        transactions.put(t.id, t);
        return t;
    }

    private JsonObject transactionStatus(Map<String, String> p) {
        Transaction t = transactions.get(p.get("IDTranzactie"));
        if (t == null || !t.guid.equals(p.get("GuidOffline"))) {
            JsonObject reply = result("transaction_status", -1);
            reply.addProperty("transaction_message", "Unknown transaction");
            return reply;
        }
        JsonObject reply = result("transaction_status", t.status);
        reply.addProperty("transaction_message", t.message);
        if (t.status == 1) {
            reply.addProperty("invoice_url", baseUrl() + "/plata/page/invoice.html?orderId=" + t.id);
        }
        return reply;
    }

    private List<JsonObject> cardsOf(String guid) {
        return cards.computeIfAbsent(guid, key -> new ArrayList<>());
    }

    private static JsonObject result(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, String.valueOf(value));
        }
        return object;
    }

    private static JsonObject failure(String message) {
        JsonObject object = result("success", 0);
        object.addProperty("message", message);
        return object;
    }

    private static JsonObject error(int code, String message) {
        JsonObject object = result("error_code", String.valueOf(code));
        object.addProperty("error_message", message);
        return object;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
        return map;
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json", gson.toJson(body));
    }

    private void html(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/html", "<html><body>" + body + "</body></html>");
    }

    private void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
