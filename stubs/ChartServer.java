/*
 * Stand-in for the chart server, so that the embedder can be tried and tested here. It is not the
 * real server: it draws no chart. The commport answers with embedding HTML or an image URL, the
 * image server answers with a blank image of the requested size, background colour and type, and
 * keeps saved images, and the cluster monitor names this server. Every request's decoded parts are
 * printed to standard output, one line each, after a "--- kind method" line and before a blank one.
 *
 * Start: java stubs/ChartServer.java [imagePort commport monitorPort [password]]
 * (defaults 2001 2002 2003, no password; a port of 0 takes a free one, printed in the ready line)
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class ChartServer {
    static final List<String> TYPES = List.of("PNG", "GIF", "JPEG", "BMP", "WBMP", "TIFF", "SVG", "FLASH", "PDF", "EPS");
    static final List<String> COMMANDS = List.of("RTNHTML", "EMBVER", "EMBTYPE", "SVRADDRESS", "LOGgraph", "PW",
        "LOADPCXML", "LOADREQUEST", "ENCLOADREQUEST", "LOAD", "FILE", "IMGTYPE", "DONTCACHE", "WIDTH", "HEIGHT",
        "HTMLWIDTH", "HTMLHEIGHT", "HTMLATTRIBUTES", "BGCOLOR", "USESVGTEMPLATE", "PCSCRIPT", "PCXML", "OPTAG",
        "OBJCMD", "USRAGENT", "FALLBACK", "TDREQUIRED", "TABLEOBJECT", "NOSINFOSLASH", "NOPNGAUTOSWITCH",
        "MAKEFULLREQUEST", "CACHE", "SAVE");

    final String password;
    final ServerSocket image, commport, monitor;
    final AtomicInteger lastId = new AtomicInteger();
    final Map<String, Map<String, String>> cache = new ConcurrentHashMap<>();
    final Map<String, byte[]> saved = new ConcurrentHashMap<>();
    final Map<String, String> savedTypes = new ConcurrentHashMap<>();

    ChartServer(int imagePort, int commPort, int monitorPort, String password) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        image = new ServerSocket(imagePort, 50, local);
        commport = new ServerSocket(commPort, 50, local);
        monitor = new ServerSocket(monitorPort, 50, local);
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        int[] ports = {2001, 2002, 2003};
        for (int i = 0; i < 3 && i < args.length; i++) ports[i] = Integer.parseInt(args[i]);
        ChartServer server = new ChartServer(ports[0], ports[1], ports[2], args.length > 3 ? args[3] : null);
        for (ServerSocket socket : new ServerSocket[] {server.image, server.commport, server.monitor}) {
            new Thread(() -> server.accept(socket)).start();
        }
        System.out.println("chart server stand-in ready: image port " + server.image.getLocalPort()
            + ", commport " + server.commport.getLocalPort() + ", cluster monitor " + server.monitor.getLocalPort());
    }

    void accept(ServerSocket socket) {
        while (true) {
            try {
                Socket client = socket.accept();
                new Thread(() -> handle(client, socket)).start();
            } catch (IOException e) {
                System.out.println("accept failed: " + e);
            }
        }
    }

    void handle(Socket client, ServerSocket socket) {
        String kind = socket == image ? "image" : socket == commport ? "commport" : "monitor";
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            // Strict HTTP parsers refuse what the embedder sends (quotes, '^', spaces), so the target
            // is everything between the first space and the last " HTTP/".
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" HTTP/"));
            String query = line.startsWith("POST") ? new String(in.readNBytes(length), StandardCharsets.ISO_8859_1)
                : target.substring(target.indexOf('?') + 1);
            String[] pieces = query.split("@_", -1);
            List<String[]> parts = new ArrayList<>();
            StringBuilder log = new StringBuilder("--- " + kind + " " + line.substring(0, line.indexOf(' ')) + "\n");
            if (!pieces[0].isEmpty()) log.append("query ").append(pieces[0]).append('\n');
            for (int i = 1; i < pieces.length; i++) {
                String name = "";
                for (String command : COMMANDS) if (pieces[i].startsWith(command) && command.length() > name.length()) name = command;
                if (name.isEmpty()) name = pieces[i]; // an image type, or a command unknown here
                parts.add(new String[] {name, decode(pieces[i].substring(name.length()))});
                log.append(name).append(' ').append(parts.get(parts.size() - 1)[1]).append('\n');
            }
            System.out.print(log.append('\n'));
            System.out.flush();
            if (socket == monitor) {
                respond(out, 200, "text/plain", "localhost:" + image.getLocalPort() + ",localhost:" + commport.getLocalPort());
            } else if (socket == commport) {
                respond(out, 200, "text/html", commport(parts, query));
            } else {
                serveImage(out, parts);
            }
        } catch (Exception e) {
            System.out.println(kind + " request failed: " + e);
        }
    }

    String commport(List<String[]> parts, String query) {
        Map<String, String> p = toMap(parts);
        if (p.containsKey("LOGgraph") && password != null && !password.equals(p.get("PW"))) {
            return "<b>ERROR: The graphical log needs the server password</b>";
        }
        String url = p.getOrDefault("SVRADDRESS", "") + (p.containsKey("NOSINFOSLASH") ? "" : "/") + "?";
        if (p.containsKey("LOAD")) {
            url += "@_LOAD" + p.get("LOAD");
        } else if (p.containsKey("MAKEFULLREQUEST")) {
            url += query;
        } else {
            String id = Integer.toString(lastId.incrementAndGet());
            cache.put(id, p);
            url += "@_CACHE" + id;
        }
        if ("url".equalsIgnoreCase(p.get("IMGTYPE"))) return url;
        String attributes = p.containsKey("HTMLATTRIBUTES") ? " " + p.get("HTMLATTRIBUTES").trim() : "";
        return "<img src=\"" + url + "\" width=\"" + p.getOrDefault("HTMLWIDTH", p.get("WIDTH")) + "\" height=\""
            + p.getOrDefault("HTMLHEIGHT", p.get("HEIGHT")) + "\"" + attributes + ">";
    }

    void serveImage(OutputStream out, List<String[]> parts) throws IOException {
        Map<String, String> p = toMap(parts);
        if (p.containsKey("LOAD")) {
            byte[] bytes = saved.get(p.get("LOAD"));
            if (bytes == null) respond(out, 404, "text/plain", "no saved image " + p.get("LOAD"));
            else respond(out, 200, savedTypes.get(p.get("LOAD")), bytes);
            return;
        }
        Map<String, String> request = p.containsKey("CACHE") ? cache.get(p.get("CACHE")) : p;
        if (request == null) {
            respond(out, 404, "text/plain", "no cached request " + p.get("CACHE"));
            return;
        }
        if (p.containsKey("SAVE") && password != null && !password.equals(p.get("PW"))) {
            respond(out, 403, "text/plain", "wrong password");
            return;
        }
        // The type appended to the URL (a bare "@_" when none was set), else the request's own.
        String type = "";
        for (String[] part : parts) if (part[0].isEmpty() || TYPES.contains(part[0])) type = part[0].toLowerCase();
        if (type.isEmpty()) type = request.getOrDefault("IMGTYPE", "png").toLowerCase();
        if (type.equals("url")) type = "png";
        int width = Integer.parseInt(request.getOrDefault("WIDTH", "540"));
        int height = Integer.parseInt(request.getOrDefault("HEIGHT", "330"));
        String color = request.getOrDefault("BGCOLOR", "FFFFFF").replace("#", "");
        BufferedImage picture = new BufferedImage(width, height,
            type.equals("wbmp") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(Integer.parseInt(color, 16)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!ImageIO.write(picture, type, bytes)) {
            if (request.containsKey("NOPNGAUTOSWITCH")) {
                respond(out, 415, "text/plain", "cannot make a " + type + " image");
                return;
            }
            type = "png";
            ImageIO.write(picture, type, bytes);
        }
        if (p.containsKey("SAVE")) {
            saved.put(p.get("SAVE"), bytes.toByteArray());
            savedTypes.put(p.get("SAVE"), "image/" + type);
        }
        respond(out, 200, "image/" + type, bytes.toByteArray());
    }

    static Map<String, String> toMap(List<String[]> parts) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] part : parts) map.put(part[0], part[1]);
        return map;
    }

    static String decode(String value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            int digits = c != '%' ? 0 : value.startsWith("u", i + 1) ? 4 : 2;
            int start = i + 1 + (digits == 4 ? 1 : 0);
            if (digits > 0 && start + digits <= value.length() && value.substring(start, start + digits).matches("[0-9a-fA-F]+")) {
                text.append((char) Integer.parseInt(value.substring(start, start + digits), 16));
                i = start + digits - 1;
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) if (b != '\r') line.write(b);
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    static void respond(OutputStream out, int status, String type, String body) throws IOException {
        respond(out, status, type, body.getBytes(StandardCharsets.ISO_8859_1));
    }

    static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
