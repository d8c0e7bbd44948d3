/*
 * Stand-in for the app's own REST/OData backend, which can't be had here: a small working server on
 * 127.0.0.1 that answers every call of model/APIServes that the app makes, with its data in memory.
 * Accounts, tokens, dreams, pictures, likes and contact messages are really stored and counted; the
 * card gateway's calls (v2/...) are answered by PaymentGateway on the same server.
 *
 * Run it by hand with `java ... standin.BackendServer [port]` (default 8080), or from code with
 * start(port) (0 picks a free port), which returns the base URL to give the settings
 * "api.base.url" and "payment.base.url"; reset() puts the data back to the seed below.
 *
 * Seed data: an admin; interpreters interpreter1 (Active), interpreter2 (notActive) and
 * interpreter3 (disabled by the administration); client client1 with two answered dreams; every
 * seed password is "secret1". Plans: 1 free (72 hours), 2 paid 5.0 (24 hours), 3 paid 10.0 (3 hours).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String ACTIVE = "Active", DONE = "Done", INTERPRETER = "Interpreter", CLIENT = "Client";
    /** Account fields that registration stores and updateUserInfo may change (Id, Username, Type stay). */
    private static final String[] PROFILE_KEYS = {"Password", "Name", "Age", "Sex", "Country", "PhoneNumber",
            "Status", "MartialStatus", "JobDescription", "PersonalDescription", "numbOfDreamsInOneDay",
            "FireBaseId", "PictureId"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final Pattern FILTER_CLAUSE =
            Pattern.compile("\\G\\s*(\\w+)\\s+eq\\s+(?:'((?:[^']|'')*)'|([^\\s']+))\\s*(?:and\\s+|$)");
    private static final Pattern DREAM_PATH = Pattern.compile("/odata/dreams\\((\\d+)\\)");

    private static HttpServer server;
    private static State state = new State();

    private BackendServer() {
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend and payment stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns its base URL, ending in "/". */
    public static synchronized String start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", exchange -> serve(exchange, false));
        s.createContext("/v2/", exchange -> serve(exchange, true));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Drops everything the app stored and puts the seed data back; the gateway answers unpaid again. */
    public static void reset() {
        synchronized (BackendServer.class) {
            state = new State();
        }
        PaymentGateway.reset();
    }

    /** A reply: status code, and a JSON body or raw bytes. */
    static final class Reply {
        final int code;
        final JsonElement json;
        byte[] bytes;
        String type;

        Reply(int code, JsonElement json) {
            this.code = code;
            this.json = json;
        }
    }

    /** Ends a request with an error status and an ASP.NET-style {"Message": ...} body. */
    static final class Fail extends Exception {
        final int code;
        final JsonElement body;

        Fail(int code, String message) {
            this(code, object("Message", message));
        }

        Fail(int code, JsonElement body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    private static void serve(HttpExchange exchange, boolean gateway) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (BackendServer.class) {
                reply = gateway ? PaymentGateway.route(exchange, body) : route(exchange, body);
            }
        } catch (Fail fail) {
            reply = new Reply(fail.code, fail.body);
        } catch (RuntimeException e) {
            reply = new Reply(400, object("Message", "The request is invalid: " + e.getMessage()));
        }
        byte[] out = reply.bytes != null ? reply.bytes
                : reply.json == null ? new byte[0] : GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.type != null ? reply.type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        exchange.close();
    }

    private static Reply route(HttpExchange ex, byte[] body) throws Fail {
        String path = ex.getRequestURI().getPath().toLowerCase();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        State s = state;
        switch (ex.getRequestMethod() + " " + path) {
            case "POST /token":
                return s.token(parseQuery(new String(body, StandardCharsets.UTF_8)));
            case "GET /api/account/userinfo":
                return ok(view(s.user(ex)));
            case "POST /api/account/register":
                return s.register(json(body));
            case "GET /api/account/getallstatistics":
                return ok(s.statistics());
            case "POST /api/account/updateuserinfo":
                return ok(view(s.update(s.user(ex), query.get("id"), json(body))));
            case "GET /api/account/getsingleuserinfo":
                return ok(view(s.account(query.get("id"))));
            case "GET /api/account/getnotifications":
                return ok(s.notifications(s.account(query.get("id"))));
            case "GET /api/account/getinterpreters":
                return ok(s.interpreters());
            case "GET /api/account/getinterpretatorplansandtimes":
                return ok(s.plansAndTimes(s.account(query.get("id"))));
            case "GET /odata/dreams":
                return ok(s.dreams(query));
            case "POST /odata/dreams":
                return new Reply(201, s.addDream(s.user(ex), json(body)));
            case "POST /api/account/like":
                s.user(ex);
                return ok(s.like(query.get("id")));
            case "POST /api/account/changepassword":
                s.changePassword(s.user(ex), json(body));
                return new Reply(200, null);
            case "POST /odata/contactus":
                return new Reply(201, s.contact(json(body)));
            case "POST /api/core/upload":
                return ok(s.upload(s.user(ex), ex, body));
            case "GET /api/core/download":
                return s.download(query.get("id"));
            default:
                Matcher dream = DREAM_PATH.matcher(path);
                if (ex.getRequestMethod().equals("PATCH") && dream.matches())
                    return ok(s.patchDream(s.user(ex), Long.parseLong(dream.group(1)), json(body)));
                throw new Fail(404, "No HTTP resource was found that matches the request URI '" + path + "'.");
        }
    }

    /** All data of the server; a new instance holds the seed. */
    private static final class State {
        final Map<String, JsonObject> accounts = new LinkedHashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        final List<JsonObject> dreams = new ArrayList<>();
        final JsonArray plans = new JsonArray();
        final Map<Long, byte[]> pictures = new HashMap<>();
        final Map<Long, String> pictureTypes = new HashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
        long nextDreamId = 1, nextPictureId = 1, nextMessageId = 1;

        State() {
            seedPlan(1, "Free", 0, 72);
            seedPlan(2, "Fast", 5, 24);
            seedPlan(3, "Express", 10, 3);
            seed("admin", "Admin", "مدير التطبيق", ACTIVE, null);
            seed("interpreter1", INTERPRETER, "أحمد المفسر", ACTIVE, "مفسر أحلام منذ عشرين عاماً");
            seed("interpreter2", INTERPRETER, "خالد المعبر", "notActive", "معبر رؤى ومفسر أحلام");
            seed("interpreter3", INTERPRETER, "سالم الراوي", "notActive", "مفسر أحلام").addProperty("Disabled", true);
            JsonObject client = seed("client1", CLIENT, "سارة", ACTIVE, null);
            JsonObject interpreter = accounts.get(id("interpreter1"));
            answer(assign(newDream(client, "رأيت أنني أطير فوق بحر واسع"), interpreter, plans.get(0).getAsJsonObject()),
                    "خير وسعة في الرزق");
            answer(assign(newDream(client, "رأيت بيتاً جديداً بأبواب كثيرة"), interpreter, plans.get(1).getAsJsonObject()),
                    "بداية جديدة وأبواب خير");
        }

        void seedPlan(long id, String name, double cost, int hours) {
            JsonObject plan = new JsonObject();
            plan.addProperty("Id", id);
            plan.addProperty("Name", name);
            plan.addProperty("Cost", cost);
            plan.addProperty("Hours", hours);
            plans.add(plan);
        }

        JsonObject seed(String username, String type, String name, String status, String description) {
            JsonObject a = new JsonObject();
            a.addProperty("Id", id(username));
            a.addProperty("Username", username);
            a.addProperty("Password", "secret1");
            a.addProperty("Name", name);
            a.addProperty("Type", type);
            a.addProperty("Status", status);
            a.addProperty("Age", "40");
            a.addProperty("Sex", "Male");
            a.addProperty("Country", "Saudi Arabia");
            a.addProperty("PhoneNumber", "+96650000000" + accounts.size());
            a.addProperty("MartialStatus", "Married");
            a.addProperty("JobDescription", INTERPRETER.equals(type) ? "مفسر أحلام" : "معلمة");
            a.addProperty("JoiningDate", now());
            a.addProperty("FireBaseId", "seed-" + username);
            if (description != null) {
                a.addProperty("PersonalDescription", description);
                a.addProperty("numbOfDreamsInOneDay", "5");
            }
            accounts.put(a.get("Id").getAsString(), a);
            return a;
        }

        static String id(String username) {
            return UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString();
        }

        Reply token(Map<String, String> form) throws Fail {
            if (!"password".equals(form.get("grant_type")))
                throw new Fail(400, tokenError("unsupported_grant_type", "The grant type is not supported."));
            JsonObject account = byUsername(form.get("username"));
            if (account == null || !str(account, "Password").equals(form.get("password")))
                throw new Fail(400, tokenError("invalid_grant", "The user name or password is incorrect."));
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, str(account, "Id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("token_type", "bearer");
            reply.addProperty("expires_in", 1209599);
            reply.addProperty("userName", str(account, "Username"));
            return ok(reply);
        }

        JsonObject tokenError(String error, String description) {
            JsonObject o = object("error", error);
            o.addProperty("error_description", description);
            return o;
        }

        /** The account of the request's Bearer token. */
        JsonObject user(HttpExchange ex) throws Fail {
            String header = ex.getRequestHeaders().getFirst("Authorization");
            String id = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? tokens.get(header.substring(7).trim()) : null;
            if (id == null)
                throw new Fail(401, "Authorization has been denied for this request.");
            return accounts.get(id);
        }

        JsonObject account(String id) throws Fail {
            JsonObject account = id == null ? null : accounts.get(id);
            if (account == null)
                throw new Fail(404, "No user with id '" + id + "'.");
            return account;
        }

        JsonObject byUsername(String username) {
            for (JsonObject a : accounts.values())
                if (username != null && username.equalsIgnoreCase(str(a, "Username")))
                    return a;
            return null;
        }

        Reply register(JsonObject body) throws Fail {
            String username = str(body, "Username"), password = str(body, "Password");
            String phone = str(body, "PhoneNumber"), type = str(body, "Type");
            type = type == null ? CLIENT : type;
            List<String> errors = new ArrayList<>();
            if (username == null || username.trim().isEmpty())
                errors.add("The Username field is required.");
            if (password == null || password.length() < 6)
                errors.add("The Password must be at least 6 characters long.");
            else if (str(body, "ConfirmPassword") != null && !password.equals(str(body, "ConfirmPassword")))
                errors.add("The password and confirmation password do not match.");
            if (!type.equals(CLIENT) && !type.equals(INTERPRETER))
                errors.add("Type must be Client or Interpreter.");
            if (byUsername(username) != null)
                errors.add("Name " + username + " is already taken.");
            for (JsonObject a : accounts.values())
                if (phone != null && phone.equals(str(a, "PhoneNumber")))
                    errors.add("Phone number " + phone + " is already taken.");
            if (!errors.isEmpty()) {
                JsonObject state = new JsonObject();
                state.add("", strings(errors));
                JsonObject invalid = object("Message", "The request is invalid.");
                invalid.add("ModelState", state);
                throw new Fail(400, invalid);
            }
            JsonObject account = new JsonObject();
            account.addProperty("Id", UUID.randomUUID().toString());
            account.addProperty("Username", username);
            account.addProperty("Type", type);
            account.addProperty("Status", ACTIVE);
            account.addProperty("JoiningDate", now());
            copyProfile(body, account);
            accounts.put(str(account, "Id"), account);
            JsonObject result = new JsonObject();
            result.addProperty("Succeeded", true);
            result.add("Errors", new JsonArray());
            return ok(result);
        }

        JsonObject update(JsonObject user, String id, JsonObject body) throws Fail {
            JsonObject account = account(id);
            if (account != user)
                throw new Fail(403, "An account can only change its own data.");
            copyProfile(body, account);
            return account;
        }

        void copyProfile(JsonObject from, JsonObject to) {
            for (String key : PROFILE_KEYS)
                if (str(from, key) != null)
                    to.addProperty(key, str(from, key));
        }

        /** Notices from the administration to an account: today only that it was disabled. */
        JsonArray notifications(JsonObject account) {
            JsonArray notices = new JsonArray();
            if (account.has("Disabled") && account.get("Disabled").getAsBoolean()) {
                JsonObject notice = object("Title", "تعطيل الحساب");
                notice.addProperty("Body", "نأسف، تم تعطيل حسابك من قبل إدارة التطبيق بعد مراجعة نشاطك، "
                        + "ولن تصلك طلبات تفسير جديدة حتى تتم إعادة تفعيله. للاستفسار أو لطلب إعادة التفعيل "
                        + "تواصل معنا من صفحة اتصل بنا.");
                notice.addProperty("Date", str(account, "JoiningDate"));
                notices.add(notice);
            }
            return notices;
        }

        JsonObject statistics() {
            long active = 0, done = 0, interpreters = 0, clients = 0, admins = 0;
            for (JsonObject d : dreams) {
                active += ACTIVE.equals(str(d, "Status")) ? 1 : 0;
                done += DONE.equals(str(d, "Status")) ? 1 : 0;
            }
            for (JsonObject a : accounts.values()) {
                interpreters += INTERPRETER.equals(str(a, "Type")) ? 1 : 0;
                clients += CLIENT.equals(str(a, "Type")) ? 1 : 0;
                admins += "Admin".equals(str(a, "Type")) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("allActiveDreams", active);
            o.addProperty("allDoneDreams", done);
            o.addProperty("AllDreams", dreams.size());
            o.addProperty("allInterpreters", interpreters);
            o.addProperty("allClients", clients);
            o.addProperty("allAdmins", admins);
            o.addProperty("allUsers", accounts.size());
            return o;
        }

        JsonArray interpreters() {
            JsonArray list = new JsonArray();
            for (JsonObject a : accounts.values()) {
                if (!INTERPRETER.equals(str(a, "Type")) || a.has("Disabled"))
                    continue;
                JsonObject o = new JsonObject();
                for (String key : new String[]{"Id", "Name", "Type", "Status", "Sex", "PictureId", "PhoneNumber",
                        "PersonalDescription", "MartialStatus", "JoiningDate", "JobDescription", "FireBaseId", "Country"})
                    if (str(a, key) != null)
                        o.addProperty(key, str(a, key));
                o.addProperty("UserName", str(a, "Username"));
                o.addProperty("Age", number(str(a, "Age")));
                o.addProperty("numbOfDreamsInOneDay", number(str(a, "numbOfDreamsInOneDay")));
                o.addProperty("NumberOfDoneDreams", String.valueOf(count(a, DONE, -1)));
                o.addProperty("NumberOfActiveDreams", String.valueOf(count(a, ACTIVE, -1)));
                list.add(o);
            }
            return list;
        }

        /** Dreams assigned to the interpreter with that status, on one plan or (plan -1) on all. */
        int count(JsonObject interpreter, String status, long plan) {
            int n = 0;
            for (JsonObject d : dreams)
                if (str(interpreter, "Id").equals(str(d, "interpretatorId")) && status.equals(str(d, "Status"))
                        && (plan < 0 || d.get("pathId").getAsLong() == plan))
                    n++;
            return n;
        }

        /**
         * Each plan with the interpreter's queue on it and the wait that follows: the plan's own time
         * plus a day for each day's worth of dreams already waiting (numbOfDreamsInOneDay a day).
         */
        JsonArray plansAndTimes(JsonObject interpreter) throws Fail {
            if (!INTERPRETER.equals(str(interpreter, "Type")))
                throw new Fail(404, "No interpreter with id '" + str(interpreter, "Id") + "'.");
            long perDay = Math.max(1, number(str(interpreter, "numbOfDreamsInOneDay")));
            JsonArray list = new JsonArray();
            for (JsonElement p : plans) {
                JsonObject plan = p.getAsJsonObject();
                int queue = count(interpreter, ACTIVE, plan.get("Id").getAsLong());
                long minutes = plan.get("Hours").getAsLong() * 60 + queue * 24 * 60 / perDay;
                JsonObject o = new JsonObject();
                o.addProperty("NumberOfDreams", queue);
                o.addProperty("WaitingTime", minutes < 120 ? minutes + " minutes"
                        : minutes < 48 * 60 ? minutes / 60 + " hours" : minutes / (24 * 60) + " days");
                o.add("Path", plan.deepCopy());
                list.add(o);
            }
            return list;
        }

        JsonObject plan(String id) throws Fail {
            for (JsonElement p : plans)
                if (p.getAsJsonObject().get("Id").getAsString().equals(id))
                    return p.getAsJsonObject();
            throw new Fail(400, "No plan with id '" + id + "'.");
        }

        /** OData query: $filter of `Field eq 'value'` clauses joined by `and`, $orderby, $top. */
        JsonObject dreams(Map<String, String> query) throws Fail {
            List<String[]> clauses = new ArrayList<>();
            String filter = query.getOrDefault("$filter", "").trim();
            Matcher m = FILTER_CLAUSE.matcher(filter);
            int end = 0;
            while (end < filter.length() && m.find() && m.start() == end) {
                clauses.add(new String[]{m.group(1), m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3)});
                end = m.end();
            }
            if (end < filter.length())
                throw new Fail(400, "The query specified in the URI is not valid: $filter=" + filter);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : dreams) {
                boolean match = true;
                for (String[] c : clauses)
                    match &= c[1].equals(str(d, c[0]));
                if (match)
                    found.add(d);
            }
            String orderBy = query.get("$orderby");
            if (orderBy != null) {
                String[] parts = orderBy.trim().split("\\s+");
                boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
                Comparator<JsonObject> order = Comparator.comparing((JsonObject d) -> str(d, parts[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                // Reversed first so that, within equal keys, the newer dream still comes first.
                if (desc)
                    Collections.reverse(found);
                found.sort(desc ? order.reversed() : order);
            }
            if (query.containsKey("$top"))
                found = found.subList(0, Math.min(found.size(), Integer.parseInt(query.get("$top").trim())));
            JsonArray value = new JsonArray();
            for (JsonObject d : found)
                value.add(d.deepCopy());
            return object("value", value);
        }

        JsonObject addDream(JsonObject user, JsonObject body) throws Fail {
            String description = str(body, "Description");
            if (description == null || description.trim().isEmpty())
                throw new Fail(400, "The Description field is required.");
            return newDream(user, description);
        }

        JsonObject newDream(JsonObject creator, String description) {
            JsonObject d = new JsonObject();
            d.addProperty("id", nextDreamId++);
            d.addProperty("pathId", 0);
            d.addProperty("AttachmentId", 0);
            d.addProperty("numberOfViews", "0");
            d.addProperty("numberOfLikes", "0");
            d.addProperty("UserRating", 0);
            d.addProperty("Status", ACTIVE);
            d.addProperty("Description", description);
            d.addProperty("CreationDate", now());
            d.addProperty("Creator", str(creator, "Id"));
            d.addProperty("CreatorFireBaseId", str(creator, "FireBaseId"));
            d.addProperty("PaidDream", false);
            dreams.add(d);
            return d;
        }

        JsonObject dream(long id) throws Fail {
            for (JsonObject d : dreams)
                if (d.get("id").getAsLong() == id)
                    return d;
            throw new Fail(404, "No dream with id " + id + ".");
        }

        /** PatchData assigns the dream to an interpreter and plan; DreamDesc with an Explanation answers it. */
        JsonObject patchDream(JsonObject user, long id, JsonObject body) throws Fail {
            JsonObject dream = dream(id);
            if (str(body, "Explanation") != null) {
                if (!str(user, "Id").equals(str(dream, "interpretatorId")))
                    throw new Fail(403, "Only the dream's interpreter can answer it.");
                return answer(dream, str(body, "Explanation"));
            }
            if (str(body, "interpretatorId") == null)
                throw new Fail(400, "Nothing to change: give interpretatorId and pathId, or Explanation.");
            if (!str(user, "Id").equals(str(dream, "Creator")))
                throw new Fail(403, "Only the dream's owner can choose its interpreter.");
            JsonObject interpreter = accounts.get(str(body, "interpretatorId"));
            if (interpreter == null || !INTERPRETER.equals(str(interpreter, "Type")))
                throw new Fail(400, "No interpreter with id '" + str(body, "interpretatorId") + "'.");
            return assign(dream, interpreter, plan(str(body, "pathId")));
        }

        JsonObject assign(JsonObject dream, JsonObject interpreter, JsonObject plan) {
            dream.addProperty("interpretatorId", str(interpreter, "Id"));
            dream.addProperty("InterpreterFireBaseId", str(interpreter, "FireBaseId"));
            dream.addProperty("pathId", plan.get("Id").getAsLong());
            dream.addProperty("PaidDream", plan.get("Cost").getAsDouble() > 0);
            return dream;
        }

        JsonObject answer(JsonObject dream, String explanation) {
            dream.addProperty("Explanation", explanation);
            dream.addProperty("ExplanationDate", now());
            dream.addProperty("Status", DONE);
            return dream;
        }

        JsonObject like(String id) throws Fail {
            JsonObject dream = dream(Long.parseLong(id));
            dream.addProperty("numberOfLikes", String.valueOf(Long.parseLong(str(dream, "numberOfLikes")) + 1));
            return dream;
        }

        void changePassword(JsonObject user, JsonObject body) throws Fail {
            String newPassword = str(body, "NewPassword");
            if (!str(user, "Password").equals(str(body, "OldPassword")))
                throw new Fail(400, "Incorrect password.");
            if (newPassword == null || newPassword.length() < 6)
                throw new Fail(400, "The New password must be at least 6 characters long.");
            if (!newPassword.equals(str(body, "ConfirmPassword")))
                throw new Fail(400, "The new password and confirmation password do not match.");
            user.addProperty("Password", newPassword);
        }

        JsonObject contact(JsonObject body) throws Fail {
            if (str(body, "Message") == null || str(body, "Message").trim().isEmpty())
                throw new Fail(400, "The Message field is required.");
            JsonObject message = body.deepCopy();
            message.addProperty("MessageId", String.valueOf(nextMessageId++));
            message.addProperty("Date", now());
            messages.add(message);
            return message;
        }

        JsonObject upload(JsonObject user, HttpExchange ex, byte[] body) throws Fail {
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0)
                throw new Fail(415, "Expected a multipart/form-data body.");
            String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String[] type = new String[1];
            byte[] picture = Multipart.firstFile(body, boundary, type);
            if (picture == null || picture.length == 0)
                throw new Fail(400, "No picture was sent.");
            long id = nextPictureId++;
            pictures.put(id, picture);
            pictureTypes.put(id, type[0] != null ? type[0] : "application/octet-stream");
            JsonObject o = new JsonObject();
            o.addProperty("Id", id);
            o.addProperty("Link", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/Core/Download?id=" + id);
            return o;
        }

        Reply download(String id) throws Fail {
            byte[] picture = id == null ? null : pictures.get(Long.parseLong(id));
            if (picture == null)
                throw new Fail(404, "No picture with id '" + id + "'.");
            Reply reply = new Reply(200, null);
            reply.bytes = picture;
            reply.type = pictureTypes.get(Long.parseLong(id));
            return reply;
        }
    }

    /** The account as the app reads it: every field but the password. */
    private static JsonObject view(JsonObject account) {
        JsonObject o = account.deepCopy();
        o.remove("Password");
        o.remove("Disabled");
        o.addProperty("HasRegistered", true);
        return o;
    }

    static Reply ok(JsonElement json) {
        return new Reply(200, json);
    }

    static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement)
            o.add(key, (JsonElement) value);
        else
            o.addProperty(key, String.valueOf(value));
        return o;
    }

    static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    /** A field as text, or null when it is missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Reads a multipart/form-data body. */
    private static final class Multipart {
        /** The bytes of the first part that carries a file name; its Content-Type goes in type[0]. */
        static byte[] firstFile(byte[] body, String boundary, String[] type) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int headersStart = at + delimiter.length + 2;
                int contentStart = indexOf(body, headerEnd, headersStart);
                if (contentStart < 0)
                    return null;
                String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
                contentStart += headerEnd.length;
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), contentStart);
                if (next < 0)
                    return null;
                if (headers.toLowerCase().contains("filename=")) {
                    for (String line : headers.split("\r\n"))
                        if (line.toLowerCase().startsWith("content-type:"))
                            type[0] = line.substring(13).trim();
                    byte[] content = new byte[next - contentStart];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    return content;
                }
                at = next + 2;
            }
            return null;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++)
                    if (hay[i + j] != needle[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }
}
