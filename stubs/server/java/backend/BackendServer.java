// Stand-in for the app's real backend (which can't be had): an in-memory HTTP server seeded from seed.json.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE = 10;
    private static final String[] REFS = {"standard", "stream", "board", "medium", "subject"};
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path uploads;
    private final JsonObject db;
    private int fileSeq;

    private static final class Req {
        JsonObject w = new JsonObject();
        final Map<String, String> form = new HashMap<>(), fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String host;
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private record Raw(int code, String type, byte[] body) { }

    private BackendServer(int port, Path seed) throws IOException {
        db = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        uploads = Files.createTempDirectory("backend-uploads");
        Path logo = seed.toAbsolutePath().getParent().resolve("logo.png"); // the seeded institute's logo
        if (Files.isRegularFile(logo)) Files.copy(logo, uploads.resolve("logo.png"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port, Path seedJson) throws IOException {
        return new BackendServer(port, seedJson);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> f = Files.walk(uploads)) {
            f.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        } catch (IOException ignored) {
            // only the temp folder is left behind
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Backend stand-in listening on http://localhost:" + s.port() + "/");
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = parse(ex);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) { out = route(path, r); }
        } catch (Fail f) {
            out = new Raw(f.code, null, GSON.toJson(msg(f.getMessage())).getBytes(UTF_8));
        } catch (RuntimeException e) {
            out = new Raw(400, null, GSON.toJson(msg("Invalid request: " + e.getMessage())).getBytes(UTF_8));
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, null, GSON.toJson((JsonElement) out).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type() == null ? "application/json; charset=utf-8" : raw.type());
        ex.sendResponseHeaders(raw.code(), raw.body().length == 0 ? -1 : raw.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(raw.body()); }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host"), ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.host = host != null ? host : "localhost:" + port();
        ct = ct == null ? "" : ct;
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(r, body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (ct.toLowerCase(Locale.ROOT).contains("urlencoded")) {
            for (String kv : new String(body, UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.form.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        } else if (body.length > 0) {
            r.w = obj(new String(body, UTF_8));
        }
        if (r.form.containsKey("webdata")) r.w = obj(r.form.get("webdata"));
        return r;
    }

    private static void multipart(Req r, byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(UTF_8);
        for (int i = indexOf(b, delim, 0); i >= 0; ) {
            int start = i + delim.length, headEnd = indexOf(b, "\r\n\r\n".getBytes(UTF_8), start);
            if (start + 1 >= b.length || b[start] == '-' || headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (n.find() && f.find()) {
                r.files.put(n.group(1), data);
                r.fileNames.put(n.group(1), f.group(1));
            } else if (n.find(0)) {
                r.form.put(n.group(1), new String(data, UTF_8));
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing

    private Object route(String p, Req r) throws IOException {
        JsonObject w = r.w;
        if (p.startsWith("uploads/")) return upload(p.substring(8));
        if (p.startsWith("material/") || p.startsWith("materialVideo/")) return material(p, r);
        switch (p) {
            case "onlineExam": return onlineExam(r.form);
            case "auth/login": return login(w);
            case "auth/logout":
                user(w, "user_id").addProperty("device_token", "");
                return ok("Logout successfully", null);
            case "auth/dashboard": return ok("Success", dashboard(user(w, "userid"), r.host));
            case "auth/getNotification": {
                String iid = inst(w);
                return list(newest(rows("notifications").filter(n -> is(n, "institute_id", iid) && is(n, "for_type", "institute"))), w, "title", JsonObject::deepCopy);
            }
            case "auth/getStudentNotification": {
                String uid = s(user(w, "user_id"), "user_id");
                return list(newest(rows("notifications").filter(n -> is(n, "user_id", uid) && is(n, "for_type", "student"))), w, "title", JsonObject::deepCopy);
            }
            case "auth/snapShare": {
                JsonObject u = user(w, "user_id");
                String iid = s(u, "institute_id"), url = saveField(s(w, "file"), r.host, "Please select photo");
                JsonObject sn = insert("snaps", "snap_id", "user_id", s(u, "user_id"), "institute_id", iid, "message", s(w, "message").trim(), "file", url, "created_date", now());
                students(iid, "").filter(x -> x != u).forEach(x -> notify(iid, "student", s(x, "user_id"), "Snap Share", s(sn, "message"), url));
                return ok("Snap shared successfully", sn);
            }
            case "auth/referToFreind": {
                JsonObject u = user(w, "user_id");
                String[] v = need(w, "Please enter friend's name and phone", "name", "phone");
                JsonObject f = insert("referrals", "refer_id", "user_id", s(u, "user_id"), "institute_id", s(u, "institute_id"),
                        "name", v[0], "phone", v[1], "email", s(w, "email").trim(), "created_date", now());
                addInquiry(s(u, "institute_id"), w, "Referred by " + s(u, "name"));
                return ok("Thank you for referring your friend", f);
            }
            case "student/getStudent": return list(students(inst(w), s(w, "batch_id")), w, "student_name", this::studentOut);
            case "student/addStudent": return saveStudent(true, r);
            case "student/updateStudent": return saveStudent(false, r);
            case "student/deleteStudent": {
                JsonObject u = student(w, inst(w));
                remove("users", x -> x == u);
                remove("results", x -> is(x, "user_id", s(u, "user_id")));
                return ok("Student deleted successfully", null);
            }
            case "student/applyLeave": return leave(w);
            case "student/bulkSMSTemplates": return ok("Success", tab("sms_templates"));
            case "student/reasonTemplates": return ok("Success", tab("leave_reasons"));
            case "student/sendBulkSMSNew": return bulk(w);
            case "batch/getStandard": case "batch/getStream": case "batch/getBoard": case "batch/getMedium": case "batch/getSubject": {
                String k = p.substring(9).toLowerCase(Locale.ROOT);
                return list(rows(k + "s").filter(x -> matches(x, w)), w, k + "_name", JsonObject::deepCopy);
            }
            case "batch/getBatch": {
                String iid = inst(w);
                return list(rows("batches").filter(b -> is(b, "institute_id", iid) && matches(b, w)), w, "batch_name", this::batchOut);
            }
            case "batch/getBatchStudent": {
                JsonObject b = batch(s(w, "batch_id"), inst(w));
                return list(students(s(b, "institute_id"), s(b, "batch_id")), w, "student_name", this::studentOut);
            }
            case "batch/addBatchAttandance": return attendance(w);
            case "batch/getAttandanceVirtualReport": return okList(attendanceOf(user(w, "user_id")).stream());
            case "exam/getExam": return list(exams(inst(w), "").stream(), w, "exam_name", this::examOut);
            case "exam/addExam": return saveExam(true, w);
            case "exam/updateExam": return saveExam(false, w);
            case "exam/deleteExam": {
                JsonObject e = exam(w, inst(w));
                remove("exams", x -> x == e);
                remove("results", x -> is(x, "exam_id", s(e, "exam_id")));
                return ok("Exam deleted successfully", null);
            }
            case "exam/getExamStudent": {
                JsonObject e = exam(w, inst(w));
                return list(students(s(e, "institute_id"), s(e, "batch_id")), w, "student_name", u ->
                        put(studentOut(u), "mark", s(result(s(e, "exam_id"), s(u, "user_id")), "mark"), "total_mark", s(e, "total_mark")));
            }
            case "exam/addExamResult": return results(w);
            case "exam/getExamVirtualReport": {
                JsonObject u = user(w, "user_id");
                return okList(exams(s(u, "institute_id"), "").stream().filter(e -> result(s(e, "exam_id"), s(u, "user_id")) != null)
                        .map(e -> put(examOut(e), "mark", s(result(s(e, "exam_id"), s(u, "user_id")), "mark"))));
            }
            case "gallery/getGallery": {
                String iid = inst(w);
                return list(newest(rows("gallery").filter(g -> is(g, "institute_id", iid))), w, "name", JsonObject::deepCopy);
            }
            case "gallery/addGallery": {
                String iid = inst(w), url = saveField(s(w, "file"), r.host, "Please select image");
                return ok("Image uploaded successfully", insert("gallery", "gallery_id", "institute_id", iid,
                        "name", url.substring(url.lastIndexOf('/') + 1), "file", url, "created_date", now()));
            }
            case "gallery/deleteGallery": {
                String iid = inst(w);
                JsonObject g = find("gallery", "gallery_id", s(w, "gallery_id"));
                if (g == null || !is(g, "institute_id", iid)) throw new Fail(404, "Image not found");
                remove("gallery", x -> x == g);
                Files.deleteIfExists(uploads.resolve(s(g, "name")));
                return ok("Image deleted successfully", null);
            }
            case "inquiry/addInquiry": return ok("Inquiry added successfully", inquiryOut(addInquiry(inst(w), w, s(w, "note"))));
            case "inquiry/getInquiry": {
                String iid = inst(w);
                return list(newest(rows("inquiries").filter(q -> is(q, "institute_id", iid))), w, "name", this::inquiryOut);
            }
            case "inquiry/deleteInquiry": {
                JsonObject q = inquiry(w);
                remove("inquiries", x -> x == q);
                remove("inquiry_comments", x -> is(x, "inquiry_id", s(q, "inquiry_id")));
                return ok("Inquiry deleted successfully", null);
            }
            case "inquiry/getInquiryComment": {
                String qid = s(inquiry(w), "inquiry_id");
                return list(newest(rows("inquiry_comments").filter(c -> is(c, "inquiry_id", qid))), w, "comment", JsonObject::deepCopy);
            }
            case "inquiry/addInquiryComment": {
                String qid = s(inquiry(w), "inquiry_id"), text = need(w, "Please enter comment", "comment")[0];
                return ok("Comment added successfully", insert("inquiry_comments", "comment_id", "inquiry_id", qid, "comment", text, "created_date", now()));
            }
            case "inquiry/sendInquirySMS": {
                JsonObject q = inquiry(w);
                String text = s(w, "message").trim();
                if (text.isEmpty()) text = "Thank you for your inquiry at " + s(institute(s(q, "institute_id")), "institute_name") + ".";
                JsonArray to = new JsonArray();
                to.add(s(q, "phone"));
                return ok("SMS sent successfully", send(s(q, "institute_id"), "1", text, to, s(q, "inquiry_id")));
            }
            case "fieldOrders/getOrders": {
                String iid = orgInstitute(w);
                return list(newest(rows("orders").filter(o -> is(o, "institute_id", iid))), w, "description", JsonObject::deepCopy);
            }
            case "institute/getInstitutePayment": {
                String iid = orgInstitute(w);
                JsonObject pay = find("payments", "institute_id", iid);
                if (pay == null) throw new Fail(404, "Payment information not found");
                return ok("Payment is pending", put(pay.deepCopy(), "institute_name", s(institute(iid), "institute_name"), "status", "unpaid"));
            }
            case "inbox/home": {
                String uid = s(user(w, "user_id"), "user_id");
                return list(rows("threads").filter(t -> ids(t.get("members")).contains(uid))
                        .sorted(Comparator.comparing(this::lastActivity).thenComparingInt(this::lastMessageId).reversed()), w, "thread_name", t -> threadOut(t, uid));
            }
            case "inbox/addThread": return addThread(w);
            case "inbox/sendMessage": {
                JsonObject u = user(w, "user_id"), t = thread(s(w, "thread_id"), u);
                String text = need(w, "Please enter message", "message")[0];
                JsonObject m = insert("messages", "message_id", "thread_id", s(t, "thread_id"), "user_id", s(u, "user_id"),
                        "message_text", text, "created_date", now(), "reads", put(new JsonObject(), s(u, "user_id"), now()));
                return ok("Message sent", msgOut(m));
            }
            case "inbox/thread_detail": {
                JsonObject u = user(w, "user_id"), t = thread(s(w, "thread_id"), u);
                String uid = s(u, "user_id");
                List<JsonObject> ms = messages(s(t, "thread_id"));
                for (JsonObject m : ms) {
                    if (!m.getAsJsonObject("reads").has(uid)) m.getAsJsonObject("reads").addProperty(uid, now());
                }
                return put(ok("Success", arr(newest(ms.stream()).map(this::msgOut))), "thread_data", threadData(t, uid));
            }
            case "inbox/msg_read_list": {
                JsonObject u = user(w, "user_id"), m = find("messages", "message_id", s(w, "message_id"));
                if (m == null) throw new Fail(404, "Message not found");
                thread(s(m, "thread_id"), u);
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("reads").entrySet()) {
                    JsonObject reader = find("users", "user_id", e.getKey());
                    if (!e.getKey().equals(s(m, "user_id"))) a.add(put(new JsonObject(), "user_id", e.getKey(), "name", s(reader, "name"),
                            "user_photo", s(reader, "user_photo"), "read_time", e.getValue().getAsString()));
                }
                return ok(a.isEmpty() ? "Not read yet" : "Success", a);
            }
            default: throw new Fail(404, "Unknown path: " + p);
        }
    }

    // ---- auth, dashboard

    private JsonObject login(JsonObject w) {
        String email = s(w, "email").trim(), pass = s(w, "password");
        if (email.isEmpty() || pass.isEmpty()) throw new Fail(400, "Please enter email and password");
        JsonObject u = rows("users").filter(x -> s(x, "email").equalsIgnoreCase(email)).findFirst().orElse(null);
        if (u == null || !s(u, "password").equals(pass)) throw new Fail(401, "Invalid email or password");
        put(u, "last_login", now(), "device_token", s(w, "device_token"));
        JsonObject ud = put(new JsonObject(), "institute_id", s(u, "institute_id"), "name", s(u, "name"), "email", s(u, "email"));
        return ok("Login successfully", put(new JsonObject(), "userid", Integer.parseInt(s(u, "user_id")), "user_type", s(u, "user_type"), "userdata", ud));
    }

    private JsonObject dashboard(JsonObject u, String host) {
        String iid = s(u, "institute_id"), uid = s(u, "user_id");
        boolean st = isStudent(u);
        String bid = st ? s(u, "batch_id") : "";
        JsonObject ins = institute(iid), admin = new JsonObject(), chart = new JsonObject();
        List<JsonObject> exams = exams(iid, bid), mats = visible(iid, u, "material").collect(toList());
        List<JsonObject> batches = rows("batches").filter(b -> is(b, "institute_id", iid) && (!st || is(b, "batch_id", bid))).collect(toList());
        JsonObject d = put(new JsonObject(), "institute_name", s(ins, "institute_name"), "student_name", st ? s(u, "name") : "",
                "batch_name", st ? s(find("batches", "batch_id", bid), "batch_name") : "", "last_login", s(u, "last_login"),
                "logo", s(ins, "logo").isEmpty() ? "" : "http://" + host + "/uploads/" + s(ins, "logo"), "student_photo", st ? s(u, "user_photo") : "", "facebook", s(ins, "facebook"),
                "website", s(ins, "website"), "twitter", s(ins, "twitter"), "no_of_student", "" + students(iid, bid).count(),
                "no_of_exam", "" + exams.size(), "no_of_batch", "" + batches.size(), "no_of_material", "" + mats.size());
        String[][] used = {{"used_sms", "1"}, {"used_audio", "2"}, {"notification_used", "3"}, {"used_email", "4"}};
        for (String[] k : used) {
            d.addProperty(k[0], "" + rows("sends").filter(x -> is(x, "institute_id", iid) && is(x, "sendtype", k[1])).mapToInt(x -> x.get("count").getAsInt()).sum());
        }
        for (String k : new String[]{"audio", "sms", "push", "email", "general"}) admin.addProperty(k, s(ins.getAsJsonObject("admin_message"), k));
        put(d, "admin_message", admin, "exam", arr(exams.stream().map(this::examOut)), "batch", arr(batches.stream().map(this::batchOut)),
                "material", arr(newest(mats.stream()).map(this::materialOut)), "gallery", arr(newest(rows("gallery").filter(g -> is(g, "institute_id", iid)))));
        JsonArray examChart = new JsonArray();
        for (JsonObject e : newest(exams.stream()).collect(toList())) {
            List<JsonObject> res = rows("results").filter(x -> is(x, "exam_id", s(e, "exam_id")) && (!st || is(x, "user_id", uid))).collect(toList());
            if (st && res.isEmpty()) continue;
            examChart.add(put(new JsonObject(), "exam_name", s(e, "exam_name"), "subject_name", s(examOut(e), "subject_name"), "total_mark", s(e, "total_mark"),
                    "mark", "" + Math.round(res.stream().mapToDouble(x -> Double.parseDouble(s(x, "mark"))).average().orElse(0))));
        }
        long present = 0, total = 0;
        if (st) {
            for (JsonObject a : attendanceOf(u)) { total++; if (is(a, "status", "present")) present++; }
        } else {
            for (JsonObject a : rows("attendance").filter(a -> is(a, "institute_id", iid)).collect(toList())) {
                present += ids(a.get("present")).size();
                total += ids(a.get("present")).size() + ids(a.get("absent")).size();
            }
        }
        double pct = total == 0 ? 0 : Math.round(present * 10000.0 / total) / 100.0;
        put(chart, "exam_chart", examChart, "attandance", total == 0 ? JsonNull.INSTANCE
                : put(new JsonObject(), "used_percentage", pct, "remaining_percentage", Math.round((100 - pct) * 100) / 100.0));
        JsonObject online = null;
        if (st && !s(ins, "online_exam").isEmpty()) {
            JsonArray post = new JsonArray();
            post.add(put(new JsonObject(), "email", s(u, "email"), "password", s(u, "password")));
            online = put(new JsonObject(), "link", "http://" + host + "/" + s(ins, "online_exam"), "post", post);
        }
        return put(d, "chart", chart, "online_exam", online == null ? JsonNull.INSTANCE : online);
    }

    /** The page behind the dashboard's online_exam link: WebActivity posts the student's email and pass to it. */
    private Raw onlineExam(Map<String, String> f) {
        JsonObject u = rows("users").filter(x -> isStudent(x) && s(x, "email").equalsIgnoreCase(f.getOrDefault("email", ""))
                && s(x, "password").equals(f.get("pass"))).findFirst().orElse(null);
        StringBuilder html = new StringBuilder("<html><body>");
        if (u == null) {
            html.append("<h3>Login failed</h3>");
        } else {
            html.append("<h3>Online exam</h3><p>Welcome, ").append(esc(s(u, "name"))).append("</p><ul>");
            for (JsonObject e : exams(s(u, "institute_id"), s(u, "batch_id")))
                html.append("<li>").append(esc(s(e, "exam_name") + " - " + s(e, "exam_date"))).append("</li>");
            html.append("</ul>");
        }
        return new Raw(u == null ? 401 : 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(UTF_8));
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- students, leave, bulk sends, inquiries

    private JsonObject saveStudent(boolean add, Req r) throws IOException {
        JsonObject w = r.w;
        String iid = inst(w);
        final JsonObject u = add ? new JsonObject() : student(w, iid);
        String[] v = need(w, "Please enter name and email", "student_name", "email");
        String pass = s(w, "password"), bid = s(w, "batch_id");
        if (add && pass.isEmpty()) throw new Fail(400, "Please enter password");
        if (!v[1].matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email");
        if (rows("users").anyMatch(x -> x != u && s(x, "email").equalsIgnoreCase(v[1]))) throw new Fail(400, "Email already exists");
        if (!bid.isEmpty()) batch(bid, iid);
        if (add) tab("users").add(put(u, "user_id", nextId("users", "user_id"), "user_type", "student", "institute_id", iid, "user_photo", ""));
        put(u, "name", v[0], "email", v[1]);
        if (!pass.isEmpty()) u.addProperty("password", pass);
        for (String k : new String[]{"student_ph_no", "father_ph_no", "mother_ph_no", "batch_id"}) u.addProperty(k, s(w, k).trim());
        byte[] img = r.files.get("profile_image");
        if (img != null && img.length > 0) u.addProperty("user_photo", save(img, r.fileNames.get("profile_image"), r.host));
        return ok(add ? "Student added successfully" : "Student updated successfully", studentOut(u));
    }

    private JsonObject leave(JsonObject w) {
        JsonObject u = user(w, "user_id");
        if (!isStudent(u)) throw new Fail(400, "Only students can apply for leave");
        String[] v = need(w, "Please fill all fields", "from_date", "to_date", "reason");
        if (dkey(v[1]).compareTo(dkey(v[0])) < 0) throw new Fail(400, "To date is before from date");
        JsonObject reason = find("leave_reasons", "reason_id", v[2]);
        JsonObject l = insert("leaves", "leave_id", "user_id", s(u, "user_id"), "institute_id", s(u, "institute_id"), "from_date", v[0],
                "to_date", v[1], "reason", reason != null ? s(reason, "reason") : v[2], "created_date", now());
        notify(s(u, "institute_id"), "institute", "", "Leave application", s(u, "name") + " (" + s(find("batches", "batch_id", s(u, "batch_id")), "batch_name")
                + "): " + v[0] + " to " + v[1] + " - " + s(l, "reason"), "");
        return ok("Leave applied successfully", l);
    }

    private JsonObject bulk(JsonObject w) {
        String iid = inst(w), type = s(w, "sendtype"), text = s(w, "smstemplate").trim();
        if (!List.of("1", "2", "3", "4").contains(type)) throw new Fail(400, "Invalid send type");
        JsonObject tpl = find("sms_templates", "template_id", text);
        if (tpl != null) text = s(tpl, "message");
        if (text.isEmpty()) text = s(w, "message").trim();
        if (text.isEmpty()) throw new Fail(400, "Please enter message");
        List<JsonObject> to = students(iid, "").filter(u -> {
            JsonObject b = find("batches", "batch_id", s(u, "batch_id"));
            for (String k : new String[]{"batch", "standard", "stream", "board", "medium", "subject"}) {
                Set<String> want = ids(w.get(k));
                want.remove("0");
                if (!want.isEmpty() && !want.contains(s(b, k + "_id"))) return false;
            }
            return true;
        }).collect(toList());
        if (to.isEmpty()) throw new Fail(400, "No students found for the selected filters");
        JsonArray ids = new JsonArray();
        to.forEach(u -> ids.add(s(u, "user_id")));
        JsonObject row = put(send(iid, type, text, ids, ""), "status", s(w, "status"));
        if (type.equals("3")) to.forEach(u -> notify(iid, "student", s(u, "user_id"), s(institute(iid), "institute_name"), s(row, "message"), ""));
        return ok("Sent to " + to.size() + " students", row);
    }

    /** A bulk or inquiry send; `count` feeds the dashboard's used_* figures by sendtype. */
    private JsonObject send(String iid, String type, String text, JsonArray to, String inquiryId) {
        return insert("sends", "send_id", "institute_id", iid, "sendtype", type, "message", text, "recipients", to,
                "count", to.size(), "inquiry_id", inquiryId, "created_date", now());
    }

    private void notify(String iid, String forType, String uid, String title, String message, String image) {
        insert("notifications", "notification_id", "institute_id", iid, "for_type", forType, "user_id", uid, "title", title,
                "message", message, "image", image, "created_date", now());
    }

    private JsonObject addInquiry(String iid, JsonObject w, String note) {
        String[] v = need(w, "Please enter name and phone", "name", "phone");
        return insert("inquiries", "inquiry_id", "institute_id", iid, "name", v[0], "phone", v[1], "email", s(w, "email").trim(),
                "standard", s(w, "standard").trim(), "note", note.trim(), "created_date", now());
    }

    private JsonObject inquiryOut(JsonObject q) {
        return put(q.deepCopy(), "no_of_comment", "" + rows("inquiry_comments").filter(c -> is(c, "inquiry_id", s(q, "inquiry_id"))).count());
    }

    private JsonObject inquiry(JsonObject w) {
        JsonObject q = find("inquiries", "inquiry_id", s(w, "inquiry_id"));
        String iid = s(w, "institute_id");
        if (q == null || !(iid.isEmpty() || is(q, "institute_id", iid))) throw new Fail(404, "Inquiry not found");
        return q;
    }

    // ---- batches, attendance, exams, results

    private JsonObject attendance(JsonObject w) {
        String iid = inst(w), bid = s(batch(s(w, "batch_id"), iid), "batch_id"), date = need(w, "Please select date", "date")[0];
        List<String> all = students(iid, bid).map(u -> s(u, "user_id")).collect(toList());
        if (all.isEmpty()) throw new Fail(400, "No students in this batch");
        Set<String> present = ids(w.get("present"));
        JsonArray p = new JsonArray(), a = new JsonArray();
        all.forEach(id -> (present.contains(id) ? p : a).add(id));
        remove("attendance", x -> is(x, "batch_id", bid) && is(x, "date", date));
        return ok("Attendance saved successfully", insert("attendance", "attendance_id", "institute_id", iid, "batch_id", bid, "date", date, "present", p, "absent", a));
    }

    /** One row per attendance day of the student, newest first: {date, batch_name, status present|absent}. */
    private List<JsonObject> attendanceOf(JsonObject u) {
        String uid = s(u, "user_id");
        return rows("attendance").filter(a -> is(a, "institute_id", s(u, "institute_id")))
                .sorted(Comparator.comparing((JsonObject a) -> dkey(s(a, "date"))).reversed()).flatMap(a -> {
                    boolean here = ids(a.get("present")).contains(uid);
                    if (!here && !ids(a.get("absent")).contains(uid)) return Stream.empty();
                    return Stream.of(put(new JsonObject(), "date", s(a, "date"), "batch_name", s(find("batches", "batch_id", s(a, "batch_id")), "batch_name"),
                            "status", here ? "present" : "absent"));
                }).collect(toList());
    }

    private JsonObject saveExam(boolean add, JsonObject w) {
        String iid = inst(w);
        JsonObject e = add ? new JsonObject() : exam(w, iid);
        String[] v = need(w, "Please fill all fields", "exam_name", "exam_date", "total_mark", "batch_id");
        int total;
        try { total = Integer.parseInt(v[2]); } catch (NumberFormatException x) { total = 0; }
        if (total <= 0) throw new Fail(400, "Total mark must be a positive whole number");
        batch(v[3], iid);
        if (add) tab("exams").add(put(e, "exam_id", nextId("exams", "exam_id"), "institute_id", iid));
        put(e, "exam_name", v[0], "exam_date", v[1], "total_mark", "" + total, "batch_id", v[3]);
        return ok(add ? "Exam added successfully" : "Exam updated successfully", examOut(e));
    }

    private JsonObject results(JsonObject w) {
        JsonObject e = exam(w, inst(w));
        double total = Double.parseDouble(s(e, "total_mark"));
        JsonElement re = w.get("result");
        JsonArray res = re == null || re.isJsonNull() ? new JsonArray() : re.isJsonArray() ? re.getAsJsonArray() : JsonParser.parseString(re.getAsString()).getAsJsonArray();
        Map<String, String> marks = new LinkedHashMap<>();
        for (JsonElement el : res) {
            JsonObject o = el.getAsJsonObject(), u = find("users", "user_id", s(o, "user_id"));
            String mark = s(o, "mark").trim();
            if (u == null || !is(u, "batch_id", s(e, "batch_id"))) throw new Fail(400, "Student " + s(o, "user_id") + " is not in this exam's batch");
            if (mark.isEmpty()) continue;
            double m;
            try { m = Double.parseDouble(mark); } catch (NumberFormatException x) { m = -1; }
            if (m < 0) throw new Fail(400, "Invalid mark for " + s(u, "name"));
            if (m > total) throw new Fail(400, "Mark of " + s(u, "name") + " is more than total mark " + s(e, "total_mark"));
            marks.put(s(u, "user_id"), mark);
        }
        if (marks.isEmpty()) throw new Fail(400, "Please enter marks");
        remove("results", x -> is(x, "exam_id", s(e, "exam_id")) && marks.containsKey(s(x, "user_id")));
        JsonArray out = new JsonArray();
        marks.forEach((uid, mark) -> out.add(insert("results", "result_id", "exam_id", s(e, "exam_id"), "user_id", uid, "mark", mark)));
        return ok("Result saved successfully", out);
    }

    private JsonObject result(String examId, String uid) {
        return rows("results").filter(x -> is(x, "exam_id", examId) && is(x, "user_id", uid)).findFirst().orElse(null);
    }

    /** Exams of an institute (optionally one batch), newest first. */
    private List<JsonObject> exams(String iid, String bid) {
        return rows("exams").filter(e -> is(e, "institute_id", iid) && (bid.isEmpty() || is(e, "batch_id", bid)))
                .sorted(Comparator.comparing((JsonObject e) -> dkey(s(e, "exam_date"))).thenComparing(e -> Integer.parseInt(s(e, "exam_id"))).reversed())
                .collect(toList());
    }

    private JsonObject exam(JsonObject w, String iid) {
        JsonObject e = find("exams", "exam_id", s(w, "exam_id"));
        if (e == null || !is(e, "institute_id", iid)) throw new Fail(404, "Exam not found");
        return e;
    }

    private JsonObject batch(String id, String iid) {
        JsonObject b = find("batches", "batch_id", id);
        if (b == null || !is(b, "institute_id", iid)) throw new Fail(404, "Batch not found");
        return b;
    }

    /** Reference-data filter: a request id narrows rows only when both sides name a real id (not empty/"0"). */
    private static boolean matches(JsonObject row, JsonObject w) {
        for (String k : REFS) {
            String want = s(w, k + "_id"), have = s(row, k + "_id");
            if (!want.isEmpty() && !want.equals("0") && !have.isEmpty() && !have.equals("0") && !want.equals(have)) return false;
        }
        return true;
    }

    // ---- materials and videos (one table, kind "material" or "video")

    private JsonObject material(String p, Req r) throws IOException {
        JsonObject w = r.w;
        String kind = p.startsWith("materialVideo/") ? "video" : "material", op = p.substring(p.indexOf('/') + 1);
        String what = kind.equals("video") ? "Video" : "Material";
        switch (op) {
            case "getMaterial":
                return list(newest(visible(inst(w), find("users", "user_id", s(w, "user_id")), kind)), w, "material_name", this::materialOut);
            case "addMaterialCount": {
                JsonObject m = mat(w, kind);
                return ok("Download counted", materialOut(put(m, "no_of_downloads", "" + (Integer.parseInt(s(m, "no_of_downloads")) + 1))));
            }
            case "deleteMaterial": {
                JsonObject m = mat(w, kind);
                remove("materials", x -> x == m);
                return ok(what + " deleted successfully", null);
            }
            case "addMaterialFormData": case "updateMaterialFormData": {
                boolean add = op.startsWith("add");
                String iid = inst(w), name = need(w, "Please enter material name", "material_name")[0];
                String sub = s(w, "subject_id"), link = s(w, "youtube_link").trim();
                JsonObject m = add ? new JsonObject() : mat(w, kind);
                if (!sub.isEmpty() && find("subjects", "subject_id", sub) == null) throw new Fail(400, "Subject not found");
                JsonArray bids = new JsonArray();
                for (String b : ids(w.get("batch_id"))) bids.add(s(batch(b, iid), "batch_id"));
                byte[] f = r.files.get("fileData");
                if (f != null && f.length == 0) f = null;
                if (add && f == null && (kind.equals("material") || link.isEmpty()))
                    throw new Fail(400, kind.equals("video") ? "Please select video file or put youtube link" : "Please select file");
                if (add) tab("materials").add(put(m, "material_id", nextId("materials", "material_id"), "institute_id", iid, "kind", kind,
                        "file", "", "no_of_downloads", "0", "created_date", now()));
                put(m, "material_name", name, "subject_id", sub, "batch_id", bids, "youtube_link", link, "video_description", s(w, "video_description").trim());
                if (f != null) m.addProperty("file", save(f, r.fileNames.get("fileData"), r.host));
                return ok(what + (add ? " added successfully" : " updated successfully"), materialOut(m));
            }
            default: throw new Fail(404, "Unknown path: " + p);
        }
    }

    /** Materials or videos of an institute; a student sees those for its batch or for no batch. */
    private Stream<JsonObject> visible(String iid, JsonObject u, String kind) {
        return rows("materials").filter(m -> is(m, "institute_id", iid) && is(m, "kind", kind)
                && (u == null || !isStudent(u) || ids(m.get("batch_id")).isEmpty() || ids(m.get("batch_id")).contains(s(u, "batch_id"))));
    }

    private JsonObject mat(JsonObject w, String kind) {
        String iid = inst(w);
        JsonObject m = find("materials", "material_id", s(w, "material_id"));
        if (m == null || !is(m, "institute_id", iid) || !is(m, "kind", kind)) throw new Fail(404, "Material not found");
        return m;
    }

    // ---- chat (thread_type "1" one-to-one, "2" group)

    private JsonObject addThread(JsonObject w) {
        JsonObject u = user(w, "user_id");
        String uid = s(u, "user_id"), iid = s(u, "institute_id");
        Set<String> others = ids(w.get("other_user_ids"));
        others.remove(uid);
        if (others.isEmpty()) throw new Fail(400, "Please select students");
        for (String o : others) {
            if (!is(find("users", "user_id", o), "institute_id", iid)) throw new Fail(404, "User " + o + " not found");
        }
        JsonObject t = others.size() != 1 ? null : rows("threads").filter(x -> is(x, "thread_type", "1")
                && ids(x.get("members")).containsAll(others) && ids(x.get("members")).contains(uid)).findFirst().orElse(null);
        boolean old = t != null;
        if (!old) {
            if (others.size() > 1 && s(w, "thread_name").trim().isEmpty()) throw new Fail(400, "Please enter group name");
            JsonArray members = new JsonArray();
            members.add(uid);
            others.forEach(members::add);
            t = insert("threads", "thread_id", "institute_id", iid, "thread_type", others.size() == 1 ? "1" : "2",
                    "thread_name", s(w, "thread_name").trim(), "members", members, "created_by", uid, "created_date", now());
        }
        return ok(old ? "Thread already exists" : "Thread created",
                put(new JsonObject(), "thread_id", s(t, "thread_id"), "thread_type", s(t, "thread_type"), "thread_name", s(t, "thread_name")));
    }

    private JsonObject thread(String id, JsonObject u) {
        JsonObject t = find("threads", "thread_id", id);
        if (t == null || !ids(t.get("members")).contains(s(u, "user_id"))) throw new Fail(404, "Thread not found");
        return t;
    }

    private List<JsonObject> messages(String tid) {
        return rows("messages").filter(m -> is(m, "thread_id", tid)).collect(toList());
    }

    private JsonObject other(JsonObject t, String uid) {
        if (!is(t, "thread_type", "1")) return null;
        return find("users", "user_id", ids(t.get("members")).stream().filter(x -> !x.equals(uid)).findFirst().orElse(""));
    }

    /** Latest time another member read something in the thread ("yyyy-MM-dd HH:mm:ss"), or "". */
    private String lastSeen(JsonObject t, String uid) {
        return messages(s(t, "thread_id")).stream().flatMap(m -> m.getAsJsonObject("reads").entrySet().stream())
                .filter(e -> !e.getKey().equals(uid)).map(e -> e.getValue().getAsString()).max(String::compareTo).orElse("");
    }

    private String lastActivity(JsonObject t) {
        List<JsonObject> ms = messages(s(t, "thread_id"));
        return ms.isEmpty() ? s(t, "created_date") : s(ms.get(ms.size() - 1), "created_date");
    }

    /** Messages are numbered in the order they are sent: this breaks ties between last messages of the same second. */
    private int lastMessageId(JsonObject t) {
        List<JsonObject> ms = messages(s(t, "thread_id"));
        return ms.isEmpty() ? 0 : Integer.parseInt(s(ms.get(ms.size() - 1), "message_id"));
    }

    /** A thread as the user sees it: a one-to-one thread is named and pictured after the other member. */
    private JsonObject threadOut(JsonObject t, String uid) {
        JsonObject ot = other(t, uid), so = ot != null && isStudent(ot) ? studentOut(ot) : null;
        List<JsonObject> ms = messages(s(t, "thread_id"));
        return put(new JsonObject(), "thread_id", s(t, "thread_id"), "thread_type", s(t, "thread_type"),
                "thread_name", ot != null ? s(ot, "name") : s(t, "thread_name"), "standard", s(so, "standard_name"), "batch_name", s(so, "batch_name"),
                "user_photo", s(ot, "user_photo"), "inbox_last_seen", lastSeen(t, uid), "last_msg", ms.isEmpty() ? JsonNull.INSTANCE : msgOut(ms.get(ms.size() - 1)));
    }

    /** thread_detail's thread_data: the other member's details; institute_id > 0 only when that member is the institute. */
    private JsonObject threadData(JsonObject t, String uid) {
        JsonObject d = threadOut(t, uid), ot = other(t, uid), ins = institute(s(t, "institute_id"));
        boolean st = ot != null && isStudent(ot), fromInstitute = ot != null && !st;
        d.remove("last_msg");
        d.remove("thread_type");
        put(d, "student_ph_no", st ? s(ot, "student_ph_no") : "", "father_ph_no", st ? s(ot, "father_ph_no") : "", "mother_ph_no", st ? s(ot, "mother_ph_no") : "",
                "institute_id", fromInstitute ? s(ot, "institute_id") : "0");
        for (String k : new String[]{"institute_sir_name", "institute_ph_no1", "institute_ph_no2"}) d.addProperty(k, fromInstitute ? s(ins, k) : "");
        return d;
    }

    private JsonObject msgOut(JsonObject m) {
        JsonObject sender = find("users", "user_id", s(m, "user_id"));
        return put(new JsonObject(), "message_id", s(m, "message_id"), "thread_id", s(m, "thread_id"), "user_id", s(m, "user_id"),
                "message_text", s(m, "message_text"), "created_date", s(m, "created_date"), "sender_name", s(sender, "name"), "user_photo", s(sender, "user_photo"));
    }

    // ---- row views

    private Stream<JsonObject> students(String iid, String bid) {
        return rows("users").filter(u -> isStudent(u) && is(u, "institute_id", iid) && (bid.isEmpty() || is(u, "batch_id", bid)));
    }

    private JsonObject studentOut(JsonObject u) {
        JsonObject o = new JsonObject(), b = find("batches", "batch_id", s(u, "batch_id"));
        for (String k : new String[]{"user_id", "email", "student_ph_no", "father_ph_no", "mother_ph_no", "batch_id", "user_photo", "institute_id"})
            o.addProperty(k, s(u, k));
        return put(o, "student_name", s(u, "name"), "username", s(u, "email"), "batch_name", s(b, "batch_name"),
                "standard_id", s(b, "standard_id"), "standard_name", refName("standard", s(b, "standard_id")));
    }

    private JsonObject batchOut(JsonObject b) {
        JsonObject o = b.deepCopy();
        for (String k : REFS) o.addProperty(k + "_name", refName(k, s(b, k + "_id")));
        return put(o, "no_of_student", "" + students(s(b, "institute_id"), s(b, "batch_id")).count());
    }

    private JsonObject examOut(JsonObject e) {
        JsonObject b = find("batches", "batch_id", s(e, "batch_id"));
        return put(e.deepCopy(), "batch_name", s(b, "batch_name"), "subject_id", s(b, "subject_id"), "subject_name", refName("subject", s(b, "subject_id")));
    }

    /** Standard/stream/board/medium come from the material's subject. */
    private JsonObject materialOut(JsonObject m) {
        JsonObject o = m.deepCopy(), sub = find("subjects", "subject_id", s(m, "subject_id"));
        o.remove("kind");
        for (String k : REFS) {
            String id = k.equals("subject") ? s(m, "subject_id") : s(sub, k + "_id");
            put(o, k + "_id", id, k + "_name", refName(k, id));
        }
        return put(o, "batch_name", ids(m.get("batch_id")).stream().map(b -> s(find("batches", "batch_id", b), "batch_name")).collect(joining(", ")),
                "deleted_date", "", "exam_date", s(m, "created_date").substring(0, 10));
    }

    private String refName(String kind, String id) {
        return s(find(kind + "s", kind + "_id", id), kind + "_name");
    }

    // ---- store helpers

    private JsonArray tab(String t) {
        if (!db.has(t)) db.add(t, new JsonArray());
        return db.getAsJsonArray(t);
    }

    private Stream<JsonObject> rows(String t) {
        return new ArrayList<>(tab(t).asList()).stream().map(JsonElement::getAsJsonObject);
    }

    private JsonObject find(String t, String k, String v) {
        return v.isEmpty() ? null : rows(t).filter(o -> is(o, k, v)).findFirst().orElse(null);
    }

    private void remove(String t, Predicate<JsonObject> p) {
        tab(t).asList().removeIf(e -> p.test(e.getAsJsonObject()));
    }

    private String nextId(String t, String k) {
        return "" + (rows(t).mapToInt(o -> Integer.parseInt(s(o, k))).max().orElse(0) + 1);
    }

    /** Appends a row with the next id under idKey and the given key/value pairs. */
    private JsonObject insert(String t, String idKey, Object... kv) {
        JsonObject o = put(put(new JsonObject(), idKey, nextId(t, idKey)), kv);
        tab(t).add(o);
        return o;
    }

    /** Sets key/value pairs (String, Number or JsonElement values) on o. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (kv[i + 1] instanceof JsonElement e) o.add(k, e);
            else if (kv[i + 1] instanceof Number n) o.addProperty(k, n);
            else o.addProperty(k, (String) kv[i + 1]);
        }
        return o;
    }

    private JsonObject user(JsonObject w, String key) {
        JsonObject u = find("users", "user_id", s(w, key));
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private JsonObject student(JsonObject w, String iid) {
        JsonObject u = user(w, "user_id");
        if (!isStudent(u) || !is(u, "institute_id", iid)) throw new Fail(404, "Student not found");
        return u;
    }

    private JsonObject institute(String iid) {
        JsonObject i = find("institutes", "institute_id", iid);
        if (i == null) throw new Fail(404, "Institute not found");
        return i;
    }

    private String inst(JsonObject w) {
        return s(institute(s(w, "institute_id")), "institute_id");
    }

    /** Institute named by institute_id, else the one of user_id. */
    private String orgInstitute(JsonObject w) {
        return s(w, "institute_id").isEmpty() ? s(user(w, "user_id"), "institute_id") : inst(w);
    }

    private static boolean isStudent(JsonObject u) { return is(u, "user_type", "student"); }

    private static boolean is(JsonObject o, String k, String v) { return s(o, k).equals(v); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Required trimmed fields, or a 400 with the given message. */
    private static String[] need(JsonObject w, String message, String... keys) {
        String[] v = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            v[i] = s(w, keys[i]).trim();
            if (v[i].isEmpty()) throw new Fail(400, message);
        }
        return v;
    }

    /** Ids from a JSON array, a number or a comma-separated string. */
    private static Set<String> ids(JsonElement e) {
        Set<String> out = new LinkedHashSet<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString().trim());
        } else {
            for (String x : e.getAsString().split(",")) out.add(x.trim());
        }
        out.remove("");
        return out;
    }

    private static JsonObject obj(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid request data");
        }
    }

    private static Stream<JsonObject> newest(Stream<JsonObject> s) {
        List<JsonObject> l = s.collect(toList());
        Collections.reverse(l);
        return l.stream();
    }

    private static JsonArray arr(Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    private static JsonObject msg(String m) {
        return put(new JsonObject(), "message", m);
    }

    private static JsonObject ok(String m, JsonElement data) {
        return put(msg(m), "data", data == null ? JsonNull.INSTANCE : data);
    }

    private static JsonObject okList(Stream<JsonObject> rows) {
        JsonArray a = arr(rows);
        return ok(a.isEmpty() ? "No record found" : "Success", a);
    }

    /** Maps rows, keeps those whose name contains `search`, then cuts page `page` (10 rows; empty = all). */
    private static JsonObject list(Stream<JsonObject> src, JsonObject w, String nameKey, Function<JsonObject, JsonObject> out) {
        String q = s(w, "search").trim().toLowerCase(Locale.ROOT), p = s(w, "page").trim();
        List<JsonObject> l = src.map(out).filter(o -> s(o, nameKey).toLowerCase(Locale.ROOT).contains(q)).collect(toList());
        if (!p.isEmpty()) {
            int from = Math.max(0, (int) Double.parseDouble(p)) * PAGE;
            l = l.subList(Math.min(from, l.size()), Math.min(from + PAGE, l.size()));
        }
        return okList(l.stream());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Sortable yyyyMMdd form of a date in one of the usual formats (else the text itself). */
    private static String dkey(String d) {
        for (String f : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd"}) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setLenient(false);
                return new SimpleDateFormat("yyyyMMdd").format(p.parse(d));
            } catch (java.text.ParseException ignored) {
                // try the next format
            }
        }
        return d;
    }

    // ---- uploads

    /** Saves bytes in the upload folder and answers the URL this server serves them under. */
    private String save(byte[] data, String original, String host) throws IOException {
        String base = original == null ? "" : original.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (++fileSeq) + "_" + (base.isEmpty() ? "file" : base);
        Files.write(uploads.resolve(name), data);
        return "http://" + host + "/uploads/" + name;
    }

    /** A form field holding a local file path or base64 image data (GalleryFragment sends base64). */
    private String saveField(String v, String host, String missing) throws IOException {
        v = v.trim();
        if (v.isEmpty()) throw new Fail(400, missing);
        if (v.length() < 1024 && v.startsWith("/") && !v.contains("\n") && Files.isRegularFile(Paths.get(v)))
            return save(Files.readAllBytes(Paths.get(v)), v, host);
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(v.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Invalid image data");
        }
        if (b.length == 0) throw new Fail(400, missing);
        return save(b, "image." + (b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "png" : b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "gif" : "jpg"), host);
    }

    private Raw upload(String name) throws IOException {
        Path f = uploads.resolve(name).normalize();
        if (!f.startsWith(uploads) || !Files.isRegularFile(f)) throw new Fail(404, "File not found");
        String type = URLConnection.guessContentTypeFromName(name);
        return new Raw(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }
}
