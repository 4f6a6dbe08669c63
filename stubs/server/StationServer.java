// Stand-in for a weather station's web server and for OpenWeatherMap's weather service, neither of
// which can be reached here. Not compiled into the app. Run with plain JDK:
//   java stubs/server/StationServer.java PORT FOLDER
// It serves the files of FOLDER (realtime.xml, realtime.txt, sunbird.txt) under /, and answers
// GET /data/2.5/weather?lat=..&lon=.. (sent to it through -Dhttp.proxyHost/-Dhttp.proxyPort) with
// the condition id that FOLDER/weather.txt ("lat lon id" a line) lists for the nearest position.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationServer {

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                answer(exchange, 404, "not found");
            } else {
                exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".xml") ? "text/xml" : "text/plain");
                answer(exchange, 200, Files.readString(file));
            }
        });
        server.createContext("/data/2.5/weather", exchange -> {
            Map<String, Double> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("lat") || kv[0].equals("lon")) query.put(kv[0], Double.parseDouble(kv[1]));
            }
            List<String> lines = Files.readAllLines(folder.resolve("weather.txt"));
            String id = null;
            double best = Double.MAX_VALUE;
            for (String line : lines) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 3) continue;
                double d = Math.hypot(Double.parseDouble(f[0]) - query.get("lat"), Double.parseDouble(f[1]) - query.get("lon"));
                if (d < best) {
                    best = d;
                    id = f[2];
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            answer(exchange, 200, "{\"coord\":{\"lon\":" + query.get("lon") + ",\"lat\":" + query.get("lat")
                    + "},\"weather\":[{\"id\":" + id + ",\"main\":\"\"}]}");
        });
        server.start();
        System.out.println("Serving " + folder + " on http://127.0.0.1:" + args[0] + "/");
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
