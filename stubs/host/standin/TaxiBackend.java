// Stand-in for the taxi backend (cabservice.example, taxi-api.example, namaste.example), which can't be had here,
// and for the drivers' app that feeds it (driver-update). JDK only: an HTTPS server on 127.0.0.1:443 that keeps
// customers, bookings and drivers in memory and computes every answer from the request and that state.
// stubs/hosts, given to the test JVM as -Djdk.net.hosts.file, points the three names at it; its certificate is the
// build's target/backend.p12, the test JVM's key store and trust store.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

/**
 * One synchronized handler sends each request, by its path, to a method that reads the decoded
 * parameters and returns a JSON string. Customers, bookings and drivers are maps of string fields.
 * A booking refers to its driver through "driver_id" only once driverUpdate has assigned one, and
 * bookingOf works out from the bookings whether a driver is busy.
 */
public class TaxiBackend {

	/**
	 * SPEED_KMH turns distance into minutes, NEAR_KM is the radius of cabsAround, and BASE_FARE is
	 * added to the per-kilometre charge.
	 */
	private static final double SPEED_KMH = 30, NEAR_KM = 5, BASE_FARE = 50;
	/**
	 * The rate is keyed by cab_type_id. A missing or unknown type is charged at type "1"'s 12 per
	 * km.
	 */
	private static final Map<String, Double> RATE_PER_KM = Map.of("1", 12.0, "2", 16.0, "3", 20.0);

	private final HttpsServer server;
	private final Map<String, Map<String, String>> customers = new HashMap<>();
	/**
	 * Ids are size + 1, and they stay unique because no entry is ever removed: cancelling only
	 * changes the status. Insertion order lets rides() list the newest booking first.
	 */
	private final Map<String, Map<String, String>> bookings = new LinkedHashMap<>();
	/**
	 * Insertion order is kept, so the stable sort in cabsAround lists drivers at equal distance in
	 * the order they first reported.
	 */
	private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();

	public TaxiBackend() throws Exception {
		// Port 443 is the HTTPS default, so the app's https URLs reach the server without naming a
		// port. A backlog of 0 leaves the queue length to the system.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		// The default context takes its key from the JVM's javax.net.ssl key store properties.
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Synchronized so that two exchanges never touch the plain HashMaps at once.
	 */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		// A POST carries its parameters in the form body and any other method in the query string.
		// Both stay percent-encoded until they are split, so an encoded & or = inside a value
		// doesn't split it.
		String query = exchange.getRequestMethod().equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> in = new HashMap<>();
		// A missing query gives no parameters, a pair without "=" maps its key to "", and for a
		// repeated key the last value wins.
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		// The path is matched without its leading slash and with exact case. An unknown path falls
		// through to a 404 "not found".
		String path = exchange.getRequestURI().getPath().substring(1);
		String out;
		switch (path) {
			case "cab-customer-reg": out = register(in); break;
			case "cab-customer-activation": out = activate(in); break;
			case "distance-calculator": out = distance(in); break;
			case "cab-booking": out = book(in); break;
			case "show-latest-rides-template": out = rides(in); break;
			case "show-cabs-around-customer": out = cabsAround(in); break;
			case "current-engaged-driver-location": out = driverLocation(in); break;
			case "cab-booking-cancel": out = cancel(in); break;
			case "driver-update": out = driverUpdate(in); break;
			default: out = null;
		}
		byte[] body = (out == null ? "not found" : out).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(out == null ? 404 : 200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private String register(Map<String, String> in) {
		String user_id = String.valueOf(customers.size() + 1);
		// nextInt(9000) gives 0 to 8999, so the code runs from 1000 to 9999. It is sent back in
		// the message so that the app can show it.
		String pass_code = String.valueOf(1000 + new Random().nextInt(9000));
		// Every request parameter is kept with the customer, alongside the code.
		Map<String, String> customer = new HashMap<>(in);
		customer.put("pass_code", pass_code);
		customers.put(user_id, customer);
		return obj("reg_status", "yes", "user_id", user_id,
				"reg_msg", "Your verification code is " + pass_code);
	}

	private String activate(Map<String, String> in) {
		Map<String, String> customer = customers.get(in.get("user_id"));
		// An unknown user_id and a wrong or missing code both answer "no".
		if (customer != null && customer.get("pass_code").equals(in.get("pass_code")))
			return obj("process_status", "yes", "process_msg", "Your account is activated.");
		return obj("process_status", "no", "process_msg", "Wrong verification code.");
	}

	private String distance(Map<String, String> in) {
		// A missing or empty coordinate answers "no" before parseDouble could fail on it.
		for (String key : new String[] {"pickup_location_lat", "pickup_location_long", "drop_location_lat", "drop_location_long"}) {
			if (in.getOrDefault(key, "").isEmpty())
				return obj("has_val", "no", "show_msg", "Location not found. Please enter a valid location.");
		}
		double km = km(in.get("pickup_location_lat"), in.get("pickup_location_long"),
				in.get("drop_location_lat"), in.get("drop_location_long"));
		// For example, 3 km in type "2" costs 50 + 3 * 16 = 98.00.
		double fare = BASE_FARE + km * RATE_PER_KM.getOrDefault(in.get("cab_type_id"), RATE_PER_KM.get("1"));
		// Duration at 30 km/h: 7.5 km gives 15 minutes.
		return obj("has_val", "yes", "show_msg", "", "pickup_location_name", in.get("pickup_location_name"),
				"drop_location_name", in.get("drop_location_name"), "distance", String.format("%.2f", km),
				"duration", minutes(km), "fare", String.format("%.2f", fare));
	}

	private String book(Map<String, String> in) {
		// Because unknown customers are rejected, every stored booking has a cust_id, which
		// rides() relies on.
		if (!customers.containsKey(in.get("cust_id")))
			return obj("booking_done", "no", "booking_msg", "Unknown customer.");
		String bk_id = String.valueOf(bookings.size() + 1);
		Map<String, String> booking = new HashMap<>(in);
		booking.put("status", "pending");
		// The time is stored in local time with the pattern the rides list parses.
		booking.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		bookings.put(bk_id, booking);
		return obj("booking_done", "yes", "booking_id", bk_id, "booking_msg", "Your booking request has been sent.");
	}

	private String rides(Map<String, String> in) {
		List<String> ride_data = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> entry : bookings.entrySet()) {
			Map<String, String> booking = entry.getValue();
			if (booking.get("cust_id").equals(in.get("cust_id")))
				ride_data.add(0, obj("bk_id", entry.getKey(), "pic_up_loc", booking.get("pic_up_loc"),
						"drop_loc", booking.get("drop_loc"), "booking_datetime", booking.get("time")));
		}
		return obj("process_sts", ride_data.isEmpty() ? "no" : "yes", "ride_data", arr(ride_data));
	}

	private String cabsAround(Map<String, String> in) {
		// The parameter names are spelled exactly as the app sends them.
		String lat = in.get("curent_lat"), lng = in.get("curent_long");
		Map<String, Double> away = new HashMap<>();
		drivers.forEach((id, d) -> away.put(id, km(lat, lng, d.get("lat"), d.get("long"))));
		List<String> near = new ArrayList<>();
		drivers.keySet().stream()
				.filter(id -> drivers.get(id).get("cab_type").equals(in.get("cab_type_id")) && bookingOf(id) == null && away.get(id) <= NEAR_KM)
				.sorted(Comparator.comparing(away::get))
				.forEach(id -> near.add(obj("driver_id", id, "ltlngs", drivers.get(id).get("lat") + "," + drivers.get(id).get("long"),
						"timetake", minutes(away.get(id)) + " min")));
		Map<String, String> booking = bookings.get(in.get("bk_id"));
		String details;
		// Details appear once driverUpdate has assigned a driver, whatever status it set. The
		// estimate is the driver's distance to the booking's pickup point.
		if (booking != null && booking.containsKey("driver_id")) {
			Map<String, String> driver = drivers.get(booking.get("driver_id"));
			String time = minutes(km(booking.get("pic_up_lat"), booking.get("pic_up_long"), driver.get("lat"), driver.get("long")));
			details = obj("bk_status", "yes", "time", time, "driver_id", booking.get("driver_id"),
					"message", driver.get("driver_name") + " has accepted your booking and arrives in " + time + " min.",
					"driver_curr_lat", driver.get("lat"), "driver_curr_long", driver.get("long"),
					"driver_name", driver.get("driver_name"), "driver_phone", driver.get("driver_phone"),
					"cab_no", driver.get("cab_no"), "cab_type", driver.get("cab_type"), "driver_image", "");
		} else {
			details = obj("bk_status", "no", "message", "");
		}
		// booking_details is nested as JSON through raw rather than quoted as a string.
		return obj("process_status", near.isEmpty() ? "no" : "yes", "driver_data", arr(near), "booking_details", raw(details));
	}

	private String driverLocation(Map<String, String> in) {
		Map<String, String> booking = bookings.get(in.get("bk_id"));
		Map<String, String> driver = drivers.get(in.get("driver_id"));
		// Only the driver assigned to the booking gets its status and position.
		if (booking == null || driver == null || !in.get("driver_id").equals(booking.get("driver_id")))
			return obj("process_sts", "no");
		return obj("process_sts", "yes", "booking_status", booking.get("status"),
				"curr_lat", driver.get("lat"), "curr_long", driver.get("long"));
	}

	private String cancel(Map<String, String> in) {
		Map<String, String> booking = bookings.get(in.get("bk_id"));
		if (booking == null)
			return obj("process_sts", "no", "process_msg", "undefined");
		// Only a pending booking can be cancelled. Otherwise the answer names its current status.
		if (!booking.get("status").equals("pending"))
			return obj("process_sts", "no", "process_msg", "The booking is already " + booking.get("status") + ".");
		booking.put("status", "cancelled");
		return obj("process_sts", "yes", "process_msg", "Your booking is cancelled.");
	}

	private String driverUpdate(Map<String, String> in) {
		String driver_id = in.get("driver_id");
		// A driver id seen for the first time gets cab type "1" unless the request gives one.
		// Later updates overwrite only the fields that are sent.
		Map<String, String> driver = drivers.computeIfAbsent(driver_id, id -> new HashMap<>(Map.of("cab_type", "1")));
		for (String key : new String[] {"driver_name", "driver_phone", "cab_no", "cab_type", "lat", "long"}) {
			if (in.containsKey(key))
				driver.put(key, in.get(key));
		}
		Map<String, String> booking = bookings.get(in.get("bk_id"));
		String status = in.get("status");
		// Without a status, the request is only a position or profile update.
		if (status == null)
			return obj("process_sts", "yes");
		if (booking == null)
			return obj("process_sts", "no", "process_msg", "undefined");
		// "accepted" needs a pending booking and a driver with no accepted or started booking. Any
		// other status needs the driver already assigned to this booking.
		boolean taken = status.equals("accepted") ? booking.get("status").equals("pending") && bookingOf(driver_id) == null
				: driver_id.equals(booking.get("driver_id"));
		if (!taken)
			return obj("process_sts", "no", "process_msg", "The booking is " + booking.get("status") + ".");
		booking.put("driver_id", driver_id);
		booking.put("status", status);
		return obj("process_sts", "yes");
	}

	/**
	 * Returns the id of the first booking, in booking order, that the driver holds as accepted or
	 * started, or null if there is none.
	 */
	private String bookingOf(String driver_id) {
		for (Map.Entry<String, Map<String, String>> entry : bookings.entrySet()) {
			String status = entry.getValue().get("status");
			if (driver_id.equals(entry.getValue().get("driver_id")) && (status.equals("accepted") || status.equals("started")))
				return entry.getKey();
		}
		return null;
	}

	private static double km(String lat1, String lng1, String lat2, String lng2) {
		double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
		double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// Haversine distance on a sphere of radius 6371 km. For example, 0.01 degrees of latitude
		// gives about 1.11 km.
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String minutes(double km) {
		// For example, 1.11 km at 30 km/h is 2.22 minutes, which rounds to "2".
		return String.valueOf(Math.round(km / SPEED_KMH * 60));
	}

	/**
	 * A StringBuilder marks text that obj inserts without quoting.
	 */
	private static StringBuilder raw(String json) {
		return new StringBuilder(json);
	}

	private static StringBuilder arr(List<String> objs) {
		// An empty list gives "[]".
		return raw("[" + String.join(",", objs) + "]");
	}

	// a JSON object of the key, value pairs: a String value is quoted, a StringBuilder one is JSON already
	private static String obj(Object... kv) {
		// The arguments alternate key and value, so there must be an even number of them. For
		// example, obj("a", "x", "b", arr(empty)) gives {"a":"x","b":[]}, and a null value becomes
		// the string "null".
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':')
					.append(kv[i + 1] instanceof StringBuilder ? kv[i + 1] : quote(String.valueOf(kv[i + 1])));
		}
		return json.append('}').toString();
	}

	private static String quote(String value) {
		// Backslashes are escaped first, so the backslashes added before quotes and newlines are
		// not doubled again.
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
