// Stand-in for the place servers behind AMap search (com.amap.api.services) and Google Places
// (com.google.android.gms.location.places): both read the made-up place list placedata/places.json
// that ships beside this file, through this class.
package placedata;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {
    private static List<Entry> entries;

    private PlaceData() {
    }

    public static final class Entry {
        public final String id;
        public final String name;
        public final String address;
        public final String city;
        public final String cityCode;
        public final String adCode;
        public final String adName;
        public final double latitude;
        public final double longitude;

        Entry(JSONObject o, int index) throws JSONException {
            id = String.valueOf(index);
            name = o.getString("name");
            address = o.getString("address");
            city = o.getString("city");
            cityCode = o.getString("citycode");
            adCode = o.getString("adcode");
            adName = o.getString("adname");
            latitude = o.getDouble("latitude");
            longitude = o.getDouble("longitude");
        }

        float distanceTo(double lat, double lng) {
            float[] result = new float[1];
            Location.distanceBetween(lat, lng, latitude, longitude, result);
            return result[0];
        }
    }

    /**
     * Places whose name or address holds the keyword (letter case ignored), in file order. An empty
     * or null city means everywhere, otherwise it must be the place's city name, city code or area
     * code; radius > 0 keeps only places within that many metres of (lat, lng).
     */
    public static List<Entry> search(String keyword, String city, double lat, double lng, int radius) {
        String key = keyword.toLowerCase();
        List<Entry> found = new ArrayList<>();
        for (Entry e : all()) {
            if (!e.name.toLowerCase().contains(key) && !e.address.toLowerCase().contains(key)) {
                continue;
            }
            if (city != null && !city.isEmpty()
                    && !city.equals(e.city) && !city.equals(e.cityCode) && !city.equals(e.adCode)) {
                continue;
            }
            if (radius > 0 && e.distanceTo(lat, lng) > radius) {
                continue;
            }
            found.add(e);
        }
        return found;
    }

    /** The place nearest to (lat, lng) within radius metres, or null when there is none. */
    public static Entry nearest(double lat, double lng, float radius) {
        Entry best = null;
        float bestDistance = radius;
        for (Entry e : all()) {
            float d = e.distanceTo(lat, lng);
            if (d <= bestDistance) {
                best = e;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The place with this id (its position in the file), or null when there is none. */
    public static Entry byId(String id) {
        for (Entry e : all()) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static synchronized List<Entry> all() {
        if (entries == null) {
            try (InputStream in = PlaceData.class.getResourceAsStream("places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                List<Entry> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Entry(array.getJSONObject(i), i));
                }
                entries = Collections.unmodifiableList(list);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("place data unreadable", e);
            }
        }
        return entries;
    }
}
