// Stand-in for the tracking server (the service that stores the trackers' positions and alarms and
// sends them commands). Written from this app's calls (com.fw.gps.util.WebService and its callers),
// not from the real server. State comes from stubs/server/data.json plus what the app sends, in memory.
package trackerstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerServer {
    private static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ASK = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Alarm texts by warnStr flag index (3 SOS .. 10 vibration); other texts are never hidden. */
    private static final List<String> TYPES = Arrays.asList("", "", "", "SOS", "Offline", "Low battery",
            "Enter fence", "Exit fence", "Power cut", "Expired", "Vibration");

    private record Pos(LocalDateTime t, double lat, double lng, double speed, int course, int gps) {}
    private record Alarm(int id, int device, LocalDateTime t, String text) {}
    private record Command(int id, int device, String name, LocalDateTime sent, LocalDateTime ack) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private JSONObject account;
    private final Map<Integer, JSONObject> devices = new LinkedHashMap<>();
    private final Map<Integer, List<Pos>> positions = new HashMap<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();
    private final Map<Integer, Map<String, String>> fences = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int lastId;

    private TrackerServer(int port) throws IOException {
        try {
            load(new JSONObject(Files.readString(Path.of("stubs/server/data.json"))));
        } catch (JSONException e) {
            throw new IOException("stubs/server/data.json: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/getapp.aspx", ex -> {
            String host = ex.getRequestHeaders().getFirst("Host");
            reply(ex, "text/plain", "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/AppService.asmx\r\n");
        });
        http.createContext("/AppService.asmx/", this::service);
        http.start();
    }

    private void load(JSONObject data) throws JSONException {
        account = data.getJSONObject("account");
        JSONArray ds = data.getJSONArray("devices");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject d = ds.getJSONObject(i);
            devices.put(d.getInt("id"), d);
            List<Pos> ps = new ArrayList<>();
            JSONArray pa = d.getJSONArray("positions");
            for (int j = 0; j < pa.length(); j++) {
                JSONArray p = pa.getJSONArray(j);
                ps.add(new Pos(at(p.getInt(0), p.getString(1)), p.getDouble(2), p.getDouble(3), p.getDouble(4),
                        p.getInt(5), p.optInt(6, 1)));
            }
            ps.sort(Comparator.comparing(Pos::t));
            positions.put(d.getInt("id"), ps);
        }
        JSONArray as = data.getJSONArray("alarms");
        for (int i = 0; i < as.length(); i++) {
            JSONArray a = as.getJSONArray(i);
            alarms.add(new Alarm(++lastId, a.getInt(0), at(a.getInt(1), a.getString(2)), a.getString(3)));
        }
        JSONArray os = data.getJSONArray("orders");
        for (int i = 0; i < os.length(); i++) {
            JSONObject o = os.getJSONObject(i);
            o.put("createTime", SHOW.format(at(o.getInt("day"), o.getString("time"))));
            orders.add(o);
        }
    }

    public static TrackerServer start(int port) throws IOException {
        return new TrackerServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<Map<String, String>> received(String method) {
        return new ArrayList<>(received.getOrDefault(method, List.of()));
    }

    public synchronized void addAlarm(int deviceId, String text) {
        alarms.add(new Alarm(++lastId, deviceId, LocalDateTime.now().withNano(0), text));
    }

    public static void main(String[] args) throws Exception {
        TrackerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.port() + "/getapp.aspx");
        Thread.currentThread().join();
    }

    private static LocalDateTime at(int day, String hhmm) {
        return LocalDate.now().plusDays(day).atTime(LocalTime.parse(hhmm));
    }

    private static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private void service(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/AppService.asmx/".length());
        Map<String, String> form = new LinkedHashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                form.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String text;
        try {
            text = answer(method, form);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (text == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        reply(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>");
    }

    private static int num(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(f.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject state(int s) throws JSONException {
        return new JSONObject().put("state", s);
    }

    /** The items of page PageNo (from 1) of PageCount items, with the total in resSize. */
    private static JSONObject page(Map<String, String> f, String key, List<JSONObject> all) throws JSONException {
        if (all.isEmpty())
            return state(2002);
        int size = Math.max(1, num(f, "PageCount")), from = Math.max(0, (num(f, "PageNo") - 1) * size);
        JSONArray arr = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++)
            arr.put(all.get(i));
        return state(0).put("resSize", all.size()).put(key, arr);
    }

    private boolean ownsUser(Map<String, String> f, String key) throws JSONException {
        return num(f, key) == account.getInt("userID");
    }

    /** Minutes the device had been stopped at point i (until now for its current point). */
    private static int stoppedMinutes(List<Pos> ps, int i, LocalDateTime until) {
        if (ps.get(i).speed() > 0)
            return 0;
        int j = i;
        while (j > 0 && ps.get(j - 1).speed() == 0)
            j--;
        return (int) Math.max(0, Duration.between(ps.get(j).t(), until).toMinutes());
    }

    private String status(JSONObject d) throws JSONException {
        List<Pos> ps = positions.get(d.getInt("id"));
        if (!d.getBoolean("online"))
            return "3";
        Pos p = ps.get(ps.size() - 1);
        return p.speed() > 0 ? "1-" + (int) p.speed() + "km/h" : "2";
    }

    /** The device's current (latest) position in the GetTracking / GetMonitorByUserID form. */
    private JSONObject current(JSONObject d) throws JSONException {
        List<Pos> ps = positions.get(d.getInt("id"));
        Pos p = ps.get(ps.size() - 1);
        return new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name"))
                .put("positionTime", SHOW.format(p.t())).put("lat", p.lat()).put("lng", p.lng())
                .put("course", String.valueOf(p.course())).put("speed", p.speed()).put("isGPS", p.gps())
                .put("isStop", p.speed() > 0 ? 0 : 1)
                .put("stm", String.valueOf(stoppedMinutes(ps, ps.size() - 1, LocalDateTime.now()))).put("status", status(d));
    }

    private boolean hidden(Alarm a, String filter, String warnStr) {
        int type = TYPES.indexOf(a.text());
        String[] flags = warnStr.split("-");
        return type == 10 && filter.startsWith("1") || type == 4 && filter.length() > 1 && filter.charAt(1) == '1'
                || type >= 3 && type < flags.length && flags[type].equals("0");
    }

    private List<Alarm> alarmsOf(List<Integer> ids) {
        List<Alarm> list = new ArrayList<>();
        for (Alarm a : alarms)
            if (ids.contains(a.device()))
                list.add(a);
        list.sort(Comparator.comparing(Alarm::t).thenComparing(Alarm::id).reversed());
        return list;
    }

    private String warnStr(JSONObject d) throws JSONException {
        return d.optString("warnStr", account.getString("warnStr"));
    }

    private static JSONObject commandItem(Command c) throws JSONException {
        boolean done = c.ack() != null && !c.ack().isAfter(LocalDateTime.now());
        return new JSONObject().put("commandName", c.name()).put("sendDate", SHOW.format(c.sent()))
                .put("responseDate", done ? SHOW.format(c.ack()) : "").put("isResponse", done ? 1 : 0).put("isSend", 1)
                .put("responseText", done ? c.name() + " OK" : "");
    }

    private synchronized String answer(String m, Map<String, String> f) throws JSONException {
        received.computeIfAbsent(m, k -> new ArrayList<>()).add(new LinkedHashMap<>(f));
        JSONObject d = devices.get(num(f, "DeviceID"));
        List<Pos> ps = d == null ? null : positions.get(d.getInt("id"));
        switch (m) {
            case "Login": {
                String name = f.getOrDefault("Name", ""), pass = f.getOrDefault("Pass", "");
                if (num(f, "LoginType") == 0) {
                    if (!name.equals(account.getString("loginName")) || !pass.equals(account.getString("password")))
                        return state(1).toString();
                    return state(0).put("userInfo", new JSONObject().put("userID", account.getInt("userID"))
                            .put("name", account.getString("name")).put("timeZone", account.getString("timeZone"))
                            .put("warnStr", account.getString("warnStr"))).toString();
                }
                for (JSONObject v : devices.values())
                    if (name.equals(v.getString("plate")) && pass.equals(v.getString("password")))
                        return state(0).put("deviceInfo", new JSONObject().put("deviceID", v.getInt("id"))
                                .put("deviceName", v.getString("name")).put("sendCommand", v.getString("sendCommand"))
                                .put("model", v.getInt("model")).put("timeZone", account.getString("timeZone"))
                                .put("warnStr", warnStr(v))).toString();
                return state(1).toString();
            }
            case "GetDeviceList": {
                if (!ownsUser(f, "ID"))
                    return state(2002).toString();
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject v : devices.values())
                    list.add(new JSONObject().put("id", v.getInt("id")).put("name", v.getString("name"))
                            .put("sendCommand", v.getString("sendCommand")).put("model", v.getInt("model")));
                return page(f, "arr", list).toString();
            }
            case "GetMonitorByUserID": {
                if (!ownsUser(f, "UserID"))
                    return state(2002).toString();
                JSONArray arr = new JSONArray();
                for (JSONObject v : devices.values())
                    arr.put(current(v));
                return state(0).put("devices", arr).toString();
            }
            case "GetTracking":
                if (d == null)
                    return state(2002).toString();
                JSONObject t = current(d).put("state", 0);
                t.remove("id");
                t.remove("name");
                return t.toString();
            case "GetDeviceStatus": {
                if (d == null)
                    return state(2002).toString();
                JSONObject r = state(0).put("status", status(d)).put("warnTime", "").put("warnTxt", "");
                for (Alarm a : alarmsOf(List.of(d.getInt("id"))))
                    if (!hidden(a, f.getOrDefault("FilterWarn", ""), warnStr(d)))
                        return r.put("warnTime", SHOW.format(a.t())).put("warnTxt", a.text()).toString();
                return r.toString();
            }
            case "GetDevicesHistory": {
                if (d == null)
                    return state(2002).toString();
                LocalDateTime from = LocalDateTime.parse(f.get("StartTime"), ASK), to = LocalDateTime.parse(f.get("EndTime"), ASK);
                int max = num(f, "SelectCount");
                JSONArray arr = new JSONArray();
                for (int i = 0; i < ps.size() && (max < 0 || arr.length() < max); i++) {
                    Pos p = ps.get(i);
                    // ShowLBS 0 leaves out the points located by the cell network (fix 0).
                    if (!p.t().isBefore(from) && !p.t().isAfter(to) && (p.gps() != 0 || num(f, "ShowLBS") != 0))
                        arr.put(new JSONObject().put("pt", SHOW.format(p.t())).put("lat", p.lat()).put("lng", p.lng())
                                .put("c", String.valueOf(p.course())).put("s", p.speed()).put("stop", p.speed() > 0 ? 0 : 1)
                                .put("g", p.gps()).put("stm", String.valueOf(stoppedMinutes(ps, i, p.t()))));
                }
                return arr.length() == 0 ? state(2002).toString() : state(0).put("devices", arr).toString();
            }
            case "GetTrip": {
                // A trip is a run of moving points, from the stop point before it to the stop point after it.
                if (d == null)
                    return state(2002).toString();
                LocalDate day = LocalDateTime.parse(f.get("Time"), DAY).toLocalDate();
                List<Pos> today = new ArrayList<>();
                for (Pos p : ps)
                    if (p.t().toLocalDate().equals(day))
                        today.add(p);
                JSONArray arr = new JSONArray();
                for (int i = 0; i < today.size(); i++) {
                    if (today.get(i).speed() == 0)
                        continue;
                    int s = i > 0 ? i - 1 : i;
                    while (i + 1 < today.size() && today.get(i).speed() > 0)
                        i++;
                    arr.put(new JSONObject().put("startTime", ASK.format(today.get(s).t())).put("endTime", ASK.format(today.get(i).t())));
                }
                return arr.length() == 0 ? state(2002).toString() : state(0).put("arr", arr).toString();
            }
            case "SaveGeofence": {
                int id = num(f, "GeofenceID");
                if (d == null || id != 0 && !fences.containsKey(id))
                    return "0";
                if (id == 0)
                    id = ++lastId;
                fences.put(id, new LinkedHashMap<>(f));
                return String.valueOf(id);
            }
            case "GetDeviceDetail":
                if (d == null)
                    return state(2002).toString();
                return state(0).put("id", String.valueOf(d.getInt("id"))).put("name", d.getString("name"))
                        .put("sn", d.getString("sn")).put("hireExpireTime", d.getString("expiry"))
                        .put("carNum", d.getString("plate")).put("type", d.getString("type"))
                        .put("model", String.valueOf(d.getInt("model"))).put("phone", d.getString("phone"))
                        .put("userName", d.getString("userName")).put("cellPhone", d.getString("cellPhone")).toString();
            case "UpdateDevice": {
                if (d == null)
                    return state(2002).toString();
                String plate = f.getOrDefault("CarNum", d.getString("plate"));
                for (JSONObject v : devices.values())
                    if (v != d && v.getString("plate").equalsIgnoreCase(plate))
                        return state(2003).toString();
                d.put("name", f.getOrDefault("DeviceName", d.getString("name"))).put("plate", plate)
                        .put("phone", f.getOrDefault("PhoneNumbe", d.getString("phone")))
                        .put("userName", f.getOrDefault("CarUserName", d.getString("userName")))
                        .put("cellPhone", f.getOrDefault("CellPhone", d.getString("cellPhone")));
                return state(2005).toString();
            }
            case "GetCarTodayOBD":
            case "GetCarNewOBDDetail": {
                JSONObject obd = d == null ? null : d.optJSONObject("obd");
                if (obd == null)
                    return state(2002).toString();
                JSONObject r = new JSONObject((m.equals("GetCarTodayOBD") ? obd : obd.getJSONObject("detail")).toString())
                        .put("state", 0);
                r.remove("detail");
                return r.toString();
            }
            case "GetWarnList": {
                boolean user = num(f, "TypeID") == 0;
                if (user ? !ownsUser(f, "ID") : !devices.containsKey(num(f, "ID")))
                    return state(2002).toString();
                List<JSONObject> list = new ArrayList<>();
                for (Alarm a : alarmsOf(user ? new ArrayList<>(devices.keySet()) : List.of(num(f, "ID"))))
                    list.add(new JSONObject().put("id", a.id()).put("createDate", SHOW.format(a.t()))
                            .put("deviceDate", SHOW.format(a.t())).put("name", devices.get(a.device()).getString("name"))
                            .put("warn", a.text()));
                return page(f, "arr", list).toString();
            }
            case "ClearExceptionMessageByID": {
                boolean user = num(f, "TypeID") == 0;
                if (user ? !ownsUser(f, "ID") : !devices.containsKey(num(f, "ID")))
                    return state(2002).toString();
                int id = num(f, "ExceptionID");
                return state(alarms.removeIf(a -> a.id() == id && (user || a.device() == num(f, "ID"))) ? 0 : 2002).toString();
            }
            case "SetWarn": {
                JSONObject owner = num(f, "TypeID") == 0 ? (ownsUser(f, "ID") ? account : null) : devices.get(num(f, "ID"));
                String w = f.getOrDefault("WarnStr", "");
                if (owner == null || !w.matches("[01](-[01]){10}"))
                    return state(2002).toString();
                owner.put("warnStr", w);
                return state(0).toString();
            }
            case "GetPayList": {
                boolean user = num(f, "LoginType") == 0;
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject o : orders)
                    if (user ? ownsUser(f, "ID") : o.getInt("device") == num(f, "ID"))
                        list.add(0, payItem(o));
                return list.isEmpty() ? state(2002).toString() : state(0).put("resSize", list.size()).put("arr", new JSONArray(list)).toString();
            }
            case "GetPayStatus":
                for (JSONObject o : orders)
                    if (o.getString("id").equals(f.get("ID")))
                        return payItem(o).put("state", 0).toString();
                return state(2002).toString();
            case "SendCommandByAPP": {
                if (d == null)
                    return "-1";
                if (!d.getBoolean("online"))
                    return "-2";
                String p = f.getOrDefault("Paramter", "");
                LocalDateTime now = LocalDateTime.now().withNano(0);
                int ack = d.getInt("ackSeconds");
                commands.add(new Command(++lastId, d.getInt("id"), f.getOrDefault("CommandType", "") + (p.isEmpty() ? "" : "," + p),
                        now, ack < 0 ? null : now.plusSeconds(ack)));
                return String.valueOf(lastId);
            }
            case "GetResponse":
                for (Command c : commands)
                    if (c.id() == num(f, "CommandID"))
                        return commandItem(c).put("state", 0).toString();
                return state(2002).toString();
            case "GetCommandList": {
                if (d == null)
                    return state(2002).toString();
                List<JSONObject> list = new ArrayList<>();
                for (Command c : commands)
                    if (c.device() == d.getInt("id"))
                        list.add(0, commandItem(c));
                return page(f, "commandArr", list).toString();
            }
            case "GetUserInfo":
                if (!ownsUser(f, "UserID"))
                    return state(2002).toString();
                return state(0).put("name", account.getString("name")).put("loginName", account.getString("loginName"))
                        .put("contact", account.getString("contact")).put("phone", account.getString("phone"))
                        .put("email", account.getString("email")).put("address", account.getString("address")).toString();
            default:
                return null;
        }
    }

    private JSONObject payItem(JSONObject o) throws JSONException {
        return new JSONObject().put("id", o.getString("id")).put("createTime", o.getString("createTime"))
                .put("money", o.getString("money")).put("paystatus", o.getString("paystatus"))
                .put("sim", devices.get(o.getInt("device")).getString("phone"));
    }
}
