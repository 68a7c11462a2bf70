// Stand-in for the game's update server (a game's server, not rebuilt here).
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the launcher's three requests from a data folder: server info (with an optional
 * maintenance message), the version list from versions.properties (a key "js.NAME" is the game's
 * scripts, any other key a resource group) and each group's folder zipped. It listens on the port
 * of SERVER_URL in gameConfig.json and serves zips under the path of its JS_Path.
 *
 * Alone: java -cp target/classes updateserver.UpdateServer [--message TEXT] [--data DIR]
 */
public class UpdateServer {
    public static final File GAME_CONFIG = new File("src/main/assets/game/gameConfig.json");
    public static final File DATA = new File("stubs/update-data");

    private final HttpServer server;
    private final File dataDir;
    private final String message;
    private final String baseUrl;
    private final String zipPath;

    public UpdateServer(File dataDir, String message) throws IOException {
        String config = new String(Files.readAllBytes(GAME_CONFIG.toPath()), StandardCharsets.UTF_8);
        URI serverUrl = URI.create(configValue(config, "SERVER_URL"));
        this.dataDir = dataDir;
        this.message = message;
        this.baseUrl = serverUrl.getScheme() + "://" + serverUrl.getHost() + ":" + serverUrl.getPort();
        this.zipPath = URI.create(configValue(config, "JS_Path")).getPath() + "/";
        server = HttpServer.create(new InetSocketAddress("localhost", serverUrl.getPort()), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String configValue(String config, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(config);
        if (!m.find()) {
            throw new IllegalArgumentException(key + " missing in " + GAME_CONFIG);
        }
        return m.group(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("update server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        if (path.equals("/web/GetIOSServerInfo.do") && exchange.getRequestMethod().equals("POST")) {
            String info = "<serveUrl>" + baseUrl + "</serveUrl>";
            if (message != null) {
                info += "<message>" + escape(message) + "</message>";
            }
            send(exchange, 200, ("<ROOT><getServerInfo>" + info + "</getServerInfo></ROOT>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/web/KillGame/GetKillMobileNativeVersionInfo.do")) {
            send(exchange, 200, versionList().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(zipPath) && path.endsWith(".zip")) {
            File group = new File(dataDir, path.substring(zipPath.length(), path.length() - ".zip".length()));
            if (group.isDirectory() && group.getParentFile().equals(dataDir)) {
                send(exchange, 200, zip(group));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private String versionList() throws IOException {
        Properties versions = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "versions.properties"))) {
            versions.load(in);
        }
        StringBuilder xml = new StringBuilder("<ROOT>");
        for (String name : versions.stringPropertyNames()) {
            String version = versions.getProperty(name).trim();
            if (name.startsWith("js.")) {
                xml.append("<JSGameVersion><jsName>").append(escape(name.substring(3))).append("</jsName><jsVersion>")
                        .append(version).append("</jsVersion></JSGameVersion>");
            } else {
                xml.append("<ResourceGroupInfo><groupName>").append(escape(name)).append("</groupName><groupVersion>")
                        .append(version).append("</groupVersion></ResourceGroupInfo>");
            }
        }
        return xml.append("</ROOT>").toString();
    }

    private static byte[] zip(File group) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, group, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
            zip.closeEntry();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        String message = null;
        File data = DATA;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--message")) {
                message = args[i + 1];
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            }
        }
        UpdateServer server = new UpdateServer(data, message);
        server.start();
        System.out.println("update server: listening at " + server.baseUrl + ", data " + data);
    }
}
