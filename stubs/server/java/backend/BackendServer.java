// Stand-in for the app's backend, which can't be had here: an in-memory HTTP server
// answering the app's POST /api/<endpoint> calls from the seed in backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final int PAGE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> PROFILE = List.of("CustomerName", "MobileNumber", "Address", "Place", "Zipcode", "Email");

    static class Store { int StoreID; String Title, StoreImage; double Latitude, Longitude; }
    static class Category { int CategoryID; String CategoryTitle, CategoryImagePath; }
    static class Product {
        int ProductID, StoreID, CategoryID, Stock;
        String Title, Description, FinalPrice, Mrp, OfferPercentage, ProductImage;
        List<String> Images = new ArrayList<>();
        List<JsonObject> Specifications = new ArrayList<>();
    }
    static class Seed { List<Store> stores; List<Category> categories; List<Product> products; }
    static class Line {
        final int id, product;
        int qty;
        Line(int id, int product, int qty) { this.id = id; this.product = product; this.qty = qty; }
    }
    record Order(int customer, JsonObject data) {}

    private final String seedText = readSeed();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JsonObject> customers = new HashMap<>();
    private final Map<String, Integer> byNumber = new HashMap<>();
    private final Map<String, String> issued = new HashMap<>();
    private final Map<Integer, String> pending = new HashMap<>();
    private final Map<Integer, List<Line>> carts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private Seed seed;
    private Map<Integer, Product> products;
    private int nextCustomer, nextCart, nextOrder;
    private String version, maintenance;
    private HttpServer server;
    private String base = "";

    public BackendServer() {
        reset();
    }

    private static String readSeed() {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json is not on the classpath");
            return new String(in.readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized String start(int port) {
        if (server != null) return base;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/", this::exchange);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        return base;
    }

    public static void main(String[] args) {
        BackendServer backend = new BackendServer();
        String url = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + url);
        System.out.println("set -Deasypickup.api.url=" + url);
    }

    // ---- test hooks ----

    public synchronized void reset() {
        seed = GSON.fromJson(seedText, Seed.class);
        products = new LinkedHashMap<>();
        for (Product p : seed.products) products.put(p.ProductID, p);
        customers.clear(); byNumber.clear(); issued.clear(); pending.clear(); carts.clear(); orders.clear();
        nextCustomer = 1; nextCart = 1; nextOrder = 10001;
        version = System.getProperty("backend.version", "1.0");
        maintenance = System.getProperty("backend.maintenance", "No");
    }

    public synchronized void setVersion(String version) { this.version = version; }

    public synchronized void setMaintenance(String maintenance) { this.maintenance = maintenance; }

    public synchronized String lastCode(String mobileNumber) { return issued.get(mobileNumber); }

    public synchronized void setStock(int productId, int stock) { product(productId).Stock = stock; }

    public synchronized int cartQuantity(String customerId, int productId) {
        Line l = line(carts.getOrDefault(num(customerId), List.of()), productId);
        return l == null ? 0 : l.qty;
    }

    public synchronized void setOrderStatus(String orderCode, String status) {
        for (Order o : orders)
            if (o.data.get("OrderCode").getAsString().equals(orderCode)) { o.data.addProperty("Status", status); return; }
        throw new IllegalArgumentException("no order " + orderCode);
    }

    private Product product(int id) {
        Product p = products.get(id);
        if (p == null) throw new IllegalArgumentException("no product " + id);
        return p;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            JsonObject out = null;
            int code = 404;
            if (!"POST".equals(ex.getRequestMethod())) code = 405;
            else {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                try {
                    out = handle(name, form);
                    if (out != null) code = 200;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500;
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(code, -1);
                return;
            }
            byte[] body = GSON.toJson(out).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return f;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    synchronized JsonObject handle(String name, Map<String, String> f) {
        int cust = num(f.get("CustomerID"));
        return switch (name) {
            case "get-app-version" -> obj("version", version, "maintenance", maintenance);
            case "customer-registration" -> register(f.get("MobileNumber"));
            case "otp-verification" -> {
                String code = pending.get(cust);
                if (code == null || !code.equals(f.get("OTP"))) yield failed();
                pending.remove(cust);
                yield obj("Result", "Success", "CustomerId", cust);
            }
            case "customer-profile" -> {
                JsonObject c = customers.get(cust);
                yield c == null ? new JsonObject() : c.deepCopy();
            }
            case "update-customer-profile" -> {
                JsonObject c = customers.get(cust);
                if (c == null) yield failed();
                for (String k : PROFILE) if (f.containsKey(k)) c.addProperty(k, f.get(k));
                yield ok();
            }
            case "category-list" -> {
                JsonArray a = new JsonArray();
                for (Category c : seed.categories)
                    a.add(obj("CategoryID", c.CategoryID, "CategoryImagePath", url(c.CategoryImagePath),
                            "CategoryTitle", c.CategoryTitle));
                yield obj("listCategory", a);
            }
            case "store-list" -> storeList(cust, dbl(f.get("Latitude")), dbl(f.get("Longitude")));
            case "product-list" -> productList(cust, f);
            case "product-details" -> details(cust, num(f.get("ProductID")));
            case "cart-insertion" -> addToCart(cart(cust), products.get(num(f.get("ProductID"))), num(f.get("Quantity")));
            case "update-cart-quantity" -> updateCart(cart(cust), num(f.get("CartID")), num(f.get("Quantity")));
            case "remove-cart-product" -> {
                List<Line> c = cart(cust);
                Line l = byId(c, num(f.get("CartID")));
                if (l == null) yield stockStatus(1);
                c.remove(l);
                yield obj("Result", "Success", "CartCount", c.size());
            }
            case "remove-cart" -> {
                cart(cust).clear();
                yield obj("Result", "Success", "CartCount", 0);
            }
            case "cart-list" -> cartList(cart(cust));
            case "check-stock" -> {
                int st = stockProblem(cart(cust));
                yield st < 0 ? ok() : stockStatus(st);
            }
            case "insert-order" -> insertOrder(cust, f);
            case "my-order-list" -> myOrders(cust);
            default -> null;
        };
    }

    // ---- endpoints ----

    private JsonObject register(String number) {
        if (number == null || !number.matches("\\+?\\d{10,15}")) return failed();
        Integer id = byNumber.get(number);
        if (id == null) {
            id = nextCustomer++;
            byNumber.put(number, id);
            customers.put(id, obj("MobileNumber", number));
        }
        String code = String.format("%04d", random.nextInt(10000));
        issued.put(number, code);
        pending.put(id, code);
        System.out.println("SMS to " + number + ": your code is " + code);
        return obj("Result", "Register Success", "CustomerId", id);
    }

    private JsonObject storeList(int cust, double lat, double lon) {
        List<Store> list = new ArrayList<>(seed.stores);
        list.sort(Comparator.comparingDouble(s -> km(lat, lon, s.Latitude, s.Longitude)));
        JsonArray a = new JsonArray();
        for (Store s : list)
            a.add(obj("StoreID", s.StoreID, "StoreImage", url(s.StoreImage), "Title", s.Title,
                    "Distance", String.format(Locale.US, "%.1f km", km(lat, lon, s.Latitude, s.Longitude))));
        return obj("listStore", a, "CartCount", cart(cust).size());
    }

    private JsonObject productList(int cust, Map<String, String> f) {
        int store = num(f.get("StoreID")), cat = num(f.get("CategoryID")), page = Math.max(1, num(f.get("PageNumber")));
        String kw = lower(f.get("Keyword")).trim();
        List<Product> hits = new ArrayList<>();
        for (Product p : products.values())
            if (p.StoreID == store && (cat == 0 || p.CategoryID == cat)
                    && (kw.isEmpty() || lower(p.Title).contains(kw) || lower(p.Description).contains(kw))) hits.add(p);
        Comparator<Product> byId = Comparator.comparingInt(p -> p.ProductID);
        hits.sort(switch (String.valueOf(f.get("SortType")).trim()) {
            case "1" -> byId.reversed();
            case "2" -> Comparator.<Product>comparingDouble(p -> dbl(p.FinalPrice)).thenComparing(byId);
            case "3" -> Comparator.<Product>comparingDouble(p -> dbl(p.FinalPrice)).reversed().thenComparing(byId);
            case "4" -> Comparator.<Product>comparingDouble(p -> dbl(p.OfferPercentage)).reversed().thenComparing(byId);
            default -> byId;
        });
        List<Line> c = cart(cust);
        JsonArray a = new JsonArray();
        int from = (int) Math.min(hits.size(), (page - 1L) * PAGE), to = Math.min(hits.size(), from + PAGE);
        for (Product p : hits.subList(from, to)) {
            Line l = line(c, p.ProductID);
            a.add(obj("ProductID", p.ProductID, "Title", p.Title, "Description", p.Description,
                    "FinalPrice", p.FinalPrice, "Mrp", p.Mrp, "OfferPercentage", p.OfferPercentage,
                    "ProductImage", url(p.ProductImage), "PoductQuantity", l == null ? 0 : l.qty,
                    "CartId", l == null ? 0 : l.id, "AvailableStock", p.Stock));
        }
        return obj("TotalCount", hits.size(), "CartCount", c.size(), "listProduct", a);
    }

    private JsonObject details(int cust, int productId) {
        Product p = products.get(productId);
        if (p == null) return new JsonObject();
        Line l = line(cart(cust), productId);
        JsonArray images = new JsonArray(), specs = new JsonArray();
        for (String s : p.Images) images.add(obj("imgUrl", url(s)));
        for (JsonObject s : p.Specifications) specs.add(s.deepCopy());
        String category = null;
        for (Category c : seed.categories) if (c.CategoryID == p.CategoryID) category = c.CategoryTitle;
        return obj("CartId", l == null ? 0 : l.id, "ProductImage", url(p.ProductImage), "productImages", images,
                "CategoryName", category, "Title", p.Title, "Description", p.Description,
                "FinalPrice", p.FinalPrice, "MRP", p.Mrp, "OfferPercentage", p.OfferPercentage,
                "Quantity", l == null ? 0 : l.qty, "AvailableStock", p.Stock, "productSpecifications", specs);
    }

    private JsonObject addToCart(List<Line> c, Product p, int qty) {
        if (p == null || qty < 1) return stockStatus(1);
        if (qty > p.Stock) return stockStatus(0);
        Line l = line(c, p.ProductID);
        if (l == null) c.add(l = new Line(nextCart++, p.ProductID, qty));
        else l.qty = qty;
        return obj("Result", "Success", "CartCount", c.size(), "CartId", l.id, "StoreId", p.StoreID);
    }

    private JsonObject updateCart(List<Line> c, int cartId, int qty) {
        Line l = byId(c, cartId);
        if (l == null || qty < 1) return stockStatus(1);
        Product p = products.get(l.product);
        if (qty > p.Stock)
            return obj("Result", "Failed", "StockStatus", 0, "CartId", l.id, "AvailableStock", p.Stock,
                    "ProductQuantityInCart", l.qty);
        l.qty = qty;
        return obj("Result", "Success", "CartCount", c.size());
    }

    private JsonObject cartList(List<Line> c) {
        JsonArray a = new JsonArray();
        for (Line l : c) {
            Product p = products.get(l.product);
            a.add(obj("CartID", l.id, "ProductID", p.ProductID, "AvailableStock", p.Stock,
                    "ProductImage", url(p.ProductImage), "Title", p.Title, "Description", p.Description,
                    "Amount", p.FinalPrice, "Mrp", p.Mrp, "Quantity", l.qty));
        }
        return obj("TotalCount", c.size(), "CartList", a);
    }

    private JsonObject insertOrder(int cust, Map<String, String> f) {
        List<Line> c = cart(cust);
        int st = stockProblem(c);
        if (st >= 0) return stockStatus(st);
        double total = 0;
        JsonArray lines = new JsonArray();
        for (Line l : c) {
            Product p = products.get(l.product);
            double unit = dbl(p.FinalPrice);
            total += unit * l.qty;
            p.Stock -= l.qty;
            lines.add(obj("Title", p.Title, "Quantity", l.qty, "Description", p.Description,
                    "Amount", money(unit), "TotalAmount", money(unit * l.qty), "ProductImage", p.ProductImage));
        }
        String code = "ORD" + nextOrder++;
        int storeId = products.get(c.get(0).product).StoreID;
        String storeName = seed.stores.stream().filter(s -> s.StoreID == storeId).map(s -> s.Title).findFirst().orElse("");
        JsonObject o = obj("OrderCode", code,
                "OrderDate", LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)),
                "Status", "Ordered", "TotalAmount", money(total), "StoreName", storeName,
                "DeliveryMode", num(f.get("DeliveryMode")), "OrderDetails", lines);
        orders.add(new Order(cust, o));
        c.clear();
        return obj("Result", "Success", "OrderCode", code);
    }

    private JsonObject myOrders(int cust) {
        JsonArray a = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.customer != cust) continue;
            JsonObject out = o.data.deepCopy();
            for (JsonElement e : out.getAsJsonArray("OrderDetails")) {
                JsonObject d = e.getAsJsonObject();
                d.addProperty("ProductImage", url(d.get("ProductImage").getAsString()));
            }
            a.add(out);
        }
        return obj("OrderList", a);
    }

    // ---- helpers ----

    private List<Line> cart(int cust) { return carts.computeIfAbsent(cust, k -> new ArrayList<>()); }

    private static Line line(List<Line> c, int productId) {
        for (Line l : c) if (l.product == productId) return l;
        return null;
    }

    private static Line byId(List<Line> c, int cartId) {
        for (Line l : c) if (l.id == cartId) return l;
        return null;
    }

    /** 1 = empty cart, 0 = a line is over stock, -1 = fine. */
    private int stockProblem(List<Line> c) {
        if (c.isEmpty()) return 1;
        for (Line l : c) if (l.qty > products.get(l.product).Stock) return 0;
        return -1;
    }

    private String url(String path) {
        return path == null || path.startsWith("http") ? path : base + path;
    }

    private static JsonObject ok() { return obj("Result", "Success"); }

    private static JsonObject failed() { return obj("Result", "Failed"); }

    private static JsonObject stockStatus(int status) { return obj("Result", "Failed", "StockStatus", status); }

    /** Builds an object from key/value pairs; null values are left out of the output. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }

    private static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
