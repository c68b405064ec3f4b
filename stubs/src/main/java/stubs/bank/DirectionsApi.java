// Stand-in for Google's directions service (maps/api/directions/json) that the app's GetGoogleRouteRequest asks.
package stubs.bank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Answers the directions JSON from the request's origin and destination ("lat,lng"): one route of
 * one leg and one step, the straight line between the two points as an encoded polyline, and the
 * time a car takes on it in town (40 km/h), in the language asked. Without both points: no route.
 */
final class DirectionsApi {

	static final String PATH = "maps/api/directions/json";

	private static final double EARTH_RADIUS_M = 6371000;
	private static final double METERS_A_MINUTE = 40000 / 60.0;

	private DirectionsApi() {
	}

	static String answer(Map<String, String> p) {
		try {
			double[] from = point(p.get("origin"));
			double[] to = point(p.get("destination"));
			JSONArray routes = new JSONArray();
			if (from == null || to == null) {
				return new JSONObject().put("status", "INVALID_REQUEST").put("routes", routes).toString();
			}
			// Google's service times the road route it finds; here it is the straight-line
			// distance at 40 km/h, at least one minute.
			long minutes = Math.max(1, Math.round(distance(from, to) / METERS_A_MINUTE));
			boolean ru = !"en".equals(p.get("language"));
			String text = (minutes >= 60 ? minutes / 60 + (ru ? " ч " : " h ") : "") + minutes % 60 + (ru ? " мин" : " min");
			StringBuilder line = new StringBuilder();
			long lat = Math.round(from[0] * 1e5), lng = Math.round(from[1] * 1e5);
			encode(line, lat);
			encode(line, lng);
			encode(line, Math.round(to[0] * 1e5) - lat);
			encode(line, Math.round(to[1] * 1e5) - lng);
			JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", line.toString()));
			JSONObject leg = new JSONObject().put("duration", new JSONObject().put("value", minutes * 60).put("text", text))
					.put("steps", new JSONArray().put(step));
			// Real routes also carry overview_polyline, bounds and legs with distance and
			// addresses; here a route holds only legs.
			routes.put(new JSONObject().put("legs", new JSONArray().put(leg)));
			return new JSONObject().put("status", "OK").put("routes", routes).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double[] point(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The great-circle distance in metres. */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}

	/** One signed value of an encoded polyline: its zigzag form in 5-bit chunks, low first, each + 63. */
	private static void encode(StringBuilder out, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}
