// Stand-in for the app's API server (the JSON API of service/UserApi.kt and
// service/ChildRearingApi.kt): a small HTTP server on the JDK's com.sun.net.httpserver. Content is
// seeded from stubs/server/data.json; accounts, children, plays, shares, uploads and tracks are kept
// in memory. Every answer is {"errorCode", "errorMsg", "data"}; errorCode 0 is success, 10001 an
// unknown token, 1 any other failure. "{base}" in any answer becomes this server's own URL.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One synchronized handle call answers each request. It loads the request into the per-request
 * fields, serves img, media and upload paths as files, and otherwise checks the token and
 * signature before route picks a case by path. Seeded content in data is read and changed in
 * place, so setConfig entries and created media last only until the process ends; nothing is
 * written back to the data file.
 */
public class ApiServer implements HttpHandler {
    public static final String DATA = "stubs/server/data.json";
    /** The app signs with a default Gson (HTML escaping on), so the check must too. */
    private static final Gson SIGN_GSON = new Gson();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An answer with a non-zero errorCode; 404 answers HTTP 404. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file posted to common/upload/store; url is where this server serves it. */
    public record Upload(String name, String type, byte[] bytes, String url) {
    }

    private final JsonObject data;
    private final Random random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<JsonObject> users = new ArrayList<>(), children = new ArrayList<>(),
            startPlays = new ArrayList<>(), completePlays = new ArrayList<>(), jpkQuits = new ArrayList<>(),
            shares = new ArrayList<>(), tracks = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private int nextId = 10001;
    private HttpServer server;

    // The request being answered (handle is synchronized).
    private String path, base, contentType;
    private byte[] body;
    private Map<String, String> p;
    private JsonObject user;

    public ApiServer() throws IOException {
        this(DATA);
    }

    public ApiServer(String dataPath) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(dataPath), UTF_8)).getAsJsonObject();
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, DATA);
    }

    /** Binds 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port, String dataPath) throws IOException {
        ApiServer s = new ApiServer(dataPath);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DATA);
        System.out.println("API server at " + s.url());
    }

    // For tests: stored state, read and changed in-process.

    /** Sets (or adds) the sysconfig entry that common/sysconfig/multi answers for dtype and scode. */
    public synchronized void setConfig(String dtype, String scode, String fname, String content) {
        JsonObject c = list("sysconfig").stream().filter(o -> s(o, "dtype").equals(dtype) && s(o, "scode").equals(scode))
                .findFirst().orElseGet(() -> {
                    JsonObject o = obj("id", nextId++, "dtype", dtype, "scode", scode, "pscode", "", "sname", scode);
                    data.getAsJsonArray("sysconfig").add(o);
                    return o;
                });
        c.addProperty("fname", fname);
        c.addProperty("content", content);
    }

    /** The SMS code waiting to be used for this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The children of the user with this mobile, as api/user/baby answers them. */
    public synchronized List<JsonObject> children(String mobile) {
        return children.stream().filter(c -> users.stream()
                .anyMatch(u -> i(u, "id") == i(c, "user_id") && s(u, "mobile").equals(mobile))).map(this::child).toList();
    }

    public synchronized List<JsonObject> startPlays() {
        return List.copyOf(startPlays);
    }

    public synchronized List<JsonObject> completePlays() {
        return List.copyOf(completePlays);
    }

    public synchronized List<JsonObject> jpkQuits() {
        return List.copyOf(jpkQuits);
    }

    public synchronized List<Upload> uploads() {
        return List.copyOf(uploads);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath().substring(1);
        // base comes from the Host header, so links in answers point at whatever address the
        // client used to reach this server.
        base = "http://" + ex.getRequestHeaders().getFirst("Host");
        contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        body = ex.getRequestBody().readAllBytes();
        // File paths are answered before any token or sign check, so they need neither.
        if (path.matches("(img|media|upload)/.+")) {
            file(ex);
            return;
        }
        // The signed map follows SignParamInterceptor: decoded query values for GET, the form's
        // encoded values as sent for a form POST; all names but token and sign.
        p = new HashMap<>();
        TreeMap<String, String> signed = new TreeMap<>();
        boolean get = ex.getRequestMethod().equals("GET"), form = !get && contentType.startsWith("application/x-www-form-urlencoded");
        for (String[] kv : pairs(ex.getRequestURI().getRawQuery())) {
            p.put(decode(kv[0]), decode(kv[1]));
            if (get) signed.put(decode(kv[0]), decode(kv[1]));
        }
        if (form) for (String[] kv : pairs(new String(body, UTF_8))) {
            p.put(decode(kv[0]), decode(kv[1]));
            signed.put(kv[0], kv[1]);
        }
        signed.remove("token");
        signed.remove("sign");
        String token = p.getOrDefault("token", "");
        JsonObject answer;
        try {
            user = tokens.get(token);
            // An unknown token fails with 10001 even on paths that need no login; an empty token
            // skips both checks and leaves user null.
            if (!token.isEmpty() && user == null) throw new Fail(10001, "登录已失效，请重新登录");
            // The sign is the MD5 of data=, the sorted map as JSON and &token=; for GET
            // ?a=1&token=T it hashes data={"a":"1"}&token=T. Multipart and JSON posts are neither
            // GET nor form, so they are not sign-checked.
            if (!token.isEmpty() && (get || form)
                    && !md5("data=" + SIGN_GSON.toJson(signed) + "&token=" + token).equals(p.get("sign")))
                throw new Fail(1, "签名错误");
            answer = obj("errorCode", 0, "errorMsg", "", "data", route());
        } catch (Fail f) {
            if (f.code == 404) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            answer = obj("errorCode", f.code, "errorMsg", f.getMessage(), "data", null);
        } catch (RuntimeException e) {
            System.err.println("[api] " + path + ": " + e);
            answer = obj("errorCode", 1, "errorMsg", "参数错误", "data", null);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).replace("{base}", base).getBytes(UTF_8));
    }

    private Object route() {
        return switch (path) {
            // Accounts
            case "common/code/store" -> {
                // No SMS is sent: the six-digit code (100000 to 999999) is printed and kept per
                // mobile, replacing any earlier one, and userByCode removes it after one
                // successful use.
                String code = String.valueOf(100000 + random.nextInt(900000)); // the app sends it as an Int
                codes.put(sp("mobile"), code);
                System.out.println("[sms] " + sp("mobile") + " code " + code);
                yield obj();
            }
            case "api/mobileLogin" -> login(userByCode());
            case "api/wechatLogin" -> users.stream().filter(u -> sp("unionid").equals(s(u, "unionid"))).findFirst()
                    .map(this::login).orElse(obj("mobile", "", "status", -1, "token", "")); // -1: bind a phone first
            case "api/wechatRegister" -> {
                JsonObject u = userByCode();
                bindWechat(u);
                yield login(u);
            }
            case "api/user/bindingWechat" -> {
                bindWechat(me());
                yield obj();
            }
            case "api/user/show" -> me();
            case "api/user/register-pushid" -> {
                me().addProperty("pushid", sp("pushid"));
                yield obj();
            }
            case "api/track/common", "api/track/appStatus" -> {
                tracks.add(obj("path", path, "params", p));
                yield obj();
            }
            case "common/startup" -> {
                me();
                yield obj();
            }
            // Answers null data when no upgrade for this terminal is newer than current_version.
            case "api/upgrade" -> list("upgrades").stream()
                    .filter(u -> i(u, "type") == ip("terminal") && i(u, "version") > ip("current_version"))
                    .max(Comparator.comparingInt(u -> i(u, "version"))).orElse(null);
            case "common/upload/store" -> upload();
            // Only a media record is made; the upload address points back at this server's upload
            // path, where nothing is stored, so any request to it answers 404.
            case "common/alivod/createuploadvideo" -> {
                int id = nextId++;
                data.getAsJsonArray("media").add(obj("id", id, "type", 1, "name", sp("title"), "length", 0, "size", 0,
                        "media_type", sp("media_type"), "file_name", sp("file_name")));
                String video = UUID.randomUUID().toString().replace("-", "");
                yield obj("UploadAddress", "{base}/upload/video/" + video, "VideoId", video, "RequestId",
                        UUID.randomUUID().toString(), "UploadAuth", UUID.randomUUID().toString(), "medium_id", String.valueOf(id));
            }
            // Children. The form's status becomes the child's type (1 expecting, 2 born); status and
            // type together are the user-child relation.
            case "api/user/child/store" -> {
                JsonObject u = me();
                int id = nextId++;
                children.add(obj("id", id, "user_id", u.get("id"), "name", sp("name"), "sex", ip("sex"),
                        "birthday", date(sp("birthday")).toString(), "type", ip("status"), "menstruation", null,
                        "avatar", "{base}/img/child-" + id + ".png", "default_month", 0, "invite_code", 100000 + id,
                        "get_user_children", obj("child_id", id, "status", ip("status"), "type", ip("type")),
                        "created_at", now(), "updated_at", now()));
                yield obj("child_id", id);
            }
            case "api/user/hasBaby" -> obj("child_count", myChildren(me()).size());
            case "api/user/baby" -> myChildren(me()).stream().findFirst().map(this::child).orElse(null);
            case "api/user/child/index" -> page(myChildren(me()).stream()
                    .map(c -> obj("child_id", c.get("id"), "is_can", 0, "get_child", child(c))).toList());
            case "api/user/child/set-default-month" -> {
                JsonObject c = myChild(ip("child_id"));
                c.addProperty("default_month", ip("default_month"));
                c.addProperty("updated_at", now());
                yield obj();
            }
            case "api/user/child/has-default-month" -> myChildren(me()).stream().findFirst()
                    .map(c -> obj("child_id", c.get("id"), "default_month", c.get("default_month"))).orElse(null);
            // Home feed
            case "api/banner" -> list("banners").stream()
                    .filter(b -> i(b, "recommend_position") == ip("recommend_position") && i(b, "status") == 1)
                    .sorted(Comparator.comparingInt(b -> i(b, "sort"))).toList();
            case "api/parenting/appmenu" -> list("menus");
            case "api/parenting/tips" -> tips();
            case "api/parenting/point" -> list("points").stream().map(o -> withAuthor(o, "author")).toList();
            case "api/earlyCourse/lesson/recommend" -> recommend(me());
            case "api/earlyCourse/lesson/withOutToken" -> recommend(null);
            case "api/expert/post/recommend" -> page(list("expert_posts").stream().map(o -> withAuthor(o, "get_author_info")).toList());
            case "api/recipe/mealrecommend" -> {
                long months = months(myChild(ip("children_id")), sp("time").isEmpty() ? LocalDate.now() : date(sp("time")));
                yield list("recipes").stream().filter(r -> i(r, "min_month") <= months && months <= i(r, "max_month")).toList();
            }
            case "common/sysconfig/multi" -> list("sysconfig").stream().filter(c -> s(c, "dtype").equals(sp("dtype"))
                    && Arrays.asList(sp("scode").split(",")).contains(s(c, "scode"))).toList();
            case "common/partner/sharecode" -> {
                JsonObject u = me();
                yield obj("avatar", u.get("avatar"), "nickname", u.get("nickname"), "partner_code", code(u),
                        "mini_qrcode", "{base}/img/qrcode-" + code(u) + ".png");
            }
            // Early course
            case "api/earlyCourse/lesson/index" -> {
                myChild(ip("child_id"));
                yield page(earlyLessons(ip("month")).stream().map(this::early).toList());
            }
            case "api/early-lesson/v2/index" -> {
                Map<String, List<JsonObject>> weeks = new LinkedHashMap<>();
                for (JsonObject l : earlyLessons(ip("month")))
                    weeks.computeIfAbsent(i(l, "month") + "-" + i(l, "week"), k -> new ArrayList<>()).add(early(l));
                // Nothing is ever bought here (payment answers unpaid), so no month is unlocked.
                yield obj("lesson", weeks.values(), "is_buy", 0, "has_this_month", 0);
            }
            case "api/earlyCourse/lesson/month" -> obj("child", myChild(ip("child_id")).get("id"),
                    "month", earlyLessons(0).stream().map(l -> i(l, "month")).distinct().sorted().toList());
            case "api/earlyCourse/lesson/show" -> {
                JsonObject l = find("early_lessons", ip("early_course_lesson_id")), o = early(l);
                JsonArray audio = new JsonArray();
                for (JsonElement id : l.getAsJsonArray("audio")) {
                    JsonObject m = find("media", id.getAsInt());
                    audio.add(obj("id", m.get("id"), "media_id", m.get("id"), "length", m.get("length"), "name", m.get("name")));
                }
                o.add("get_audio_info", audio);
                o.add("get_content", obj("content", l.get("content")));
                yield o;
            }
            // Plays and media
            case "common/start-play" -> {
                JsonObject r = obj("id", nextId++, "user_id", me().get("id"), "courselesson_id", ip("courselesson_id"),
                        "courselesson_type", sp("courselesson_type"), "lesson_type", ip("lesson_type"),
                        "media_id", ip("media_id"), "month", p.containsKey("month") ? ip("month") : null, "created_at", now());
                startPlays.add(r);
                yield obj("id", r.get("id"));
            }
            case "common/complete-play" -> {
                completePlays.add(obj("id", nextId++, "user_id", me().get("id"), "lesson_start_play_id", ip("lesson_start_play_id"),
                        "courselesson_id", ip("courselesson_id"), "courselesson_type", sp("courselesson_type"),
                        "play_duration", ip("play_duration"), "lesson_duration", ip("lesson_duration"), "media_id", ip("media_id"),
                        "month", p.containsKey("month") ? ip("month") : null, "start_play_at", sp("start_play_at"), "created_at", now()));
                yield obj();
            }
            case "common/alivod/getplayinfo" -> obj("play_info", List.of(obj("PlayURL", mediaUrl(find("media", ip("id"))))));
            case "api/comment/index" -> page(list("comments").stream()
                    .filter(c -> i(c, "main_id") == ip("main_id") && i(c, "comment_type") == ip("comment_type"))
                    .sorted(Comparator.comparing((JsonObject c) -> s(c, "created_at")).reversed()).map(ApiServer::comment).toList());
            // Premium (jpk) courses
            case "api/jpk/recommend" -> page(list("jpk_lessons").stream()
                    .filter(l -> l.get("recommend").getAsBoolean()).map(this::jpkLesson).toList());
            case "api/jpk/lesson/show" -> jpkLesson(find("jpk_lessons", ip("jpk_lesson_id")));
            case "api/jpk/lesson/quit" -> {
                jpkQuits.add(obj("id", nextId++, "user_id", me().get("id"), "jpk_lesson_id", ip("jpk_lesson_id"),
                        "terminal", ip("terminal"), "created_at", now()));
                yield obj();
            }
            // The jpk's lessons of the asked lesson's own content type (videos for a video, audios for an audio).
            case "api/jpk/lesson/playlist" -> {
                int type = i(find("jpk_lessons", ip("jpk_lesson_id")), "content_type");
                yield obj("play_list", jpkLessons(ip("jpk_id"), 0).stream().filter(l -> i(l, "content_type") == type).toList(),
                        "lesson", obj("id", ip("jpk_lesson_id"), "get_jpk", find("jpks", ip("jpk_id"))));
            }
            case "api/jpk/group/show" -> obj("jpk", find("jpks", ip("jpk_id")), "group", list("jpk_groups").stream()
                    .filter(g -> i(g, "jpk_id") == ip("jpk_id"))
                    .map(g -> obj("id", g.get("id"), "name", g.get("name"), "lesson", jpkLessons(ip("jpk_id"), i(g, "id")))).toList());
            case "api/jpkplay/lesson" -> {
                List<JsonObject> lessons = jpkLessons(ip("jpk_id"), ip("group_id"));
                lessons.forEach(l -> l.add("start_play_history", GSON.toJsonTree(history("course_jpk_lesson", i(l, "id")))));
                yield obj("lesson", lessons);
            }
            case "api/jpk/group/playlesson" -> {
                JsonObject m = find("media", i(find("jpk_lessons", ip("lesson_id")), "media_id"));
                yield obj("play_lesson", obj("media_id", m.get("id"), "get_media", obj("ali_vod_info", aliVod(m))));
            }
            // Rabbit-babe animations
            case "api/rabbit-babe/selected-works" -> {
                JsonObject u = me();
                List<List<JsonObject>> groups = new ArrayList<>();
                List<JsonObject> lessons = list("rabbit_babe_lessons");
                for (int k = 0; k < lessons.size(); k++) {
                    JsonObject o = lessons.get(k).deepCopy();
                    o.addProperty("share_unlock", shares.stream()
                            .filter(s -> i(s, "user_id") == i(u, "id") && i(s, "lesson_id") == i(o, "id")).count());
                    if (k % 10 == 0) groups.add(new ArrayList<>());
                    groups.get(k / 10).add(o);
                }
                yield obj("total", lessons.size(), "lessons", groups, "jpk", find("jpks", i(data.getAsJsonObject("rabbit_babe"), "jpk_id")),
                        "user_info", obj("id", u.get("id"), "member_status", Integer.parseInt(s(u, "member_status")), "member_expiration_date", ""));
            }
            case "api/rabbit-babe/lesson-show" -> {
                JsonObject l = find("rabbit_babe_lessons", ip("lesson_id")).deepCopy(), m = find("media", i(l, "media_id"));
                l.add("get_media", obj("id", m.get("id"), "type", m.get("type"), "ali_vod_info", aliVod(m)));
                yield obj("lesson", l, "media_id", m.get("id"));
            }
            case "api/rabbit-babe/share" -> {
                JsonObject u = me(), l = find("rabbit_babe_lessons", ip("lesson_id"));
                shares.add(obj("user_id", u.get("id"), "lesson_id", l.get("id"), "created_at", now()));
                yield obj("share_link", String.format(s(data.getAsJsonObject("rabbit_babe"), "share_link"), i(l, "id"), code(u)),
                        "user_nickname", u.get("nickname"), "code", code(u), "lesson", l);
            }
            default -> throw new Fail(404, "not found");
        };
    }

    private JsonObject userByCode() {
        String mobile = sp("mobile");
        // A wrong or missing code fails; a mobile without an account gets one on its first correct
        // code, so both login and register create users.
        if (!sp("code").equals(codes.get(mobile))) throw new Fail(1, "验证码错误");
        codes.remove(mobile);
        return users.stream().filter(u -> s(u, "mobile").equals(mobile)).findFirst().orElseGet(() -> {
            JsonObject u = obj("id", nextId++, "mobile", mobile, "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
                    "avatar", "{base}/img/avatar.png", "desc", "", "sex", 0, "member_status", "0", "wechat", 0, "created_at", now());
            users.add(u);
            return u;
        });
    }

    /** LoginResp with a new token; status 0 while the user has no child. */
    private JsonObject login(JsonObject u) {
        if (p.containsKey("pushid")) u.addProperty("pushid", sp("pushid"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return obj("mobile", u.get("mobile"), "status", myChildren(u).isEmpty() ? 0 : 1, "token", token);
    }

    private void bindWechat(JsonObject u) {
        if (users.stream().anyMatch(o -> o != u && sp("unionid").equals(s(o, "unionid")))) throw new Fail(1, "该微信已绑定其他账号");
        u.addProperty("unionid", sp("unionid"));
        u.addProperty("openid", sp("openid"));
        u.addProperty("wechat", 1);
        if (!sp("nickname").isEmpty()) u.addProperty("nickname", sp("nickname"));
        if (!sp("headimgurl").isEmpty()) u.addProperty("avatar", sp("headimgurl"));
    }

    private JsonObject me() {
        if (user == null) throw new Fail(10001, "请先登录");
        return user;
    }

    private List<JsonObject> myChildren(JsonObject u) {
        return children.stream().filter(c -> i(c, "user_id") == i(u, "id")).toList();
    }

    private JsonObject myChild(int id) {
        return myChildren(me()).stream().filter(c -> i(c, "id") == id).findFirst().orElseThrow(() -> new Fail(1, "宝宝不存在"));
    }

    private JsonObject child(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("months", months(c, LocalDate.now()));
        o.addProperty("days", s(c, "birthday") == null ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(s(c, "birthday")), LocalDate.now()));
        return o;
    }

    private static long months(JsonObject child, LocalDate at) {
        return s(child, "birthday") == null ? 0 : Period.between(LocalDate.parse(s(child, "birthday")), at).toTotalMonths();
    }

    /** The lesson month: the saved default month, else the age in months, within 1..36. */
    private static int lessonMonth(JsonObject child) {
        // A child with no default month born 40 months ago gets 36; one born this month gets 1.
        return i(child, "default_month") != 0 ? i(child, "default_month")
                : (int) Math.max(1, Math.min(36, months(child, LocalDate.now())));
    }

    private static String code(JsonObject u) {
        return "K" + (100000 + i(u, "id"));
    }

    /** One entry per child of the user, with the tip for the child's age; else one general entry. */
    private List<JsonObject> tips() {
        List<JsonObject> tips = list("tips"), out = new ArrayList<>();
        if (user != null) for (JsonObject c : myChildren(user)) {
            long months = months(c, LocalDate.now());
            out.add(obj("avatar", c.get("avatar"), "type", c.get("type"), "id", c.get("id"), "name", c.get("name"),
                    "birthdayToDays", "出生第" + (i(child(c), "days") + 1) + "天",
                    "tip", tips.stream().filter(t -> i(t, "month") <= months).reduce((a, b) -> b).orElse(tips.get(0))));
        }
        if (out.isEmpty()) out.add(obj("avatar", "", "type", 0, "id", 0, "name", "", "birthdayToDays", null, "tip", tips.get(0)));
        return out;
    }

    /** The first lesson of the first child's month (month 1 without a child), with that child. */
    private JsonObject recommend(JsonObject u) {
        JsonObject c = u == null ? null : myChildren(u).stream().findFirst().orElse(null);
        int month = c == null ? 1 : lessonMonth(c);
        List<JsonObject> lessons = list("early_lessons");
        JsonObject o = lessons.stream().filter(l -> i(l, "month") == month).findFirst().orElse(lessons.get(0)).deepCopy();
        if (c != null) o.add("child", child(c));
        return o;
    }

    /** Lessons of the requested early course in that month; month 0 means every month. */
    private List<JsonObject> earlyLessons(int month) {
        return list("early_lessons").stream().filter(l -> i(l, "early_course_id") == ip("early_course_id")
                && (month == 0 || i(l, "month") == month)).toList();
    }

    private JsonObject early(JsonObject l) {
        JsonObject o = l.deepCopy(), m = find("media", i(l, "media_id"));
        o.add("length", m.get("length"));
        o.add("get_video_info", obj("id", m.get("id"), "length", m.get("length")));
        o.add("complete_play_history", GSON.toJsonTree(history("early_course_lesson", i(l, "id"))));
        return o;
    }

    /** The current user's completed plays of one lesson. */
    private List<JsonObject> history(String type, int id) {
        return completePlays.stream().filter(c -> user != null && i(c, "user_id") == i(user, "id")
                && s(c, "courselesson_type").equals(type) && i(c, "courselesson_id") == id).toList();
    }

    /** Lessons of a jpk, of one group unless group is 0. */
    private List<JsonObject> jpkLessons(int jpk, int group) {
        return list("jpk_lessons").stream().filter(l -> i(l, "jpk_id") == jpk && (group == 0 || i(l, "group_id") == group))
                .map(this::jpkLesson).toList();
    }

    private JsonObject jpkLesson(JsonObject l) {
        JsonObject o = l.deepCopy();
        o.add("get_jpk", find("jpks", i(l, "jpk_id")));
        o.add("get_media", i(l, "media_id") == 0 ? JsonNull.INSTANCE : getMedia(find("media", i(l, "media_id")), l.get("thumb")));
        JsonArray extra = new JsonArray();
        for (JsonElement id : l.getAsJsonArray("extra_media")) {
            JsonObject m = find("media", id.getAsInt());
            extra.add(obj("id", m.get("id"), "file_name", m.get("name"), "jd_id", "vod-" + i(m, "id"), "laravel_through_key", l.get("id"),
                    "length", m.get("length"), "size", m.get("size"), "type", m.get("type")));
        }
        o.add("get_jpk_lesson_media", extra);
        o.add("get_content", l.get("content").isJsonNull() ? JsonNull.INSTANCE : obj("content", l.get("content"), "jpk_lesson_id", l.get("id")));
        return o;
    }

    /** GetMedia with no url: the app asks common/alivod/getplayinfo for it. */
    private static JsonObject getMedia(JsonObject m, JsonElement poster) {
        return obj("id", m.get("id"), "type", m.get("type"), "length", m.get("length"), "jd_id", "vod-" + i(m, "id"),
                "poster", poster, "url", null, "isAutoPlay", false);
    }

    private static String mediaUrl(JsonObject m) {
        return "{base}/media/" + i(m, "id") + (i(m, "type") == 2 ? ".mp3" : ".mp4");
    }

    /** playInfo.PlayInfoList.PlayInfo[0].PlayURL, as the VOD service nests it. */
    private static JsonObject aliVod(JsonObject m) {
        return obj("playInfo", obj("PlayInfoList", obj("PlayInfo", List.of(obj("PlayURL", mediaUrl(m), "JobId", "job-" + i(m, "id")))),
                "RequestId", UUID.randomUUID().toString()));
    }

    private JsonObject withAuthor(JsonObject o, String key) {
        JsonObject c = o.deepCopy();
        c.add(key, find("authors", i(o, "author_id")));
        return c;
    }

    private static JsonObject comment(JsonObject c) {
        long min = Duration.between(LocalDateTime.parse(s(c, "created_at"), TIME), LocalDateTime.now()).toMinutes();
        JsonObject o = obj("get_pic", List.of(), "is_root", 1, "parent_id", 0, "reply_user_id", 0, "status", 1, "type", 1,
                "get_user_like_count", 0, "get_reply_user_like_count", 0, "get_reply_user", obj("avatar", "", "name", "", "user_id", 0),
                "time_ago", min < 60 ? min + "分钟前" : min < 1440 ? min / 60 + "小时前" : min / 1440 + "天前");
        c.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** A PageResWrapper page of items, by the request's page and per_page (default 15). */
    private JsonObject page(List<?> items) {
        // With 31 items and per_page 15, last is 3; page 3 gives items 30 to 31 with from 31, and
        // page 5 gives an empty list with from 0 and to 31.
        int per = ip("per_page") > 0 ? ip("per_page") : 15, cur = Math.max(ip("page"), 1);
        int last = Math.max((items.size() + per - 1) / per, 1), from = Math.min((cur - 1) * per, items.size());
        int to = Math.min(from + per, items.size());
        String url = "{base}/" + path + "?page=";
        return obj("data", items.subList(from, to), "current_page", cur, "first_page_url", url + 1, "from", to > from ? from + 1 : 0,
                "last_page", last, "last_page_url", url + last, "next_page_url", cur < last ? url + (cur + 1) : null,
                "path", "{base}/" + path, "per_page", per, "prev_page_url", cur > 1 ? url + (cur - 1) : null,
                "to", to, "total", items.size());
    }

    /** Stores the multipart part named "file" and answers the URL it is served at. */
    private JsonObject upload() {
        me();
        // The body is read as ISO-8859-1 so each byte maps to one char and file bytes survive the
        // string split; the last two chars cut from a part are the CRLF before the next boundary,
        // and the filename's bytes are then read again as UTF-8.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            Matcher type = Pattern.compile("(?i)Content-Type: *(\\S+)").matcher(part.substring(0, head));
            String file = name.find() ? new String(name.group(1).getBytes(ISO_8859_1), UTF_8) : "file";
            // The URL holds the upload's list index, so it resolves only while this server
            // instance runs.
            String url = base + "/upload/" + uploads.size() + "/" + URLEncoder.encode(file, UTF_8).replace("+", "%20");
            uploads.add(new Upload(file, type.find() ? type.group(1) : "application/octet-stream",
                    part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1), url));
            return obj("url", url);
        }
        throw new Fail(1, "没有上传文件");
    }

    /** Uploads as stored; img/*.png a small square of one colour; media/* a few placeholder bytes. */
    private void file(HttpExchange ex) throws IOException {
        String[] parts = path.split("/");
        if (parts[0].equals("upload")) {
            int n = parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : -1;
            if (n < 0 || n >= uploads.size()) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            else send(ex, 200, uploads.get(n).type(), uploads.get(n).bytes());
        } else if (parts[0].equals("img")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            // OR with 0x808080 sets the top bit of each colour channel, so every path gets a fixed
            // light colour from its hash.
            Arrays.fill(pixels, path.hashCode() | 0x808080);
            img.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            String type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            // Media answers are the text placeholder plus the path, not playable audio or video,
            // under the content type its extension names.
            send(ex, 200, type, ("placeholder " + path).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Small helpers

    /** A JSON object from name/value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // A null value stays as a JSON null field, which GSON writes out because it serializes
        // nulls.
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private List<JsonObject> list(String kind) {
        List<JsonObject> l = new ArrayList<>();
        // The list is new but holds the seed objects themselves, so changing one changes data; the
        // helpers that add fields deepCopy first.
        data.getAsJsonArray(kind).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private JsonObject find(String kind, int id) {
        return list(kind).stream().filter(o -> i(o, "id") == id).findFirst().orElseThrow(() -> new Fail(1, "内容不存在"));
    }

    private static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Missing or null fields read as 0.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private int ip(String k) {
        // An absent or empty parameter reads as 0; a non-numeric one throws NumberFormatException,
        // which handle answers as errorCode 1.
        return sp(k).isEmpty() ? 0 : Integer.parseInt(sp(k));
    }

    private String sp(String k) {
        return p.getOrDefault(k, "");
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A date written as year, month, day in digits, e.g. 2024-5-7 or 2024-05-07 10:00:00. */
    private static LocalDate date(String text) {
        // Separators are optional single non-digits, so 20240507 reads as 2024-05-07; an
        // impossible date such as 2024-2-30 throws DateTimeException, answered as errorCode 1.
        Matcher d = Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})").matcher(text);
        if (!d.find()) throw new Fail(1, "日期格式错误");
        return LocalDate.of(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)));
    }

    private static List<String[]> pairs(String raw) {
        List<String[]> l = new ArrayList<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] a = kv.split("=", 2);
            // A pair without = gets an empty value; empty pieces from a doubled & are skipped.
            if (!kv.isEmpty()) l.add(new String[]{a[0], a.length > 1 ? a[1] : ""});
        }
        return l;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static String md5(String s) {
        try {
            // %032x zero-pads, so a digest with leading zero bytes still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
