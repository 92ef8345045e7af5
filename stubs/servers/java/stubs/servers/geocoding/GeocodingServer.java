// Replacement for the geocoding service at maps.googleapis.com (GET /maps/api/geocode/json?address=...) that the
// app's LocalizationDownloader and GeoPointDownloader ask, used by the tests and the README's start command. It
// listens on the host's address from the JVM hosts file (stubs.servers.HostServer).
package stubs.servers.geocoding;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.servers.HostServer;

/**
 * Turns an address into coordinates from a gazetteer of known places. The address is split at commas; a place
 * matches when each part is its street, zip code, city, country or "zip city" (ignoring case and repeated spaces),
 * so "Hauptstrasse 5" and "Hauptstrasse 5, 10827 Berlin, Germany" find the same place. The answer has the
 * service's JSON shape: {"results":[{"formatted_address":..,"geometry":{"location":{"lat":..,"lng":..}}}],
 * "status":"OK"}, or no results with status ZERO_RESULTS (an unknown address) or INVALID_REQUEST (no address).
 */
public class GeocodingServer {
    public static final String URL = "https://maps.googleapis.com";
    private static final String PATH = "/maps/api/geocode/json";

    private static class Place {
        final String street, zip, city, country;
        final double lat, lng;

        Place(String street, String zip, String city, String country, double lat, double lng) {
            this.street = street;
            this.zip = zip;
            this.city = city;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        boolean matches(String part) {
            for (String term : Arrays.asList(street, zip, city, country, zip + " " + city)) {
                if (normalize(term).equals(part)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final List<Place> places = new ArrayList<Place>();
    private HttpServer server;
    private volatile PrintStream log;

    /** The gazetteer holds the offices of the Service Store replacement's employees. */
    public GeocodingServer() {
        addPlace("Bockenheimer Landstrasse 51", "60325", "Frankfurt am Main", "Germany", 50.1189, 8.6634);
        addPlace("Leopoldstrasse 12", "80802", "Munich", "Germany", 48.1565, 11.5847);
        addPlace("Marszalkowska 100", "00-026", "Warsaw", "Poland", 52.2320, 21.0096);
        addPlace("Hauptstrasse 5", "10827", "Berlin", "Germany", 52.4895, 13.3553);
    }

    public synchronized GeocodingServer addPlace(String street, String zip, String city, String country, double lat,
                                                 double lng) {
        places.add(new Place(street, zip, city, country, lat, lng));
        return this;
    }

    public synchronized GeocodingServer start() throws IOException {
        if (server == null) {
            server = HostServer.start(URL, this::handle);
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // No key or other parameter is read besides address, whereas the geocoding service refuses
        // a request without an API key with REQUEST_DENIED.
        boolean known = exchange.getRequestURI().getPath().equals(PATH);
        String body = known ? geocode(HostServer.query(exchange.getRequestURI().getRawQuery()).get("address"))
                : "{\"error_message\":\"Not found\",\"status\":\"INVALID_REQUEST\"}";
        PrintStream out = log;
        if (out != null) {
            out.println("GET " + URL + exchange.getRequestURI() + " -> " + (known ? 200 : 404) + " " + body);
        }
        HostServer.send(exchange, known ? 200 : 404, "application/json; charset=UTF-8", body);
    }

    /** The service's answer for an address (null or blank: INVALID_REQUEST). */
    synchronized String geocode(String address) {
        List<String> parts = new ArrayList<String>();
        for (String part : (address == null ? "" : address).split(",")) {
            if (!normalize(part).isEmpty()) {
                parts.add(normalize(part));
            }
        }
        if (parts.isEmpty()) {
            return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        StringBuilder results = new StringBuilder();
        for (Place place : places) {
            boolean all = true;
            for (String part : parts) {
                // Each part must equal a whole field after normalising, whereas the service also
                // matches loosely written or partial addresses.
                all &= place.matches(part);
            }
            if (all) {
                // Each result has only formatted_address and geometry.location, without the
                // address_components, place_id, types, location_type and viewport that the service
                // returns.
                results.append(results.length() == 0 ? "" : ",")
                        .append("{\"formatted_address\":\"").append(place.street).append(", ").append(place.zip)
                        .append(' ').append(place.city).append(", ").append(place.country)
                        .append("\",\"geometry\":{\"location\":{\"lat\":").append(place.lat)
                        .append(",\"lng\":").append(place.lng).append("}}}");
            }
        }
        return "{\"results\":[" + results + "],\"status\":\"" + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}";
    }

    private static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
