/*
 * Stand-in for the app's backend API (the real server cannot be had), for local runs and tests.
 * Also stands in for the SMS gateway (codes are written to this log) and for the face renderer
 * (an upload that is not a decodable image, or under 300 px on its shortest side, has "no face";
 * a finished make returns the uploaded photo, or the video module's own .mp4).
 * JDK only. Run: java stubs/server/ApiServer.java [port] [--audit] [--seed=path]
 * State lives in memory, seeded from seed.json next to this file (or -Dstub.seed=path).
 * Envelope {code, msg, data}; code 0 = success. Payment is never confirmed here: orders stay unpaid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final int NO_FACE = 1008007001, NOT_LOGGED_IN = 401, NOT_FOUND = 404, BAD_REQUEST = 400,
            WRONG_CODE = 1001001001, NO_POINTS = 1008002001, NO_MODULE = 1008001001, NO_IMAGE = 1008007002;
    static final int POLLS_UNTIL_DONE = 3;
    static final ThreadLocal<String> BASE = new ThreadLocal<>();

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        long id;
        String phone;
        int points;
        long memberUntil;
        final Set<Long> favourites = new HashSet<>();
        final List<Map<String, Object>> faces = new ArrayList<>();
        final List<Task> tasks = new ArrayList<>();
    }

    static final class Task {
        String id;
        long seq, created;
        int polls;
        Map<String, Object> module;
        String result;
        List<String> resultList;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> categories, modules, banners, goods;
    private final Map<String, Object> pops;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final File seedDir;
    private volatile int viewType;
    private long seq = 1;

    @SuppressWarnings("unchecked")
    ApiServer(int port, File seed) throws IOException {
        Map<String, Object> s = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        seedDir = seed.getAbsoluteFile().getParentFile();
        categories = (List<Map<String, Object>>) s.get("categories");
        modules = (List<Map<String, Object>>) s.get("modules");
        banners = (List<Map<String, Object>>) s.get("banners");
        goods = (List<Map<String, Object>>) s.get("goods");
        pops = (Map<String, Object>) s.get("pops");
        viewType = ((Number) s.getOrDefault("viewType", 1L)).intValue();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
    }

    // ---------------------------------------------------------------- start, stop and test controls

    public static ApiServer start(int port) {
        return start(port, null, false);
    }

    static ApiServer start(int port, String seed, boolean audit) {
        try {
            ApiServer server = new ApiServer(port, findSeed(seed));
            if (audit) server.viewType = 0;
            server.http.start();
            log("API stand-in listening on http://127.0.0.1:" + server.port() + "/ (viewType=" + server.viewType + ")");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stand-in server: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public synchronized void grantPoints(String phone, int points) {
        user(phone).points += points;
    }

    public synchronized void setMember(String phone, boolean member) {
        user(phone).memberUntil = member ? System.currentTimeMillis() + 30L * 86_400_000L : 0;
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** a finished make of that module for that user (lists under works) */
    public synchronized void addWork(String phone, long moduleId) {
        Map<String, Object> m = module(moduleId);
        Task t = submit(user(phone), m, List.of(abs((String) m.get("cover"))), false);
        t.polls = POLLS_UNTIL_DONE;
    }

    /** appends generated free image modules to a category */
    public synchronized void addModules(long categoryId, int count) {
        long id = modules.stream().mapToLong(m -> num(m.get("id"))).max().orElse(0);
        for (int i = 0; i < count; i++) {
            Map<String, Object> m = new LinkedHashMap<>(modules.get(0));
            m.put("id", ++id);
            m.put("categoryId", categoryId);
            m.put("name", "模板" + id);
            m.put("cover", "/files/gen" + id + ".png");
            m.put("url", "/files/gen" + id + ".png");
            m.put("type", 1L);
            m.put("moduleType", 1L);
            m.put("free", 1L);
            m.put("points", 0L);
            m.put("faceNum", 0L);
            modules.add(m);
        }
    }

    public static void main(String[] args) {
        int port = 8090;
        String seed = null;
        boolean audit = false;
        for (String a : args) {
            if (a.equals("--audit")) audit = true;
            else if (a.startsWith("--seed=")) seed = a.substring(7);
            else port = Integer.parseInt(a);
        }
        start(port, seed, audit);
    }

    static File findSeed(String arg) throws IOException {
        for (String p : new String[]{arg, System.getProperty("stub.seed"), "stubs/server/seed.json", "seed.json"}) {
            if (p != null && new File(p).isFile()) return new File(p);
        }
        throw new IOException("seed.json not found (run from the project root or pass --seed=path)");
    }

    static void log(String line) {
        System.out.println("[api-server] " + line);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
            BASE.set("http://" + host);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Map<String, Object> form = form(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String auth = Optional.ofNullable(ex.getRequestHeaders().getFirst("Authorization")).orElse("");
            String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
            Object data;
            synchronized (this) {
                data = route(ex, ex.getRequestMethod() + " " + path, q, form, token);
            }
            reply = envelope(0, "ok", data);
        } catch (ApiError e) {
            if (e.code == NOT_FOUND) status = 404;
            reply = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            reply = envelope(500, "服务器内部错误: " + e, null);
        }
        send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** JSON object body or multipart form (file parts as byte[]); empty map otherwise */
    @SuppressWarnings("unchecked")
    static Map<String, Object> form(String type, byte[] body) {
        if (body.length == 0 || type == null) return new HashMap<>();
        if (type.startsWith("multipart/form-data")) return multipart(type, body);
        Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
        if (!(o instanceof Map)) throw new ApiError(BAD_REQUEST, "参数校验失败：请求体不是对象");
        return (Map<String, Object>) o;
    }

    static Map<String, Object> multipart(String type, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) throw new ApiError(BAD_REQUEST, "参数校验失败：缺少 boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (nm.find()) parts.put(nm.group(1), head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routes

    private Object route(HttpExchange ex, String route, Map<String, String> q, Map<String, Object> f, String token) {
        switch (route) {
            case "POST /app/sms/send": {
                String phone = phone(f);
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                lastCodes.put(phone, code);
                log("[SMS] " + phone + " 验证码: " + code);
                return true;
            }
            case "POST /app/user/bind-phone": {
                String phone = phone(f);
                String code = str(f, "code");
                if (code.isEmpty() || !code.equals(codes.get(phone))) throw new ApiError(WRONG_CODE, "验证码错误或已过期");
                codes.remove(phone);
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, phone);
                user(phone);
                ex.getResponseHeaders().set("X-Token", t);
                return true;
            }
            case "GET /app/goods/pay-pop": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("viewType", viewType);
                m.put("pops", pops);
                return m;
            }
            case "GET /app/goods/list":
                return filter(goods, g -> !q.containsKey("type") || num(g.get("type")) == lng(q, "type"));
            case "GET /app/module/category/list": {
                long parent = lng(q, "parentId");
                List<Map<String, Object>> list = filter(categories, c -> num(c.get("parentId")) == parent
                        && (parent != 0 || !q.containsKey("type") || num(c.get("type")) == lng(q, "type")));
                list.sort(Comparator.comparingLong(c -> num(c.get("sort"))));
                return list;
            }
            case "GET /app/module/banner/list": {
                long tab = lng(q, "tabId");
                return filter(banners, b -> tab == 0 || num(b.get("tabId")) == tab);
            }
            case "GET /app/module/list": {
                long tab = lng(q, "tabId"), cat = lng(q, "categoryId");
                User u = userOf(token, false);
                List<Map<String, Object>> all = filter(modules, m -> cat != 0 ? num(m.get("categoryId")) == cat
                        : tab == 0 || num(category(num(m.get("categoryId"))).get("parentId")) == tab);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : page(all, q)) list.add(withFavourite(m, u));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("list", list);
                r.put("total", all.size());
                return r;
            }
            case "GET /app/module/get":
                return withFavourite(module(lng(q, "id")), userOf(token, false));
            case "POST /app/module/favorite/add":
            case "POST /app/module/favorite/remove": {
                User u = userOf(token, true);
                long id = num(module(num(f.get("moduleId"))).get("id"));
                if (route.endsWith("add")) u.favourites.add(id);
                else u.favourites.remove(id);
                return 1;
            }
            case "POST /app/file/upload":
                userOf(token, true);
                return storeFace(f.get("file"));
            case "POST /app/user/img/add": {
                User u = userOf(token, true);
                String url = str(f, "url");
                if (!files.containsKey(fileName(url))) throw new ApiError(NO_IMAGE, "人脸图片不存在");
                Map<String, Object> face = new LinkedHashMap<>();
                face.put("id", seq++);
                face.put("url", url);
                face.put("thumbUrl", f.getOrDefault("thumbUrl", url));
                u.faces.add(face);
                return true;
            }
            case "GET /app/user/img/list":
                return userOf(token, true).faces;
            case "POST /app/module/make/img-ids": {
                User u = userOf(token, true);
                Map<String, Object> m = module(num(f.get("moduleId")));
                List<String> urls = new ArrayList<>();
                for (Object id : f.get("imgIds") instanceof List ? (List<?>) f.get("imgIds") : List.of()) {
                    Map<String, Object> face = u.faces.stream().filter(x -> num(x.get("id")) == num(id)).findFirst()
                            .orElseThrow(() -> new ApiError(NO_IMAGE, "人脸图片不存在: " + id));
                    urls.add((String) face.get("url"));
                }
                if (urls.isEmpty()) throw new ApiError(BAD_REQUEST, "参数校验失败：imgIds 为空");
                return submit(u, m, urls);
            }
            case "POST /app/module/make/file": {
                User u = userOf(token, true);
                Map<String, Object> m = module(num(f.get("moduleId")));
                return submit(u, m, List.of(storeFace(f.get("file"))));
            }
            case "GET /app/module/make/query":
                return taskView(task(token, q), false);
            case "GET /app/module/make/query-list":
                return List.of(taskView(task(token, q), true));
            case "GET /app/user/opus/list": {
                User u = userOf(token, true);
                List<Map<String, Object>> works = new ArrayList<>();
                for (int i = u.tasks.size() - 1; i >= 0; i--) if (done(u.tasks.get(i))) works.add(opus(u.tasks.get(i)));
                return page(works, q);
            }
            case "GET /app/user/info": {
                User u = userOf(token, true);
                Map<String, Object> m = me(u);
                m.put("points", u.points);
                boolean member = u.memberUntil > System.currentTimeMillis();
                m.put("memberStatus", member ? 1 : 0);
                m.put("memberExpireTime", member ? u.memberUntil : null);
                return m;
            }
            case "GET /app/user/me":
                return me(userOf(token, true));
            case "POST /app/user/delete": {
                User u = userOf(token, true);
                users.remove(u.phone);
                tokens.values().removeIf(p -> p.equals(u.phone));
                return true;
            }
            case "POST /app/order/create": {
                User u = userOf(token, true);
                long gid = num(f.get("goodsId"));
                Map<String, Object> g = goods.stream().filter(x -> num(x.get("id")) == gid).findFirst()
                        .orElseThrow(() -> new ApiError(NOT_FOUND, "商品不存在: " + gid));
                String no = "HS" + System.currentTimeMillis() + (seq++);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("orderNo", no);
                o.put("goodsId", gid);
                o.put("amount", g.get("price"));
                o.put("status", 0);
                // The Alipay app-pay order string built here has no sign, sign_type, timestamp,
                // charset or version fields, and it puts out_trade_no, total_amount and subject at
                // the top level. A real Alipay app-pay order string is signed and carries those
                // three fields inside a biz_content JSON value.
                o.put("orderString", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount="
                        + g.get("price") + "&subject=" + URLEncoder.encode(String.valueOf(g.get("name")), StandardCharsets.UTF_8));
                o.put("phone", u.phone);
                orders.put(no, o);
                return view(o, "phone");
            }
            default:
                throw new ApiError(NOT_FOUND, "接口不存在: " + route);
        }
    }

    // ---------------------------------------------------------------- state helpers

    /** page (from 1) of pageSize items (default 20) */
    static <T> List<T> page(List<T> all, Map<String, String> q) {
        int page = Math.max(1, (int) lng(q, "page")), size = q.containsKey("pageSize") ? (int) lng(q, "pageSize") : 20;
        if (size <= 0) size = 20;
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private User user(String phone) {
        return users.computeIfAbsent(phone, p -> {
            User u = new User();
            u.id = seq++;
            u.phone = p;
            return u;
        });
    }

    private User userOf(String token, boolean required) {
        String phone = tokens.get(token);
        User u = phone == null ? null : users.get(phone);
        if (u == null && required) throw new ApiError(NOT_LOGGED_IN, "权限验证失败，请先登录");
        return u;
    }

    static Map<String, Object> me(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("phone", u.phone);
        m.put("nickname", "用户" + u.phone.substring(Math.max(0, u.phone.length() - 4)));
        return m;
    }

    private Map<String, Object> category(long id) {
        return categories.stream().filter(c -> num(c.get("id")) == id).findFirst().orElse(Map.of());
    }

    private Map<String, Object> module(long id) {
        return modules.stream().filter(m -> num(m.get("id")) == id).findFirst()
                .orElseThrow(() -> new ApiError(NO_MODULE, "未找到指定的模板或合集: " + id));
    }

    static Map<String, Object> withFavourite(Map<String, Object> m, User u) {
        Map<String, Object> r = new LinkedHashMap<>(m);
        r.put("isSelect", u != null && u.favourites.contains(num(m.get("id"))) ? 1 : 0);
        return r;
    }

    /** face stand-in: a decodable image whose shortest side is at least 300 px; stored and served under /files/ */
    private String storeFace(Object part) {
        if (!(part instanceof byte[])) throw new ApiError(BAD_REQUEST, "参数校验失败：缺少文件");
        byte[] bytes = (byte[]) part;
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            img = null;
        }
        if (img == null || Math.min(img.getWidth(), img.getHeight()) < 300) {
            throw new ApiError(NO_FACE, "照片未检测到人脸，请换一张清晰的正脸照片");
        }
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = "u" + (seq++) + "_" + Integer.toHexString(random.nextInt(0xfffff) + 0x100000) + (png ? ".png" : ".jpg");
        files.put(name, bytes);
        return BASE.get() + "/files/" + name;
    }

    /** charge (free module, member, or points), then queue the task */
    private Map<String, Object> submit(User u, Map<String, Object> m, List<String> faceUrls) {
        Task t = submit(u, m, faceUrls, true);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("makeRequestId", t.id);
        r.put("result", t.id);
        r.put("status", 0);
        return r;
    }

    private Task submit(User u, Map<String, Object> m, List<String> faceUrls, boolean charge) {
        boolean free = !charge || num(m.get("free")) == 1 || u.memberUntil > System.currentTimeMillis();
        int cost = (int) num(m.get("points"));
        if (!free && cost > 0) {
            if (u.points < cost) throw new ApiError(NO_POINTS, "积分不足，需要" + cost + "积分，当前" + u.points);
            u.points -= cost;
        }
        Task t = new Task();
        t.seq = seq++;
        t.id = "R" + t.seq + Integer.toHexString(random.nextInt(0xffff) + 0x10000);
        t.created = System.currentTimeMillis();
        t.module = m;
        t.result = num(m.get("type")) == 2 ? abs((String) m.get("url")) : faceUrls.get(0);
        t.resultList = num(m.get("type")) == 2 ? List.of() : List.copyOf(faceUrls.subList(1, faceUrls.size()));
        u.tasks.add(t);
        tasks.put(t.id, t);
        return t;
    }

    private Task task(String token, Map<String, String> q) {
        User u = userOf(token, true);
        Task t = tasks.get(q.getOrDefault("makeRequestId", ""));
        if (t == null || !u.tasks.contains(t)) throw new ApiError(NOT_FOUND, "制作任务不存在");
        t.polls++;
        return t;
    }

    static boolean done(Task t) {
        return t.polls >= POLLS_UNTIL_DONE || System.currentTimeMillis() - t.created >= num(t.module.get("makeTime")) * 1000;
    }

    /** single query: 1 processing, 3 success; list query: 2 processing, 1 success */
    static Map<String, Object> taskView(Task t, boolean listCoding) {
        boolean done = done(t);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("makeRequestId", t.id);
        r.put("status", done ? (listCoding ? 1 : 3) : (listCoding ? 2 : 1));
        r.put("progress", done ? 100 : Math.min(90, t.polls * 100 / (POLLS_UNTIL_DONE + 1)));
        r.put("result", done ? t.result : null);
        r.put("resultList", done ? t.resultList : List.of());
        r.put("failMsg", "");
        return r;
    }

    static Map<String, Object> opus(Task t) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", t.seq);
        r.put("moduleId", t.module.get("id"));
        r.put("name", t.module.get("name"));
        r.put("cover", num(t.module.get("type")) == 2 ? t.module.get("cover") : t.result);
        r.put("result", t.result);
        r.put("resultList", t.resultList);
        r.put("type", t.module.get("type"));
        r.put("status", 3);
        r.put("createTime", t.created);
        return r;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        File seeded = new File(new File(seedDir, "files"), name);
        if (bytes == null && seeded.isFile() && !name.contains("/")) bytes = Files.readAllBytes(seeded.toPath());
        if (bytes == null && name.matches("[\\w-]+\\.(png|jpg)")) bytes = placeholder(name);
        if (bytes == null && name.matches("[\\w-]+\\.mp4")) bytes = Files.readAllBytes(new File(seeded.getParentFile(), "placeholder.mp4").toPath());
        if (bytes == null) {
            send(ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        send(ex, 200, type, bytes);
    }

    /** plain solid placeholder for seeded art that has no file; colour from the name */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 360, 480);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small utilities

    static String abs(String s) {
        return s != null && s.startsWith("/files/") && BASE.get() != null ? BASE.get() + s : s;
    }

    static String fileName(String url) {
        int i = url.indexOf("/files/");
        return i < 0 ? "" : url.substring(i + 7);
    }

    static Map<String, Object> view(Map<String, Object> m, String hidden) {
        Map<String, Object> r = new LinkedHashMap<>(m);
        r.remove(hidden);
        return r;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> list, java.util.function.Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> m : list) if (p.test(m)) r.add(m);
        return r;
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_REQUEST, "参数校验失败：" + o + " 不是数字");
        }
    }

    static long lng(Map<String, String> q, String key) {
        return num(q.get(key));
    }

    static String str(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v == null ? "" : v.toString().trim();
    }

    static String phone(Map<String, Object> f) {
        String p = str(f, "phone");
        if (!p.matches("1\\d{10}")) throw new ApiError(BAD_REQUEST, "手机号格式错误");
        return p;
    }

    /** minimal JSON reader/writer (objects, arrays, strings, numbers, booleans, null) */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            try {
                Object v = j.value();
                j.ws();
                if (j.i != text.length()) throw new ApiError(BAD_REQUEST, "参数校验失败：JSON 多余内容");
                return v;
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                throw new ApiError(BAD_REQUEST, "参数校验失败：JSON 格式错误");
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            ws();
            if (s.charAt(i++) != c) throw new ApiError(BAD_REQUEST, "参数校验失败：JSON 缺少 " + c);
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = (String) value();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new ApiError(BAD_REQUEST, "参数校验失败：JSON 对象未结束");
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new ApiError(BAD_REQUEST, "参数校验失败：JSON 数组未结束");
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c != '\\') {
                        b.append(c);
                        continue;
                    }
                    c = s.charAt(i++);
                    if (c == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o == null || o instanceof Number || o instanceof Boolean) {
                b.append(o);
            } else if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    sep = ",";
                    string(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object e : (Collection<?>) o) {
                    b.append(sep);
                    sep = ",";
                    write(b, e);
                }
                b.append(']');
            } else {
                string(b, abs(o.toString()));
            }
        }

        private static void string(StringBuilder b, String v) {
            b.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
