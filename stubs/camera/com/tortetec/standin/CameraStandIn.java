// Stand-in for the dash camera (HTTP commands on 127.0.0.1:80, notify socket on 127.0.0.1:3333),
// written from this app's callers; every reply is built from its state map.
package com.tortetec.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * 行车记录仪替身：HTTP 命令 (/?custom=1&cmd=N[&par=P|&str=S]) 和 3333 通知端口。
 * 状态是 key=value 的表：数字键是设置/上报值，命名键见 sample-camera.properties。
 */
public class CameraStandIn {
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final String HB = "send SockectHB";
    private static final String UNKNOWN = "-256";
    private static final String FAIL = "-1";
    // 不带参数也认识的命令
    private static final List<String> PLAIN_OK = Arrays.asList("3016", "3021", "3018", "3011", "3013", "3023", "4004");

    private final Map<String, String> state = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<Req> requests = new CopyOnWriteArrayList<Req>();
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final AtomicInteger heartbeats = new AtomicInteger();

    private HttpServer http;
    private ExecutorService executor;
    private ServerSocket notifyServer;
    private volatile boolean running;

    public CameraStandIn(Map<String, String> initial) {
        state.putAll(initial);
    }

    /** 读 key=value 行，# 开头为注释，保持原顺序 */
    public static CameraStandIn fromFile(String path) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            int eq = s.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            map.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
        }
        return new CameraStandIn(map);
    }

    public synchronized void start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        notifyServer = new ServerSocket();
        notifyServer.setReuseAddress(true);
        notifyServer.bind(new InetSocketAddress(lo, 3333));

        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "camera-http");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        } catch (IOException e) {
            notifyServer.close();
            executor.shutdownNow();
            throw e;
        }
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleHttp(exchange);
            }
        });
        running = true;
        http.start();

        final ServerSocket server = notifyServer;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && !server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        Client c = new Client(s);
                        clients.add(c);
                        Thread reader = new Thread(c, "camera-notify-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // 关闭时退出
                    }
                }
            }
        }, "camera-notify-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() {
        running = false;
        if (notifyServer != null) {
            try {
                notifyServer.close();
            } catch (IOException e) {
                // ignore
            }
            notifyServer = null;
        }
        dropClients();
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // ---------- 运行中读写状态 ----------

    public String state(String key) {
        return state.get(key);
    }

    public void set(String key, String value) {
        state.put(key, value);
    }

    // ---------- 收到的请求 ----------

    /** 收到的请求，如 "cmd=3005&str=2026-12-12"；文件 URL 为 "/CARDV/MOVIE/a.MP4?cmd=4005" */
    public List<String> commands() {
        List<String> out = new ArrayList<String>();
        for (Req r : requests) {
            out.add(r.toString());
        }
        return out;
    }

    /** 最后一次该命令的 par 或 str；从未收到为 null，两者都没有为 "" */
    public String last(String cmd) {
        String v = null;
        for (Req r : requests) {
            if (cmd.equals(r.cmd)) {
                v = r.par != null ? r.par : (r.str != null ? r.str : "");
            }
        }
        return v;
    }

    public int count(String cmd) {
        int n = 0;
        for (Req r : requests) {
            if (cmd.equals(r.cmd)) {
                n++;
            }
        }
        return n;
    }

    public boolean received(String cmd) {
        return count(cmd) > 0;
    }

    // ---------- 通知端口 ----------

    /** 写给每个已连接的客户端 */
    public void push(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (Client c : clients) {
            c.write(bytes);
        }
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    public int clients() {
        return clients.size();
    }

    /** 断开所有客户端，让 app 的心跳写失败 */
    public void dropClients() {
        for (Client c : clients) {
            c.close();
        }
    }

    // ---------- HTTP ----------

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Map<String, String> q = parseQuery(uri.getRawQuery());
            Req r = new Req(q.get("cmd"), q.get("par"), q.get("str"), path);
            requests.add(r);
            if (!"/".equals(path)) {
                fileRequest(exchange, r);
                return;
            }
            send(exchange, "text/xml; charset=utf-8", (XML_HEAD + reply(r)).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** 按状态生成 "/" 下命令的回复 (不含 xml 头) */
    private String reply(Req r) {
        String cmd = r.cmd == null ? "" : r.cmd;
        String arg = r.par != null ? r.par : r.str;
        synchronized (state) {
            // fail.NNNN=1：该命令答失败；fail.NNNN.参数=1：只有带这个 par/str 时答失败
            if ("1".equals(state.get("fail." + cmd)) || "1".equals(state.get("fail." + cmd + "." + arg))) {
                return status(cmd, FAIL);
            }
            if ("3031".equals(cmd)) {
                return menu();
            }
            if (arg != null) {
                return withArg(cmd, arg);
            }
            switch (cmd) {
                case "3014":
                    return deviceStatus();
                case "3030":
                    return recSizes();
                case "2019":
                    return "<LIST><MovieLiveViewLink>" + esc(get("movielink")) + "</MovieLiveViewLink><PhotoLiveViewLink>"
                            + esc(get("photolink")) + "</PhotoLiveViewLink></LIST>";
                case "3029":
                    return "<Function><Cmd>3029</Cmd><SSID>" + esc(get("ssid")) + "</SSID><Passphrase>"
                            + esc(get("passphrase")) + "</Passphrase></Function>";
                case "3015":
                    return fileList();
                case "8056":
                    return "<Function><Cmd>8056</Cmd><Status>0</Status><Data0>" + esc(get("tyre.limits"))
                            + "</Data0></Function>";
                case "8057":
                    StringBuilder sb = new StringBuilder("<Function><Cmd>8057</Cmd><Status>0</Status>");
                    for (int i = 0; i < 4; i++) {
                        sb.append("<Data").append(i).append('>').append(esc(get("tyre." + i)))
                                .append("</Data").append(i).append('>');
                    }
                    return sb.append("</Function>").toString();
                case "1001":
                    return takePhoto();
                case "2017":
                    return status(cmd, "1".equals(state.get("2016")) ? "0" : FAIL);
                case "3035":
                    String pip = state.get("3035");
                    return value(cmd, pip == null ? "0" : pip);
                case "4004":
                    state.put("files", "");
                    return status(cmd, "0");
                default:
                    break;
            }
            if (PLAIN_OK.contains(cmd)) {
                return status(cmd, "0");
            }
            if (("3012".equals(cmd) || "3026".equals(cmd)) && state.containsKey(cmd)) {
                return "<Function><Cmd>" + cmd + "</Cmd><Status>0</Status><Msg>" + esc(state.get(cmd)) + "</Msg></Function>";
            }
            if (!cmd.isEmpty() && state.containsKey(cmd)) {
                return value(cmd, state.get(cmd));
            }
            return status(cmd, UNKNOWN);
        }
    }

    /** 带 par/str 的请求：默认存到命令号下 */
    private String withArg(String cmd, String arg) {
        switch (cmd) {
            case "2001":
                state.put("2016", arg);
                return status(cmd, "0");
            case "3028":
                state.put("3035", arg);
                return status(cmd, "0");
            case "3003":
                state.put("ssid", arg);
                break;
            case "3004":
                state.put("passphrase", arg);
                break;
            case "4003":
                String name = baseName(arg);
                List<String> files = files();
                if (!files.remove(name)) {
                    return status(cmd, FAIL);
                }
                state.put("files", join(files));
                return status(cmd, "0");
            case "8054":
                return status(cmd, setLimit(arg) ? "0" : FAIL);
            case "8052":
                if (!arg.matches("[0-3]")) {
                    return status(cmd, FAIL);
                }
                state.put("tyre.pair." + arg, "1");
                return status(cmd, "0");
            case "8058":
                if (!arg.matches("0[0-3]0[0-3]")) {
                    return status(cmd, FAIL);
                }
                String a = "tyre." + arg.charAt(1);
                String b = "tyre." + arg.charAt(3);
                String va = get(a);
                state.put(a, get(b));
                state.put(b, va);
                return status(cmd, "0");
            default:
                break;
        }
        state.put(cmd, arg);
        return status(cmd, "0");
    }

    /** 8054 "i-hex"：替换 tyre.limits 的第 i 段 (0 上限 1 下限 2 温度) */
    private boolean setLimit(String arg) {
        if (!arg.matches("[0-2]-[0-9a-fA-F]{1,2}")) {
            return false;
        }
        int i = arg.charAt(0) - '0';
        String hex = arg.substring(2).toLowerCase();
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        String limits = get("tyre.limits");
        while (limits.length() < 6) {
            limits = limits + "0";
        }
        state.put("tyre.limits", limits.substring(0, i * 2) + hex + limits.substring(i * 2 + 2));
        return true;
    }

    private String deviceStatus() {
        StringBuilder sb = new StringBuilder("<Function><Cmd>3014</Cmd><Status>0</Status>");
        for (Map.Entry<String, String> e : state.entrySet()) {
            if (e.getKey().matches("\\d+")) {
                sb.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(esc(e.getValue())).append("</Status>");
            }
        }
        return sb.append("</Function>").toString();
    }

    /** 3030：recsizes 形如 0:1920*1080,1:1280*720；当前项取 2002 */
    private String recSizes() {
        List<String[]> sizes = new ArrayList<String[]>();
        for (String item : split(get("recsizes"))) {
            int c = item.indexOf(':');
            sizes.add(c < 0 ? new String[]{String.valueOf(sizes.size()), item} : new String[]{item.substring(0, c), item.substring(c + 1)});
        }
        String current = sizes.isEmpty() ? "" : sizes.get(0)[1];
        for (String[] s : sizes) {
            if (s[0].equals(state.get("2002"))) {
                current = s[1];
            }
        }
        String live = sizes.isEmpty() ? "" : sizes.get(sizes.size() - 1)[1];
        StringBuilder sb = new StringBuilder("<LIST><Cmd>3030</Cmd><CurrentSet><PixDims>").append(esc(current))
                .append("</PixDims></CurrentSet><PixDimsList>");
        for (String[] s : sizes) {
            sb.append("<Option><Id>").append(esc(s[0])).append("</Id><PixDims>").append(esc(s[1]))
                    .append("</PixDims><PixDims>").append(esc(live)).append("</PixDims><Display></Display></Option>");
        }
        return sb.append("</PixDimsList></LIST>").toString();
    }

    /** 3031：menu.NNNN 每项一个 Item，文档中不再有别的 Cmd */
    private String menu() {
        StringBuilder sb = new StringBuilder("<LIST>");
        for (Map.Entry<String, String> e : state.entrySet()) {
            if (!e.getKey().startsWith("menu.")) {
                continue;
            }
            sb.append("<Item><Cmd>").append(esc(e.getKey().substring(5))).append("</Cmd><MenuList>");
            List<String> options = split(e.getValue());
            for (int i = 0; i < options.size(); i++) {
                sb.append("<Option><Index>").append(i).append("</Index><Id>").append(esc(options.get(i))).append("</Id></Option>");
            }
            sb.append("</MenuList></Item>");
        }
        return sb.append("</LIST>").toString();
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder("<LIST><ALLFile>");
        for (String name : files()) {
            sb.append("<File><NAME>").append(esc(name)).append("</NAME><FPATH>").append(esc(fpath(name)))
                    .append("</FPATH><SIZE>1024</SIZE><TIMECODE>0</TIMECODE><TIME>").append(fileTime(name))
                    .append("</TIME><ATTR>32</ATTR></File>");
        }
        return sb.append("</ALLFile></LIST>").toString();
    }

    /** 1001 拍照：新增一个 JPG，1003 减一 */
    private String takePhoto() {
        int free = toInt(state.get("1003"));
        if (!"1".equals(state.get("3024")) || free <= 0) {
            return status("1001", FAIL);
        }
        String day = new SimpleDateFormat("yyyy_MMdd").format(new Date());
        String date = state.get("3005");
        if (date != null && date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] p = date.split("-");
            day = p[0] + "_" + pad2(p[1]) + pad2(p[2]);
        }
        List<String> files = files();
        int seq = 1;
        String name;
        do {
            name = String.format("%s_%06d.JPG", day, seq++);
        } while (files.contains(name));
        files.add(name);
        state.put("files", join(files));
        state.put("1003", String.valueOf(free - 1));
        return "<Function><Cmd>1001</Cmd><Status>0</Status><File><NAME>" + name + "</NAME><FPATH>" + esc(fpath(name))
                + "</FPATH></File><FREEPICNUM>" + (free - 1) + "</FREEPICNUM></Function>";
    }

    /** 文件 URL：4001 缩略图 (PNG)，4005 文件信息 */
    private void fileRequest(HttpExchange exchange, Req r) throws IOException {
        String name = baseName(r.path);
        boolean known;
        synchronized (state) {
            known = files().contains(name);
        }
        String cmd = r.cmd == null ? "" : r.cmd;
        String xml;
        if ("4001".equals(cmd) && known) {
            send(exchange, "image/png", thumbnail(name));
            return;
        } else if ("4001".equals(cmd) || "4005".equals(cmd)) {
            xml = known ? "<Function><Cmd>4005</Cmd><Status>0</Status><Msg>" + esc(name) + "</Msg></Function>"
                    : status(cmd, FAIL);
        } else {
            xml = status(cmd, UNKNOWN);
        }
        send(exchange, "text/xml; charset=utf-8", (XML_HEAD + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] thumbnail(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 16, 16);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, 15, 15);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------- 小工具 ----------

    private String get(String key) {
        String v = state.get(key);
        return v == null ? "" : v;
    }

    private List<String> files() {
        return split(get("files"));
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<String>();
        for (String p : s.split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private static String baseName(String url) {
        int i = Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'));
        return url.substring(i + 1);
    }

    private static String fpath(String name) {
        return (name.toUpperCase().endsWith(".JPG") ? "A:\\CARDV\\PHOTO\\" : "A:\\CARDV\\MOVIE\\") + name;
    }

    /** 2026_1212_080000.MP4 -> 2026/12/12 08:00:00 */
    private static String fileTime(String name) {
        if (!name.matches("\\d{4}_\\d{4}_\\d{6}\\..*")) {
            return "";
        }
        return name.substring(0, 4) + "/" + name.substring(5, 7) + "/" + name.substring(7, 9) + " "
                + name.substring(10, 12) + ":" + name.substring(12, 14) + ":" + name.substring(14, 16);
    }

    private static String pad2(String s) {
        return s.length() < 2 ? "0" + s : s;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String status(String cmd, String status) {
        return "<Function><Cmd>" + esc(cmd) + "</Cmd><Status>" + status + "</Status></Function>";
    }

    private static String value(String cmd, String value) {
        return "<Function><Cmd>" + esc(cmd) + "</Cmd><Status>0</Status><Value>" + esc(value) + "</Value></Function>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 一次收到的请求 */
    private static class Req {
        final String cmd;
        final String par;
        final String str;
        final String path;

        Req(String cmd, String par, String str, String path) {
            this.cmd = cmd;
            this.par = par;
            this.str = str;
            this.path = path;
        }

        @Override
        public String toString() {
            String s = "cmd=" + (cmd == null ? "" : cmd);
            if (!"/".equals(path)) {
                return path + "?" + s;
            }
            if (par != null) {
                s += "&par=" + par;
            }
            if (str != null) {
                s += "&str=" + str;
            }
            return s;
        }
    }

    /** 通知端口的一个客户端：读线程数心跳 */
    private class Client implements Runnable {
        final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            StringBuilder buf = new StringBuilder();
            byte[] b = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
                    int i;
                    while ((i = buf.indexOf(HB)) >= 0) {
                        heartbeats.incrementAndGet();
                        buf.delete(0, i + HB.length());
                    }
                    // 只留下可能是半条心跳的尾巴
                    if (buf.length() >= HB.length()) {
                        buf.delete(0, buf.length() - HB.length() + 1);
                    }
                }
            } catch (IOException e) {
                // 断开
            }
            close();
        }

        synchronized void write(byte[] bytes) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write(bytes);
                os.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
