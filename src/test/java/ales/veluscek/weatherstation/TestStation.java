/*
 * Serves, on a free local port, the station files the tests store in files plus a made-up weather
 * answer, and becomes the JVM's HTTP proxy so requests to /data/2.5/weather on any host reach it.
 * Tests set files, weatherId or weatherReply before a load and read weatherQuery after it. The
 * static helpers build file text, read the scheduled alarms and pump the main looper.
 */
package ales.veluscek.weatherstation;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Station files, and OpenWeatherMap's weather answer reached through the proxy setting, served
 * in-process on 127.0.0.1 from what the tests write.
 */
class TestStation {

	/**
	 * The map is concurrent, and the fields below are volatile, because the server thread reads
	 * what the tests set.
	 */
	final Map<String, String> files = new ConcurrentHashMap<>();
	volatile int weatherId = 800;
	/** A reply in place of the weather answer, such as an error. */
	volatile String weatherReply;
	/**
	 * Null until a weather request arrives.
	 */
	volatile String weatherQuery;
	final String url;

	TestStation() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = files.get(path.substring(1));
			// The weather path needs no file: it gets weatherReply if that is set, else JSON with
			// weatherId. Any other path with no entry gets 404.
			if (path.equals("/data/2.5/weather")) {
				weatherQuery = exchange.getRequestURI().getQuery();
				body = weatherReply != null ? weatherReply : "{\"coord\":{},\"weather\":[{\"id\":" + weatherId + ",\"main\":\"\"}]}";
			}
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// A length of -1 tells HttpServer to send no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		String port = "" + server.getAddress().getPort();
		// These properties are JVM-wide, so each new TestStation takes the proxy over from the
		// previous one.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		url = "http://127.0.0.1:" + port + "/";
		files.put("realtime.xml", xml("misc", "refresh_time", "17.12.2026 14:30", "misc", "forecast_nr", "1",
				"realtime misc", "location", "Ljubljana", "realtime misc", "winddir", "SW",
				"realtime realtime", "forecast_text", "Fine weather", "realtime realtime", "temp", "3.4 C",
				"realtime realtime", "intemp", "21.6 C", "realtime realtime", "hum", "81 %",
				"realtime realtime", "inhum", "44 %", "realtime realtime", "press", "1021.3 hPa",
				"realtime realtime", "presstrendval", "-0.4", "realtime realtime", "dew", "0.4 C",
				"realtime realtime", "current_rainfall", "0.2 mm/h", "realtime realtime", "last_hour_rainfall", "0.4 mm",
				"realtime realtime", "avg_windspeed", "7.2", "realtime realtime", "high_windgust", "15.8",
				"realtime realtime", "windunit", "km/h", "realtime today", "today_temp_high", "4.8 C",
				"realtime yesterday", "yesterday_temp_low", "-2.4 C", "realtime record", "rec_max_windgust", "98.2 km/h"));
		files.put("sunbird.txt", sunbird("E", "N", "7:39", "16:18"));
		// The placeholders f0 to f57 show which position the loader reads. Field 18 is the trend,
		// which VremeTest reads back as -0.4/h.
		String[] line = new String[58];
		for (int i = 0; i < line.length; i++) line[i] = "f" + i;
		line[18] = "-0.4";
		line[48] = "1";
		files.put("realtime.txt", String.join(" ", line));
	}

	/** realtime.xml of elements (tag and attribute, name, value) each holding one data element. */
	static String xml(String... entries) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><maintag>");
		for (int i = 0; i < entries.length; i += 3) {
			// Doubling the item makes a one-word item both tag and attribute. ("realtime
			// realtime", "temp", "3.4 C") gives <realtime><data realtime="temp">3.4
			// C</data></realtime>, and "misc" gives tag misc with attribute misc.
			String[] tag = (entries[i] + " " + entries[i]).split(" ");
			s.append("<" + tag[0] + "><data " + tag[1] + "=\"" + entries[i + 1] + "\">" + entries[i + 2] + "</data></" + tag[0] + ">");
		}
		return s + "</maintag>";
	}

	/** sunbird.txt at 14°30'45" and 46°3'57" on the given sides, with sunrise and sunset. */
	static String sunbird(String ew, String ns, String rise, String set) {
		// 14°30'45" is 14 + 30/60 + 45/3600 = 14.5125, and 46°3'57" is 46.0658. These are the
		// degrees VremeTest expects.
		return ew + "&nbsp;14&deg;&nbsp;30&#39;&nbsp;45&quot;|" + ns + "&nbsp;46&deg;&nbsp;3&#39;&nbsp;57&quot;|299 m|"
				+ rise + "|" + set + "|17.12.2026|Bezigrad";
	}

	/** The services that the alarms set so far will start. */
	static List<String> scheduledServices(Context context) {
		List<String> services = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			services.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		return services;
	}

	/** Runs the main looper until the condition holds, as the app's download threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits about 10 s at most (200 × 50 ms). On timeout it returns without failing, and the
		// caller's asserts then show it.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
