/*
 * Stand-in for the reverse geocoder that MuslimDaily.retrieveLocationName asks (that service is
 * gone). It answers GET /geocode?q=LAT,LNG on 127.0.0.1:80 in the service's JSON shape, from the
 * places in places.tsv beside it: the nearest one within 50 km, Found 0 when none is near, and
 * Error 1 when q is not two numbers. stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points
 * the service's host name at this machine.
 */
package geocoder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class GeocodeServer {
	private static final double NEAR_KM = 50;

	/**
	 * Starts the server once in this JVM, whichever class loader asks.
	 */
	public static synchronized void start() throws IOException {
		if (System.getProperty("geocoder.started") != null) {
			return;
		}
		List<String> places = Files.readAllLines(Paths.get("stubs/geocoder/places.tsv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/geocode", exchange -> {
			byte[] body = answer(places, exchange.getRequestURI().getRawQuery())
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("geocoder.started", "true");
	}

	static String answer(List<String> places, String query) {
		double lat, lng;
		try {
			String q = "";
			for (String pair : query.split("&")) {
				if (pair.startsWith("q=")) {
					q = URLDecoder.decode(pair.substring(2), "UTF-8");
				}
			}
			String[] latLng = q.split(",");
			if (latLng.length != 2) {
				throw new NumberFormatException(q);
			}
			lat = Double.parseDouble(latLng[0]);
			lng = Double.parseDouble(latLng[1]);
		} catch (Exception e) {
			return "{\"ResultSet\":{\"Error\":1,\"ErrorMessage\":\"Bad query\",\"Found\":0}}";
		}
		String[] nearest = null;
		double nearestKm = NEAR_KM;
		for (String line : places.subList(1, places.size())) {
			String[] place = line.split("\t");
			double km = distanceKm(lat, lng, Double.parseDouble(place[0]),
					Double.parseDouble(place[1]));
			if (km <= nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		if (nearest == null) {
			return "{\"ResultSet\":{\"Error\":0,\"ErrorMessage\":\"No error\",\"Found\":0,\"Results\":[]}}";
		}
		return "{\"ResultSet\":{\"Error\":0,\"ErrorMessage\":\"No error\",\"Found\":1,\"Results\":[{"
				+ "\"latitude\":" + nearest[0] + ",\"longitude\":" + nearest[1] + ",\"street\":\""
				+ nearest[2] + "\",\"city\":\"" + nearest[3] + "\",\"state\":\"" + nearest[4]
				+ "\",\"country\":\"" + nearest[5] + "\"}]}}";
	}

	/**
	 * Great-circle distance on a sphere of the earth's mean radius.
	 */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}
}
