// Stand-in for the app's API server: answers <API_HOST>/v2/<word>?modules=<name>:<version> for every
// request of APIRequestService and FileUploadClient, serves uploaded files (/uploads/), pictures
// (/images/), TV and radio streams, recordings and the data's media files (/live/, /vod/, /media/: generated WAV), pages (/pages/, /report/), the map page NewsBrokeMapActivity loads and the place NavMapActivity
// shows (/map/index/marker). Its answers are
// computed from the data files in stubs/standin-data/ and from what the app sends (members and logins,
// uploaded files, news tips, consultations, likes), which it keeps while it runs.
// Alone: java -cp <fastjson jar> stubs/com/drabetro/standin/ApiStandInServer.java [port] [data folder]
package com.drabetro.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ApiStandInServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File uploadDir;
    private final File pagesDir;
    /** The data files by name (start, menu, news ...), changed in place by what the app sends. */
    private final Map<String, Object> data = new HashMap<>();
    /** Uploaded files by id. */
    private final Map<String, JSONObject> uploads = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private int enterCount;
    /** Verification codes sent, by mobile. */
    private final Map<String, String> codes = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    public static ApiStandInServer start(int port) throws IOException {
        return start(port, new File("stubs/standin-data"));
    }

    public static ApiStandInServer start(int port, File dataDir) throws IOException {
        return new ApiStandInServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        ApiStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808,
                new File(args.length > 1 ? args[1] : "stubs/standin-data"));
        System.out.println("API stand-in at http://127.0.0.1:" + s.getPort() + "/v2/");
    }

    private ApiStandInServer(int port, File dataDir) throws IOException {
        File[] files = dataDir.listFiles();
        if (files == null) throw new IOException("no data folder " + dataDir.getAbsolutePath());
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                data.put(f.getName().replace(".json", ""), JSON.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        }
        this.pagesDir = new File(dataDir, "pages");
        uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops answering and drops the uploaded files. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = uploadDir.listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        uploadDir.delete();
    }

    // ---------------------------------------------------------------- HTTP

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> p = new HashMap<>();
        Map<String, File> parts = new HashMap<>();
        readParams(ex, p, parts);
        if (path.startsWith("/v2/")) {
            String body;
            synchronized (this) {
                body = answer(path.substring(4), p, parts);
            }
            reply(ex, 200, "application/json; charset=utf-8", body.replace("{host}", host).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("/images/")) {
            reply(ex, 200, "image/png", picture(path.substring(8)));
            return;
        } else if (path.startsWith("/live/") || path.startsWith("/vod/") || path.startsWith("/media/")) {
            byte[] media;
            synchronized (this) {
                media = media(path);
            }
            if (media != null) {
                reply(ex, 200, "audio/wav", media);
                return;
            }
        }
        File f = path.startsWith("/pages/") ? new File(pagesDir, path.substring(7))
                : path.startsWith("/uploads/") ? new File(uploadDir, path.substring(9)) : null;
        if (f != null && f.isFile() && !path.contains("..")) {
            String type = Files.probeContentType(f.toPath());
            byte[] bytes = Files.readAllBytes(f.toPath());
            if (path.startsWith("/pages/")) bytes = new String(bytes, StandardCharsets.UTF_8).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
            reply(ex, 200, type == null ? "application/octet-stream" : type, bytes);
            return;
        }
        String html;
        synchronized (this) {
            html = html(path, p);
        }
        if (html == null) {
            reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, "text/html; charset=utf-8", html.replace("{host}", host).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The pages the app opens: the map picker, the news-tip notice, news and news-tip pages. */
    private String html(String path, Map<String, String> p) {
        try {
            switch (path) {
                case "/map/index/index":
                    return mapPage(p.get("title"), p.get("complete"));
                case "/map/index/marker":
                    return page(p.get("address"), "<p class=\"marker\">📍 " + esc(p.get("address")) + "</p><p>纬度 "
                            + Double.parseDouble(need(p, "lat")) + "，经度 " + Double.parseDouble(need(p, "lng")) + "</p>");
                case "/report/notice":
                    return page("爆料须知", obj("report").getJSONObject("setting").getString("notice"));
                case "/news/show":
                    JSONObject detail = contentDetail(need(p, "contentid"));
                    return page(detail.getString("title"), detail.getString("content"));
                case "/report/show":
                    JSONObject r = tip("report", "reportid", need(p, "reportid"));
                    return page(r.getString("title"), "<p>" + esc(r.getString("content")) + "</p>");
                default:
                    return null;
            }
        } catch (ApiException e) {
            return null;
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query, url-encoded form and multipart form parameters; multipart files go to the upload folder. */
    private void readParams(HttpExchange ex, Map<String, String> p, Map<String, File> parts) throws IOException {
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int at = text.indexOf(boundary);
            while (at >= 0) {
                int start = at + boundary.length() + 2;
                int next = text.indexOf("\r\n" + boundary, start);
                if (next < 0) break;
                int split = text.indexOf("\r\n\r\n", start);
                String head = text.substring(start, split);
                String name = headValue(head, "name");
                String fileName = headValue(head, "filename");
                if (fileName != null) {
                    String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                    File f = new File(uploadDir, nextId.getAndIncrement() + ext.toLowerCase(Locale.ROOT));
                    Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, split + 4, next));
                    parts.put(name, f);
                } else if (name != null) {
                    p.put(name, new String(body, split + 4, next - split - 4, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        }
    }

    private static String headValue(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return new String(head.substring(from, head.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void decodeForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- API

    private static class ApiException extends RuntimeException {
        ApiException(String message) {
            super(message);
        }
    }

    /** {"state":true,"data":{"<module>":...}} for each module asked, or {"state":false,"message":...}. */
    private String answer(String api, Map<String, String> p, Map<String, File> parts) {
        JSONObject out = new JSONObject(true);
        try {
            String modules = need(p, "modules");
            JSONObject result = new JSONObject(true);
            for (String module : modules.split(",")) {
                String name = module.split(":")[0];
                result.put(name, module(api, name, p, parts));
            }
            out.put("state", true);
            out.put("data", result);
        } catch (ApiException e) {
            out.put("state", false);
            out.put("message", e.getMessage());
        }
        return out.toJSONString();
    }

    private Object module(String api, String name, Map<String, String> p, Map<String, File> parts) {
        switch (api + " " + name) {
            case "start start":
                return obj("start");
            case "menu menu":
                return obj("menu");
            case "menudata menudata":
                return menuData(p);
            case "stream stream":
                return tvChannels(p);
            case "stream playlist":
                return playlist(p);
            case "weather weather":
                return weather(p);
            case "weathercity weathercity":
                return cities();
            case "pushlog pushlog":
                return page(sorted(arr("important", "list")), p, "list");
            case "count enterapp":
                return new JSONObject().fluentPut("count", ++enterCount);
            case "app update":
                return obj("app").getJSONObject("update");
            case "member quicklogin":
                return account(findMember("deviceid", need(p, "deviceid"), "本机还没有登录过的账号"));
            case "member sociallogin":
                return socialLogin(p);
            case "member editthumb":
                return editThumb(p, parts);
            case "member login":
                return login(p);
            case "member regist":
                return regist(p);
            case "member quickbind":
                return quickBind(p);
            case "member sendcode":
                return sendCode(p);
            case "member bindmobile":
                return bindMobile(p);
            case "member editmember":
                return editMember(p);
            case "upload common":
                return upload(p, parts);
            case "uploadquery uploadquery":
                if (!uploads.containsKey(need(p, "id"))) throw new ApiException("文件不存在");
                return new JSONObject().fluentPut("state", "1");
            case "report reportsetting":
                return obj("report").getJSONObject("setting");
            case "report reportlist":
                return tips("report", p, "list");
            case "report reportdetail":
                return reportDetail(p);
            case "digg digg":
                JSONObject liked = p.get("contentid") == null ? tip("report", "reportid", need(p, "reportid")) : newsItem(p.get("contentid"));
                if (liked == null) throw new ApiException("内容不存在");
                liked.put("digg", liked.getIntValue("digg") + 1);
                return new JSONObject().fluentPut("count", liked.getIntValue("digg"));
            case "report reportsend":
                return sendTip("report", "reportid", p);
            case "app/politics politicssetting":
                return obj("politics").getJSONObject("setting");
            case "app/politics politicslist":
                return tips("politics", p, "data");
            case "app/politics politicsdetail":
                return consultDetail(p);
            case "app/politics politicsclose":
                return closeConsult(p);
            case "app/politics department":
                return arr("politics", "department");
            case "app/politics politicssend":
                return sendTip("politics", "cid", p);
            case "article article":
            case "link link":
            case "video video":
            case "audio audio":
            case "gallery gallery":
            case "special special":
            case "live live":
                return contentDetail(need(p, "contentid"));
            default:
                throw new ApiException("没有这个接口：" + api + " " + name);
        }
    }

    // ---------------------------------------------------------------- news, TV, weather

    /** A news channel's page of items (with its slides on the first page) or an album channel's streams. */
    private JSONObject menuData(Map<String, String> p) {
        String menuid = need(p, "menuid");
        JSONObject out = new JSONObject(true);
        if (obj("albums").containsKey(menuid)) {
            return out.fluentPut("stream", obj("albums").getJSONArray(menuid));
        }
        JSONObject channel = obj("news").getJSONObject(menuid);
        if (channel == null) throw new ApiException("栏目不存在");
        // a channel without "lists" in the data answers with no list section
        if (channel.containsKey("lists")) out.put("list", page(channel.getJSONArray("lists"), p, "lists"));
        if (intParam(p, "page", 1) <= 1 && channel.getJSONArray("slide") != null) {
            out.put("slide", new JSONObject().fluentPut("lists", channel.getJSONArray("slide")));
        }
        return out;
    }

    /** TV channels, each with the dates of its schedules, today's index and what is on now. */
    private JSONObject tvChannels(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (Object o : arr("tv", "list")) {
            JSONObject c = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"id", "name", "thumb", "video", "rate"}) item.put(key, c.get(key));
            JSONObject days = c.getJSONObject("playlist");
            item.put("has_playlist", days != null);
            if (days != null) {
                List<Integer> offsets = new ArrayList<>();
                for (String k : days.keySet()) offsets.add(Integer.valueOf(k));
                Collections.sort(offsets);
                JSONArray dates = new JSONArray();
                for (int offset : offsets) dates.add(LocalDate.now().plusDays(offset).toString());
                item.put("date", dates);
                item.put("current_date", offsets.indexOf(0));
                for (Object prog : programmes(c, LocalDate.now())) {
                    if (((JSONObject) prog).getBooleanValue("playing")) item.put("current_playlist", ((JSONObject) prog).getString("name"));
                }
            } else {
                // a channel without schedules still has today (the player asks for it whatever has_playlist says)
                item.put("date", new JSONArray().fluentAdd(LocalDate.now().toString()));
                item.put("current_date", 0);
            }
            list.add(item);
        }
        return page(list, p, "list");
    }

    private JSONObject playlist(Map<String, String> p) {
        JSONObject c = find(arr("tv", "list"), "id", need(p, "id"));
        if (c == null) throw new ApiException("频道不存在");
        LocalDate date = LocalDate.parse(need(p, "date"));
        JSONArray list = programmes(c, date);
        if (list == null) throw new ApiException(date + " 没有节目单");
        return new JSONObject(true).fluentPut("date", date.toString()).fluentPut("list", list);
    }

    /**
     * One day's programmes of a channel: ended ones play back from the archive, the one on now plays
     * the live stream, later ones have no address yet.
     */
    private JSONArray programmes(JSONObject c, LocalDate date) {
        JSONObject days = c.getJSONObject("playlist");
        JSONArray day = days == null ? null : days.getJSONArray(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), date)));
        if (day == null) return null;
        JSONArray list = new JSONArray();
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < day.size(); i++) {
            JSONObject prog = day.getJSONObject(i);
            LocalDateTime start = date.atTime(LocalTime.parse(prog.getString("time")));
            LocalDateTime end = i + 1 < day.size() ? date.atTime(LocalTime.parse(day.getJSONObject(i + 1).getString("time"))) : date.plusDays(1).atStartOfDay();
            boolean playing = !now.isBefore(start) && now.isBefore(end);
            String sd = end.isAfter(now) ? (playing ? c.getString("video") : "")
                    : "{host}/vod/" + c.getString("id") + "/" + start.toString().replaceAll("[-T:]", "") + ".wav";
            list.add(new JSONObject(true).fluentPut("name", prog.getString("name")).fluentPut("time", prog.getString("time"))
                    .fluentPut("start", seconds(start)).fluentPut("end", seconds(end)).fluentPut("playing", playing)
                    .fluentPut("video", new JSONObject().fluentPut("sd", sd)));
        }
        return list;
    }

    private static long seconds(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * A stream the data names, or null: a TV channel's or radio station's live stream (/live/...) unless
     * it is "offair", an ended programme's recording (/vod/<channel id>/<yyyyMMddHHmm>.wav), or a video or
     * audio file a data file names (/media/...). Live streams and files are 10 s and recordings 6 s of a tone
     * (8 kHz 16-bit mono WAV) pitched by the path.
     */
    private byte[] media(String path) {
        String url = "{host}" + path;
        List<String> served = new ArrayList<>();
        String[] vod = path.split("/");
        for (Object o : arr("tv", "list")) {
            JSONObject c = (JSONObject) o;
            if (!c.getBooleanValue("offair")) served.add(c.getString("video"));
            if (vod.length == 4 && "vod".equals(vod[1]) && vod[2].equals(c.getString("id")) && vod[3].matches("\\d{12}\\.wav")) {
                JSONArray day = programmes(c, LocalDate.parse(vod[3].substring(0, 8), java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
                for (Object prog : day == null ? new JSONArray() : day) served.add(((JSONObject) prog).getJSONObject("video").getString("sd"));
            }
        }
        for (Object station : obj("albums").values()) {
            for (Object o : (JSONArray) station) {
                if (!((JSONObject) o).getBooleanValue("offair")) served.add(((JSONObject) o).getString("play_url"));
            }
        }
        if (path.startsWith("/media/") && JSON.toJSONString(data).contains("\"" + url + "\"")) served.add(url);
        if (!served.contains(url)) return null;
        int rate = 8000, samples = rate * (path.startsWith("/vod/") ? 6 : 10);
        double hz = 220 + (path.hashCode() & 0xffff) % 660;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        return b.array();
    }

    /** The report of the city asked for, or of the city nearest to "latitude:longitude". */
    private JSONObject weather(Map<String, String> p) {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        String location = p.get("location");
        for (Object g : arr("weather", "list")) {
            for (Object o : ((JSONObject) g).getJSONArray("citys")) {
                JSONObject city = (JSONObject) o;
                if (city.getString("weatherid").equals(p.get("weatherid"))) {
                    best = city;
                    bestDistance = -1;
                } else if (location != null && location.contains(":") && bestDistance >= 0) {
                    String[] latLng = location.split(":");
                    double d = Math.hypot(city.getDoubleValue("lat") - Double.parseDouble(latLng[0]),
                            city.getDoubleValue("lng") - Double.parseDouble(latLng[1]));
                    if (d < bestDistance) {
                        best = city;
                        bestDistance = d;
                    }
                }
            }
        }
        if (best == null) throw new ApiException("没有这个城市的天气");
        JSONObject report = new JSONObject(true).fluentPut("city", best.getString("name"));
        report.putAll(best.getJSONObject("weather"));
        return new JSONObject().fluentPut("weather", report);
    }

    /** Cities by province, with the codes weather takes. */
    private JSONObject cities() {
        JSONArray groups = new JSONArray();
        for (Object g : arr("weather", "list")) {
            JSONArray citys = new JSONArray();
            for (Object o : ((JSONObject) g).getJSONArray("citys")) {
                citys.add(new JSONObject(true).fluentPut("name", ((JSONObject) o).getString("name"))
                        .fluentPut("weatherid", ((JSONObject) o).getString("weatherid")));
            }
            groups.add(new JSONObject(true).fluentPut("name", ((JSONObject) g).getString("name")).fluentPut("citys", citys));
        }
        return new JSONObject().fluentPut("list", groups);
    }

    /** A detail: the list item of that content id with the detail's own fields over it. */
    private JSONObject contentDetail(String contentid) {
        JSONObject item = newsItem(contentid);
        JSONObject more = obj("details").getJSONObject(contentid);
        if (item == null && more == null) throw new ApiException("内容不存在");
        JSONObject out = new JSONObject(true);
        if (item != null) out.putAll(item);
        if (more != null) out.putAll(more);
        if (!out.containsKey("content")) out.put("content", "<p>" + esc(out.getString("summary")) + "</p>");
        if (!out.containsKey("url")) out.put("url", "{host}/news/show?contentid=" + contentid);
        if (!out.containsKey("images") && out.getIntValue("appid") == 2 && out.getJSONArray("thumbs") != null) {
            // a gallery without its own pictures shows its list thumbs, each with the summary
            JSONArray images = new JSONArray();
            for (Object thumb : out.getJSONArray("thumbs")) images.add(new JSONObject(true).fluentPut("url", thumb).fluentPut("note", out.getString("summary")));
            out.put("images", images);
        }
        return out;
    }

    private JSONObject newsItem(String contentid) {
        for (Object channel : obj("news").values()) {
            for (String key : new String[]{"lists", "slide"}) {
                JSONObject found = find(((JSONObject) channel).getJSONArray(key), "contentid", contentid);
                if (found != null) return found;
            }
        }
        return find(arr("important", "list"), "contentid", contentid);
    }

    // ---------------------------------------------------------------- members and uploads

    private JSONObject findMember(String key, String value, String notFound) {
        JSONObject m = find(arr("members", "list"), key, value);
        if (m == null) throw new ApiException(notFound);
        return m;
    }

    private static JSONObject account(JSONObject member) {
        JSONObject a = new JSONObject(true);
        for (String key : new String[]{"memberid", "nickname", "thumb", "gender", "mobile", "birthday"}) a.put(key, member.get(key));
        return a;
    }

    /**
     * Signs in with a social account bound to a member. An account not bound yet is answered with a
     * message (no member): the app then registers or binds it (regist, login or quickbind with plat and openid).
     */
    private JSONObject socialLogin(Map<String, String> p) {
        JSONObject member = boundMember(need(p, "plat"), need(p, "openid"));
        if (member == null) return new JSONObject(true).fluentPut("message", "unbound");
        signedIn(member, p);
        return new JSONObject(true).fluentPut("message", "success").fluentPut("info", account(member));
    }

    private JSONObject boundMember(String plat, String openid) {
        for (Object o : arr("members", "list")) {
            JSONObject binds = ((JSONObject) o).getJSONObject("binds");
            if (binds != null && openid.equals(binds.getString(plat))) return (JSONObject) o;
        }
        return null;
    }

    /** Binds the social account the request names (plat, openid) and remembers the device for quick login. */
    private void signedIn(JSONObject member, Map<String, String> p) {
        if (p.get("plat") != null && p.get("openid") != null) {
            JSONObject other = boundMember(p.get("plat"), p.get("openid"));
            if (other != null && other != member) throw new ApiException("该第三方账号已绑定其他账号");
            if (member.getJSONObject("binds") == null) member.put("binds", new JSONObject());
            member.getJSONObject("binds").put(p.get("plat"), p.get("openid"));
        }
        if (p.get("deviceid") != null) {
            for (Object o : arr("members", "list")) {
                if (p.get("deviceid").equals(((JSONObject) o).getString("deviceid"))) ((JSONObject) o).remove("deviceid");
            }
            member.put("deviceid", p.get("deviceid"));
        }
    }

    /** Account (username) and password. */
    private JSONObject login(Map<String, String> p) {
        JSONObject member = findMember("account", need(p, "username"), "账号不存在");
        if (!need(p, "password").equals(member.getString("password"))) throw new ApiException("密码错误");
        signedIn(member, p);
        return account(member);
    }

    private JSONObject regist(Map<String, String> p) {
        String username = need(p, "username");
        if (find(arr("members", "list"), "account", username) != null) throw new ApiException("账号已存在");
        if (need(p, "password").length() < 6) throw new ApiException("密码至少6位");
        JSONObject member = new JSONObject(true).fluentPut("memberid", String.valueOf(maxId(arr("members", "list"), "memberid") + 1))
                .fluentPut("account", username).fluentPut("password", p.get("password"))
                .fluentPut("nickname", p.get("nickname") == null ? username : p.get("nickname"))
                .fluentPut("thumb", p.get("figureurl")).fluentPut("gender", p.get("gender")).fluentPut("mobile", "");
        signedIn(member, p);
        arr("members", "list").add(member);
        return account(member);
    }

    /** Binds a social account to the member this device signed in last (the quick-login member). */
    private JSONObject quickBind(Map<String, String> p) {
        JSONObject member = findMember("memberid", need(p, "memberid"), "用户不存在");
        if (!need(p, "deviceid").equals(member.getString("deviceid"))) throw new ApiException("请先登录");
        need(p, "plat");
        need(p, "openid");
        signedIn(member, p);
        return account(member);
    }

    /** Sends a 6-digit code to a mobile (see sentCode). */
    private JSONObject sendCode(Map<String, String> p) {
        String mobile = need(p, "mobile");
        if (!mobile.matches("1\\d{10}")) throw new ApiException("手机号格式不正确");
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().fluentPut("mobile", mobile);
    }

    /** The last verification code sent to a mobile (the text message the member reads), or null. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private JSONObject bindMobile(Map<String, String> p) {
        JSONObject member = findMember("memberid", need(p, "memberid"), "用户不存在");
        String mobile = need(p, "mobile");
        if (!need(p, "code").equals(codes.get(mobile))) throw new ApiException("验证码错误");
        JSONObject other = find(arr("members", "list"), "mobile", mobile);
        if (other != null && other != member) throw new ApiException("该手机号已绑定其他账号");
        codes.remove(mobile);
        member.put("mobile", mobile);
        return account(member);
    }

    /** Changes the nickname, gender or birthday (yyyy-MM-dd) sent. */
    private JSONObject editMember(Map<String, String> p) {
        JSONObject member = findMember("memberid", need(p, "memberid"), "用户不存在");
        if (p.get("birthday") != null && !p.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) throw new ApiException("生日格式不正确");
        for (String key : new String[]{"nickname", "gender", "birthday"}) {
            if (p.get(key) != null) member.put(key, p.get(key));
        }
        return account(member);
    }

    private JSONObject editThumb(Map<String, String> p, Map<String, File> parts) {
        JSONObject member = findMember("memberid", need(p, "memberid"), "用户不存在");
        File f = parts.get("thumb");
        if (f == null) throw new ApiException("没有上传头像");
        member.put("thumb", "{host}/uploads/" + f.getName());
        return new JSONObject().fluentPut("thumb", member.getString("thumb"));
    }

    /** Keeps an uploaded file; it is served at the url answered. Pictures get their size read, voice clips (AMR, WAV) their length. */
    private JSONObject upload(Map<String, String> p, Map<String, File> parts) {
        File f = parts.get("file");
        if (f == null) throw new ApiException("没有上传文件");
        String id = f.getName().replaceAll("\\..*", "");
        JSONObject file = new JSONObject(true).fluentPut("id", id).fluentPut("vid", id).fluentPut("url", "{host}/uploads/" + f.getName())
                .fluentPut("file_type", p.get("file_type")).fluentPut("file_identifier", p.get("file_identifier"));
        try {
            BufferedImage image = ImageIO.read(f);
            if (image != null) file.fluentPut("width", image.getWidth()).fluentPut("height", image.getHeight());
            else file.put("playtime", playtime(Files.readAllBytes(f.toPath())));
        } catch (IOException e) {
            // not a picture
        }
        uploads.put(id, file);
        return file;
    }

    /** AMR-NB frame sizes, header byte included, by frame type (as Android's AMR extractor reads them). */
    private static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 7, 6, 6, 1, 1, 1, 1};

    /** A voice clip's length in seconds: an AMR file's frames of 20 ms each, a WAV's data chunk over its byte rate; else 0. */
    private static int playtime(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        java.nio.ByteBuffer le = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        long ms = 0;
        if (head.startsWith("#!AMR\n")) {
            for (int at = 6; at < b.length; at += AMR_FRAME[(b[at] >> 3) & 15]) ms += 20;
        } else if (head.startsWith("RIFF") && head.endsWith("WAVE")) {
            for (int at = 12; at >= 12 && at + 8 <= b.length; at += 8 + (le.getInt(at + 4) + 1) / 2 * 2) {
                if ("data".equals(new String(b, at, 4, StandardCharsets.ISO_8859_1))) ms = le.getInt(at + 4) * 1000L / le.getInt(28);
            }
        }
        return Math.round(ms / 1000f);
    }

    // ---------------------------------------------------------------- news tips and consultations

    private JSONObject tip(String kind, String key, String id) {
        JSONObject t = find(arr(kind, "list"), key, id);
        if (t == null) throw new ApiException("内容不存在");
        return t;
    }

    /** A page of news tips (or consultations), newest first, only those of one member when it asks. */
    private JSONObject tips(String kind, Map<String, String> p, String listKey) {
        JSONArray rows = new JSONArray();
        for (Object o : sorted(arr(kind, "list"))) {
            JSONObject t = (JSONObject) o;
            if (p.get("memberid") != null && !p.get("memberid").equals(t.getString("memberid"))) continue;
            JSONObject info = t.getJSONObject("datainfo");
            JSONObject row = new JSONObject(true);
            for (String key : new String[]{"reportid", "cid", "title", "status", "published"}) row.put(key, t.get(key));
            row.put("pv", t.getString("pv"));
            row.put("type", has(info, "video") ? "4" : has(info, "audit") ? "3" : has(info, "image") ? "2" : "1");
            row.put("thumb", has(info, "image") ? info.getJSONArray("image").getJSONObject(0).getString("url")
                    : has(info, "video") ? info.getJSONArray("video").getJSONObject(0).getString("thumb") : "");
            rows.add(row);
        }
        return page(rows, p, listKey);
    }

    private static boolean has(JSONObject info, String key) {
        return info != null && info.getJSONArray(key) != null && !info.getJSONArray(key).isEmpty();
    }

    private String author(JSONObject t) {
        JSONObject m = find(arr("members", "list"), "memberid", t.getString("memberid"));
        return "1".equals(t.getString("ispublic")) && m != null ? m.getString("nickname") : "匿名网友";
    }

    private JSONObject reportDetail(Map<String, String> p) {
        JSONObject t = tip("report", "reportid", need(p, "reportid"));
        t.put("pv", t.getIntValue("pv") + 1);
        JSONObject out = new JSONObject(true);
        for (String key : new String[]{"reportid", "title", "published", "reply"}) out.put(key, t.get(key));
        out.put("url", "{host}/report/show?reportid=" + t.getString("reportid"));
        out.put("author", author(t));
        out.put("location", t.getString("address"));
        JSONObject info = new JSONObject(true).fluentPut("text", t.getString("content"));
        if (t.getJSONObject("datainfo") != null) info.putAll(t.getJSONObject("datainfo"));
        out.put("datainfo", info);
        out.put("thumb", has(info, "image") ? info.getJSONArray("image").getJSONObject(0).getString("url") : "");
        JSONArray join = new JSONArray();
        for (Object id : t.getJSONArray("joininfo") == null ? new JSONArray() : t.getJSONArray("joininfo")) {
            if (newsItem(String.valueOf(id)) != null) join.add(newsItem(String.valueOf(id)));
        }
        out.put("joininfo", join);
        return out;
    }

    private JSONObject consultDetail(Map<String, String> p) {
        JSONObject t = tip("politics", "cid", need(p, "cid"));
        t.put("pv", t.getIntValue("pv") + 1);
        JSONObject out = new JSONObject(true);
        for (String key : new String[]{"cid", "title", "published", "status", "pv", "reply", "memberid", "isclose"}) out.put(key, t.get(key));
        out.put("author", author(t));
        JSONObject dept = find(arr("politics", "department"), "cid", t.getString("deptid"));
        out.put("department", dept == null ? "" : dept.getString("name"));
        out.put("typename", obj("politics").getJSONObject("types").getString(t.getString("typeid")));
        JSONObject info = new JSONObject(true).fluentPut("text", t.getString("content"));
        if (t.getJSONObject("datainfo") != null) info.putAll(t.getJSONObject("datainfo"));
        out.put("datainfo", info);
        return out;
    }

    /** The member who asked closes the consultation: it is marked closed and done (status 4). */
    private JSONObject closeConsult(Map<String, String> p) {
        JSONObject t = tip("politics", "cid", need(p, "cid"));
        if (!need(p, "memberid").equals(t.getString("memberid"))) throw new ApiException("只有提问人可以关闭");
        t.put("isclose", "1");
        t.put("status", "4");
        return new JSONObject().fluentPut("cid", t.getString("cid"));
    }

    /**
     * A new news tip (or consultation) of a member, with the files it names from earlier uploads
     * ([{type, data: {id, url} | vid}] or [{type, id}]); it is in the lists from then on.
     */
    private JSONObject sendTip(String kind, String idKey, Map<String, String> p) {
        String memberid = need(p, "memberid");
        findMember("memberid", memberid, "请先登录");
        JSONObject t = new JSONObject(true);
        t.put(idKey, String.valueOf(maxId(arr(kind, "list"), idKey) + 1));
        t.put("title", need(p, "title"));
        t.put("content", p.get("content") == null ? "" : p.get("content"));
        t.put("memberid", memberid);
        t.put("ispublic", p.get("ispublic"));
        t.put("published", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        t.put("status", "2");
        t.put("pv", 0);
        t.put("digg", 0);
        if ("report".equals(kind)) {
            t.put("address", p.get("address"));
            t.put("lng", p.get("lng"));
            t.put("lat", p.get("lat"));
        } else {
            t.put("typeid", need(p, "typeid"));
            if (find(arr("politics", "department"), "cid", need(p, "deptid")) == null) throw new ApiException("部门不存在");
            t.put("deptid", p.get("deptid"));
        }
        JSONObject info = new JSONObject(true).fluentPut("image", new JSONArray()).fluentPut("audit", new JSONArray()).fluentPut("video", new JSONArray());
        JSONArray files = p.get("datainfo") == null || p.get("datainfo").isEmpty() ? new JSONArray() : JSON.parseArray(p.get("datainfo"));
        for (Object o : files) {
            JSONObject item = (JSONObject) o;
            Object value = item.containsKey("data") ? item.get("data") : item.get("id");
            String fileId = value instanceof JSONObject ? ((JSONObject) value).getString("id") : String.valueOf(value);
            JSONObject file = uploads.get(fileId);
            if (file == null) throw new ApiException("附件不存在：" + fileId);
            String type = item.getString("type");
            if ("image".equals(type)) {
                info.getJSONArray("image").add(new JSONObject(true).fluentPut("url", file.get("url"))
                        .fluentPut("width", file.getIntValue("width")).fluentPut("height", file.getIntValue("height")));
            } else if ("audio".equals(type)) {
                info.getJSONArray("audit").add(new JSONObject(true).fluentPut("audio", file.get("url")).fluentPut("transcode", "1").fluentPut("playtime", file.getIntValue("playtime")));
            } else {
                info.getJSONArray("video").add(new JSONObject(true).fluentPut("video", file.get("url")).fluentPut("thumb", "").fluentPut("transcode", "1"));
            }
        }
        t.put("datainfo", info);
        arr(kind, "list").add(t);
        return new JSONObject().fluentPut(idKey, t.getString(idKey));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject obj(String name) {
        return (JSONObject) data.get(name);
    }

    private JSONArray arr(String name, String key) {
        return obj(name).getJSONArray(key);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        if (list == null || value == null) return null;
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private static int maxId(JSONArray list, String key) {
        int max = 0;
        for (Object o : list) max = Math.max(max, ((JSONObject) o).getIntValue(key));
        return max;
    }

    /** Newest first, by "published". */
    private static JSONArray sorted(JSONArray list) {
        JSONArray copy = new JSONArray(new ArrayList<>(list));
        copy.sort(new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return ((JSONObject) b).getString("published").compareTo(((JSONObject) a).getString("published"));
            }
        });
        return copy;
    }

    /** {total, nextpage, <key>: the page asked}; a page size under 1 means all. An empty page has no list. */
    private static JSONObject page(List<Object> all, Map<String, String> p, String key) {
        int size = intParam(p, "pagesize", 20);
        int from = size < 1 ? 0 : Math.min(all.size(), (Math.max(1, intParam(p, "page", 1)) - 1) * size);
        int to = size < 1 ? all.size() : Math.min(all.size(), from + size);
        JSONObject out = new JSONObject(true).fluentPut("total", all.size()).fluentPut("nextpage", to < all.size());
        if (to > from) out.put(key, new JSONArray(new ArrayList<>(all.subList(from, to))));
        return out;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new ApiException("缺少参数 " + key);
        return value;
    }

    // ---------------------------------------------------------------- pages and pictures

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    /** The map picker: a form that goes to complete?lat=&lng=&address=, starting at the first city. */
    private String mapPage(String title, String complete) {
        JSONObject city = arr("weather", "list").getJSONObject(0).getJSONArray("citys").getJSONObject(0);
        String back = esc(complete == null ? "drabetro://" : complete);
        return page(title, "<form action=\"" + back + "\" method=\"get\">"
                + "<p>纬度 <input name=\"lat\" value=\"" + city.getString("lat") + "\"></p>"
                + "<p>经度 <input name=\"lng\" value=\"" + city.getString("lng") + "\"></p>"
                + "<p>地址 <input name=\"address\" value=\"" + esc(city.getString("name")) + "\"></p>"
                + "<p><button type=\"submit\">确定</button> <a href=\"" + back + "\">取消</a></p></form>");
    }

    /** A picture drawn from its name: [WxH/]name, 640x360 by default. */
    private static byte[] picture(String name) throws IOException {
        int w = 640, h = 360;
        if (name.matches("\\d+x\\d+/.*")) {
            w = Math.min(2000, Integer.parseInt(name.substring(0, name.indexOf('x'))));
            h = Math.min(2000, Integer.parseInt(name.substring(name.indexOf('x') + 1, name.indexOf('/'))));
        }
        float hue = (name.hashCode() & 0xffff) / 65535f;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.55f, 0.85f), w, h, Color.getHSBColor(hue, 0.35f, 0.55f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
