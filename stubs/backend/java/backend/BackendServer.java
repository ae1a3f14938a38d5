// Stand-in backend for tests and the start: follows shared/API.md with in-memory state loaded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The backend of the app for tests and the start. Every route of API.md lives under /api/; the state
 * (users, tokens, tasks, news, documents, villages, uploads) is kept in memory and starts from the
 * seed file backend/seed.json. Seeded files come from backend/files/ on the classpath.
 */
public class BackendServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] LOCATION_FIELDS = {"chief_name", "kk", "population", "kb_participants",
            "male_kb_participants", "MKJP", "BKB", "BKR", "BKL", "PIK_RM"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonArray provinces;
    private final JsonArray types;
    private final JsonArray statuses;
    private final JsonArray users;
    private final JsonArray tasks;
    private final JsonArray news;
    private final JsonArray documents;
    private final JsonArray locations;
    /** token -> user id */
    private final Map<String, String> tokens = new HashMap<>();
    /** file name -> bytes of files uploaded since the start */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** ids of evidences, images and uploaded files */
    private int seq = 1000;

    /** A failure answered as {"message","status_code"}. */
    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path segments after /api/, params and uploaded files. */
    private static class Req {
        String method;
        String[] path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Multipart.Part> files = new TreeMap<>();
        String token;

        boolean is(String m, String... pattern) {
            if (!method.equals(m) || path.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        /** The param, or null when absent or empty. */
        String get(String key) {
            String v = params.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String required(String key) {
            String v = get(key);
            if (v == null) {
                throw new ApiError(422, "Kolom " + key + " wajib diisi");
            }
            return v;
        }
    }

    private BackendServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        provinces = seed.getAsJsonArray("provinces");
        types = seed.getAsJsonArray("task_types");
        statuses = seed.getAsJsonArray("statuses");
        users = seed.getAsJsonArray("users");
        tasks = seed.getAsJsonArray("tasks");
        news = seed.getAsJsonArray("news");
        documents = seed.getAsJsonArray("documents");
        locations = seed.getAsJsonArray("locations");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:<port>/api/", the app's BASE_URL for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    // ---------------------------------------------------------------------------------------------
    // dispatch

    private void handle(HttpExchange ex) {
        try {
            Req r = read(ex);
            synchronized (this) {
                route(ex, r);
            }
        } catch (ApiError e) {
            sendError(ex, e.status, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Req r) throws IOException {
        if (r.is("POST", "user", "login")) {
            login(ex, r);
        } else if (r.is("POST", "user", "register")) {
            register(ex, r);
        } else if (r.is("POST", "user", "forgotpassword")) {
            forgotPassword(ex, r);
        } else if (r.is("GET", "area", "listprovince")) {
            JsonArray list = new JsonArray();
            for (JsonElement p : provinces) {
                list.add(idName(p.getAsJsonObject()));
            }
            sendData(ex, list);
        } else if (r.is("GET", "area", "listkabupaten")) {
            JsonArray list = new JsonArray();
            JsonObject province = byId(provinces, r.get("province_id"));
            if (province != null) {
                for (JsonElement k : province.getAsJsonArray("kabupaten")) {
                    list.add(idName(k.getAsJsonObject()));
                }
            }
            sendData(ex, list);
        } else if (r.is("POST", "users", "*")) {
            userImage(ex, r);
        } else if (r.is("GET", "task", "listtype")) {
            sendData(ex, types);
        } else if (r.is("GET", "task", "listtask")) {
            listTasks(ex, r);
        } else if (r.is("POST", "task", "createtask")) {
            createTask(ex, r);
        } else if (r.is("POST", "task", "changestatustask")) {
            changeStatus(ex, r);
        } else if (r.is("GET", "task", "summary")) {
            summary(ex, r);
        } else if (r.is("GET", "task", "report")) {
            report(ex, r);
        } else if (r.is("GET", "news", "listnews")) {
            listNews(ex, r);
        } else if (r.is("GET", "document", "listdocument")) {
            listDocuments(ex, r);
        } else if (r.is("GET", "documents", "*", "download")) {
            download(ex, r);
        } else if (r.is("GET", "location", "listlocation")) {
            listLocations(ex, r);
        } else if (r.is("POST", "locations", "*")) {
            editLocation(ex, r);
        } else if (r.is("GET", "locations", "*", "images")) {
            auth(r);
            JsonArray list = new JsonArray();
            for (JsonElement img : location(r.path[1]).getAsJsonArray("images")) {
                list.add(locationImage(img.getAsJsonObject()));
            }
            sendData(ex, list);
        } else if (r.is("POST", "locations", "*", "images")) {
            addLocationImage(ex, r);
        } else if (r.is("POST", "locations", "*", "images", "*", "delete")) {
            deleteLocationImage(ex, r);
        } else if (r.is("GET", "files", "*")) {
            byte[] bytes = fileBytes(r.path[1]);
            if (bytes == null) {
                throw new ApiError(404, "File tidak ditemukan");
            }
            send(ex, 200, mimeOf(r.path[1]), bytes);
        } else {
            throw new ApiError(404, "Alamat tidak dikenal: " + r.method + " " + String.join("/", r.path));
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Multipart.parse(body, Multipart.boundary(type), r.params, r.files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            r.token = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                into.put(key, value);
            }
        }
    }

    /** The caller's user; 403 when the token is absent or unknown. */
    private JsonObject auth(Req r) {
        String userId = r.token == null ? null : tokens.get(r.token);
        JsonObject user = userId == null ? null : byId(users, userId);
        if (user == null) {
            throw new ApiError(403, "Sesi berakhir, silakan login kembali");
        }
        return user;
    }

    // ---------------------------------------------------------------------------------------------
    // users and areas

    private void login(HttpExchange ex, Req r) throws IOException {
        String login = r.required("email");
        String password = r.required("password");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            boolean known = login.equalsIgnoreCase(str(u, "username")) || login.equalsIgnoreCase(str(u, "email"));
            if (known && password.equalsIgnoreCase(str(u, "password_md5"))) {
                sendData(ex, userJson(u, newToken(u)));
                return;
            }
        }
        throw new ApiError(401, "Username/email atau password salah");
    }

    private void register(HttpExchange ex, Req r) throws IOException {
        String[] required = {"username", "email", "name", "phone", "nik", "password", "kabupaten_id", "job"};
        for (String key : required) {
            r.required(key);
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (r.get("username").equalsIgnoreCase(str(u, "username"))) {
                throw new ApiError(422, "Username sudah dipakai");
            }
            if (r.get("email").equalsIgnoreCase(str(u, "email"))) {
                throw new ApiError(422, "Email sudah terdaftar");
            }
        }
        if (provinceOf(r.get("kabupaten_id")) == null) {
            throw new ApiError(422, "Kabupaten tidak dikenal");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(maxId(users) + 1));
        u.addProperty("username", r.get("username"));
        u.addProperty("email", r.get("email"));
        u.addProperty("password_md5", md5(r.params.get("password")));
        u.addProperty("name", r.get("name"));
        u.addProperty("nip", r.get("nik"));
        u.addProperty("job", r.get("job"));
        u.addProperty("phone", r.get("phone"));
        u.add("image", JsonNull.INSTANCE);
        u.addProperty("kabupaten_id", r.get("kabupaten_id"));
        users.add(u);
        sendData(ex, userJson(u, newToken(u)));
    }

    private void forgotPassword(HttpExchange ex, Req r) throws IOException {
        String email = r.get("email");
        for (JsonElement e : users) {
            if (email != null && email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) {
                JsonObject body = new JsonObject();
                body.addProperty("message", "Petunjuk atur ulang password telah dikirim ke " + email);
                body.addProperty("status_code", 200);
                send(ex, 200, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        throw new ApiError(404, "Email tidak terdaftar");
    }

    private void userImage(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        if (!r.path[1].equals(str(user, "id"))) {
            throw new ApiError(403, "Tidak boleh mengubah pengguna lain");
        }
        Multipart.Part part = r.files.get("image_file");
        if (part == null) {
            throw new ApiError(422, "Kolom image_file wajib diisi");
        }
        user.addProperty("image", store("user" + str(user, "id"), part));
        sendData(ex, userJson(user, r.token));
    }

    private String newToken(JsonObject user) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, str(user, "id"));
        return token;
    }

    private JsonObject userJson(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(u, "id"));
        o.addProperty("email", str(u, "email"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("token", token);
        o.addProperty("nip", str(u, "nip"));
        o.addProperty("job", str(u, "job"));
        o.addProperty("phone", str(u, "phone"));
        o.addProperty("image", fileUrl(str(u, "image")));
        JsonObject province = provinceOf(str(u, "kabupaten_id"));
        JsonObject area = new JsonObject();
        area.addProperty("province_id", province == null ? null : str(province, "id"));
        area.addProperty("name", province == null ? null : str(province, "name"));
        o.add("area", area);
        return o;
    }

    private JsonObject provinceOf(String kabupatenId) {
        for (JsonElement p : provinces) {
            if (byId(p.getAsJsonObject().getAsJsonArray("kabupaten"), kabupatenId) != null) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // tasks

    private void listTasks(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        String status = r.get("status_id");
        String search = r.get("search");
        String from = date(r.get("startDate"));
        String to = date(r.get("endDate"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tasksOf(user, from, to)) {
            if (status != null && !status.equals(str(t, "status_id"))) {
                continue;
            }
            if (search != null && !(contains(t, "name", search) || contains(t, "description", search)
                    || contains(t, "address", search))) {
                continue;
            }
            list.add(t);
        }
        sort(list, "start", r.get("sort"));
        JsonArray data = new JsonArray();
        for (JsonObject t : page(list, r)) {
            data.add(taskJson(t));
        }
        sendData(ex, data);
    }

    private void createTask(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        for (String key : new String[]{"status_id", "name", "address", "description", "target", "start"}) {
            r.required(key);
        }
        if (r.get("name").length() < 10) {
            throw new ApiError(422, "Nama kegiatan minimal 10 karakter");
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", maxId(tasks) + 1);
        t.addProperty("user_id", Integer.parseInt(str(user, "id")));
        t.addProperty("status_id", status(r.get("status_id")));
        t.addProperty("name", r.get("name"));
        t.addProperty("address", r.get("address"));
        t.addProperty("description", r.get("description"));
        t.addProperty("latitude", number(r, "latitude", 0));
        t.addProperty("longitude", number(r, "longitude", 0));
        t.addProperty("start", dateTime(r.get("start")));
        t.addProperty("end", r.get("end") == null ? null : dateTime(r.get("end")));
        t.addProperty("target", r.get("target"));
        t.addProperty("type_id", r.get("type_id"));
        t.addProperty("estimate_credit", number(r, "estimate_credit", 0));
        t.add("result", JsonNull.INSTANCE);
        t.add("next_action", JsonNull.INSTANCE);
        t.addProperty("created_at", now());
        t.add("evidences", new JsonArray());
        tasks.add(t);
        sendData(ex, taskJson(t));
    }

    private void changeStatus(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        int status = status(r.required("status_id"));
        JsonObject t = byId(tasks, r.required("task_id"));
        if (t == null || !str(t, "user_id").equals(str(user, "id"))) {
            throw new ApiError(404, "Kegiatan tidak ditemukan");
        }
        for (String key : new String[]{"address", "description", "target", "result", "next_action"}) {
            if (r.get(key) != null) {
                t.addProperty(key, r.get(key));
            }
        }
        if (r.get("end") != null) {
            t.addProperty("end", dateTime(r.get("end")));
        }
        for (String key : new String[]{"latitude", "longitude", "estimate_credit"}) {
            if (r.get(key) != null) {
                t.addProperty(key, number(r, key, 0));
            }
        }
        t.addProperty("status_id", status);
        if ((status == 2 || status == 3) && str(t, "end") == null) {
            t.addProperty("end", now());
        }
        if (status == 2) {
            JsonArray images = new JsonArray();
            for (Map.Entry<String, Multipart.Part> file : r.files.entrySet()) {
                if (file.getKey().startsWith("images")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("id", ++seq);
                    image.addProperty("file", store("task" + str(t, "id"), file.getValue()));
                    images.add(image);
                }
            }
            if (images.size() > 0) {
                JsonObject evidence = new JsonObject();
                evidence.addProperty("id", ++seq);
                evidence.add("images", images);
                t.getAsJsonArray("evidences").add(evidence);
            }
        }
        sendData(ex, taskJson(t));
    }

    private void summary(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        List<JsonObject> month = tasksOf(user, first.toString(), first.plusMonths(1).minusDays(1).toString());
        JsonArray counts = new JsonArray();
        for (int s = 0; s <= 3; s++) {
            int n = 0;
            for (JsonObject t : month) {
                if (t.get("status_id").getAsInt() == s) {
                    n++;
                }
            }
            // Only the statuses that have tasks are listed.
            if (n > 0) {
                JsonObject c = new JsonObject();
                c.addProperty("status_id", String.valueOf(s));
                c.addProperty("total", String.valueOf(n));
                counts.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("start_date", first.toString());
        data.addProperty("task_total", String.valueOf(month.size()));
        data.add("task_summary", counts);
        sendData(ex, data);
    }

    private void report(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        String from = date(r.get("startDate"));
        String to = date(r.get("endDate"));
        List<JsonObject> list = tasksOf(user, from, to);
        sort(list, "start", "asc");
        List<String[]> rows = new ArrayList<>();
        for (JsonObject t : list) {
            rows.add(new String[]{str(t, "name"), statusName(t.get("status_id").getAsInt()), str(t, "start"),
                    str(t, "end"), str(t, "address"), str(t, "result")});
        }
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"laporan-" + from + "-" + to + ".xlsx\"");
        send(ex, 200, mimeOf("x.xlsx"), Report.xlsx(rows));
    }

    /** The user's tasks whose start date lies in [from, to] (either bound may be null). */
    private List<JsonObject> tasksOf(JsonObject user, String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            String day = str(t, "start").substring(0, 10);
            if (str(t, "user_id").equals(str(user, "id")) && (from == null || day.compareTo(from) >= 0)
                    && (to == null || day.compareTo(to) <= 0)) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject taskJson(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "user_id", "status_id", "name", "address", "description", "latitude",
                "longitude", "start", "end", "target", "type_id", "estimate_credit", "result", "next_action",
                "created_at"}) {
            o.add(key, t.has(key) ? t.get(key) : JsonNull.INSTANCE);
        }
        JsonObject detail = new JsonObject();
        detail.add("result", o.get("result"));
        detail.add("target", o.get("target"));
        detail.add("next_action", o.get("next_action"));
        o.add("detail", wrap(detail));
        JsonArray evidences = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("evidences")) {
            JsonObject ev = e.getAsJsonObject();
            JsonArray images = new JsonArray();
            for (JsonElement i : ev.getAsJsonArray("images")) {
                JsonObject img = new JsonObject();
                img.addProperty("id", str(i.getAsJsonObject(), "id"));
                img.addProperty("task_evidence_id", str(ev, "id"));
                img.addProperty("image", fileUrl(str(i.getAsJsonObject(), "file")));
                images.add(img);
            }
            JsonObject out = new JsonObject();
            out.add("id", ev.get("id"));
            out.add("image", wrap(images));
            evidences.add(out);
        }
        o.add("evidences", wrap(evidences));
        JsonObject status = new JsonObject();
        status.add("id", t.get("status_id"));
        status.addProperty("name", statusName(t.get("status_id").getAsInt()));
        o.add("status", wrap(status));
        return o;
    }

    private String statusName(int id) {
        JsonObject s = byId(statuses, String.valueOf(id));
        return s == null ? null : str(s, "name");
    }

    private static int status(String value) {
        try {
            int s = Integer.parseInt(value);
            if (s >= 0 && s <= 3) {
                return s;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiError(422, "status_id tidak dikenal: " + value);
    }

    // ---------------------------------------------------------------------------------------------
    // news and documents

    private void listNews(HttpExchange ex, Req r) throws IOException {
        auth(r);
        List<JsonObject> list = objects(news);
        sort(list, "created_at", r.get("sort"));
        JsonArray data = new JsonArray();
        for (JsonObject n : page(list, r)) {
            JsonObject o = new JsonObject();
            o.add("id", n.get("id"));
            o.addProperty("title", str(n, "title"));
            o.addProperty("content", str(n, "content"));
            o.addProperty("image", fileUrl(str(n, "image")));
            o.addProperty("created_at", str(n, "created_at"));
            data.add(o);
        }
        sendData(ex, data);
    }

    private void listDocuments(HttpExchange ex, Req r) throws IOException {
        auth(r);
        String search = r.get("search");
        String fileType = r.get("file_type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : objects(documents)) {
            if ((search == null || contains(d, "name", search))
                    && (fileType == null || fileType.equals(fileTypeOf(mimeOf(str(d, "name")))))) {
                list.add(d);
            }
        }
        sort(list, "created_at", r.get("sort"));
        JsonArray data = new JsonArray();
        for (JsonObject d : page(list, r)) {
            JsonObject o = new JsonObject();
            o.add("id", d.get("id"));
            o.addProperty("name", str(d, "name"));
            o.addProperty("type", mimeOf(str(d, "name")));
            o.addProperty("file_type", fileTypeOf(mimeOf(str(d, "name"))));
            o.addProperty("created_at", str(d, "created_at"));
            data.add(o);
        }
        sendData(ex, data);
    }

    private void download(HttpExchange ex, Req r) throws IOException {
        JsonObject d = byId(documents, r.path[1]);
        byte[] bytes = d == null ? null : fileBytes(str(d, "file"));
        if (bytes == null) {
            throw new ApiError(404, "Berkas tidak ditemukan");
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + str(d, "name") + "\"");
        send(ex, 200, mimeOf(str(d, "name")), bytes);
    }

    private static String fileTypeOf(String mime) {
        return mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video" : "document";
    }

    // ---------------------------------------------------------------------------------------------
    // Kampung KB locations

    private void listLocations(HttpExchange ex, Req r) throws IOException {
        auth(r);
        List<JsonObject> list = objects(locations);
        sort(list, "id", r.get("sort"));
        JsonArray data = new JsonArray();
        for (JsonObject l : list) {
            data.add(locationJson(l));
        }
        sendData(ex, data);
    }

    private void editLocation(HttpExchange ex, Req r) throws IOException {
        JsonObject user = auth(r);
        JsonObject l = location(r.path[1]);
        for (String key : new String[]{"description", "address"}) {
            if (r.params.containsKey(key)) {
                l.addProperty(key, r.params.get(key));
            }
        }
        JsonObject detail = l.getAsJsonObject("detail");
        for (String key : LOCATION_FIELDS) {
            if (r.params.containsKey(key)) {
                detail.addProperty(key, r.params.get(key));
            }
        }
        detail.addProperty("updated_at", now());
        detail.addProperty("updated_by", str(user, "name"));
        sendData(ex, locationJson(l));
    }

    private void addLocationImage(HttpExchange ex, Req r) throws IOException {
        auth(r);
        JsonObject l = location(r.path[1]);
        Multipart.Part part = r.files.get("image_file");
        if (part == null) {
            throw new ApiError(422, "Kolom image_file wajib diisi");
        }
        JsonObject image = new JsonObject();
        image.addProperty("id", ++seq);
        image.addProperty("file", store("location" + str(l, "id"), part));
        l.getAsJsonArray("images").add(image);
        sendData(ex, locationImage(image));
    }

    private void deleteLocationImage(HttpExchange ex, Req r) throws IOException {
        auth(r);
        JsonArray images = location(r.path[1]).getAsJsonArray("images");
        JsonObject image = byId(images, r.path[3]);
        if (image == null) {
            throw new ApiError(404, "Foto tidak ditemukan");
        }
        images.remove(image);
        sendData(ex, locationImage(image));
    }

    private JsonObject location(String id) {
        JsonObject l = byId(locations, id);
        if (l == null) {
            throw new ApiError(404, "Kampung KB tidak ditemukan");
        }
        return l;
    }

    private JsonObject locationJson(JsonObject l) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "address", "description", "latitude", "longitude"}) {
            o.add(key, l.has(key) ? l.get(key) : JsonNull.INSTANCE);
        }
        o.add("detail", wrap(l.get("detail")));
        return o;
    }

    private JsonObject locationImage(JsonObject image) {
        JsonObject o = new JsonObject();
        o.add("id", image.get("id"));
        o.addProperty("image", fileUrl(str(image, "file")));
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // files

    /** Keeps an upload under files/ and answers its file name. */
    private String store(String prefix, Multipart.Part part) {
        String ext = "jpg";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0 && dot < part.fileName.length() - 1) {
            ext = part.fileName.substring(dot + 1).toLowerCase();
        }
        String name = prefix + "-" + (++seq) + "." + ext;
        uploads.put(name, part.bytes);
        return name;
    }

    private byte[] fileBytes(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/files/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private String fileUrl(String name) {
        return name == null ? null : baseUrl() + "files/" + name;
    }

    static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private void sendData(HttpExchange ex, JsonElement data) throws IOException {
        send(ex, 200, JSON, gson.toJson(wrap(data)).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange ex, int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("status_code", status);
        try {
            send(ex, status, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client is gone
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject idName(JsonObject o) {
        JsonObject out = new JsonObject();
        out.add("id", o.get("id"));
        out.add("name", o.get("name"));
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int maxId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max;
    }

    private static List<JsonObject> objects(JsonArray list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static boolean contains(JsonObject o, String key, String part) {
        String v = str(o, key);
        return v != null && v.toLowerCase().contains(part.toLowerCase());
    }

    /** Sorts by key then id, newest (largest) first unless sort is given and not "desc". */
    private static void sort(List<JsonObject> list, String key, String sort) {
        Comparator<JsonObject> order = Comparator.comparing((JsonObject o) -> key.equals("id") ? "" : str(o, key))
                .thenComparingInt(o -> o.get("id").getAsInt());
        list.sort(sort == null || sort.equals("desc") ? order.reversed() : order);
    }

    /** Applies the offset and limit params, when given. */
    private static List<JsonObject> page(List<JsonObject> list, Req r) {
        int offset = Math.min(integer(r, "offset", 0), list.size());
        int limit = integer(r, "limit", list.size());
        return list.subList(offset, Math.min(list.size(), offset + Math.max(limit, 0)));
    }

    private static int integer(Req r, String key, int absent) {
        try {
            return r.get(key) == null ? absent : Integer.parseInt(r.get(key));
        } catch (NumberFormatException e) {
            throw new ApiError(422, key + " harus berupa angka");
        }
    }

    private static double number(Req r, String key, double absent) {
        try {
            return r.get(key) == null ? absent : Double.parseDouble(r.get(key));
        } catch (NumberFormatException e) {
            throw new ApiError(422, key + " harus berupa angka");
        }
    }

    private static String date(String value) {
        try {
            return value == null ? null : LocalDate.parse(value).toString();
        } catch (DateTimeParseException e) {
            throw new ApiError(422, "Tanggal harus yyyy-MM-dd: " + value);
        }
    }

    private static String dateTime(String value) {
        try {
            return LocalDateTime.parse(value, DATE_TIME).format(DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(422, "Waktu harus yyyy-MM-dd HH:mm:ss: " + value);
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
