// Stand-in for AMap search's com.amap.api.services.core.PoiItem.
package com.amap.api.services.core;

/** A found place: title = its name, snippet = its street address, adName = its district. */
public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String adName;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String adName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }

    @Override
    public String toString() {
        return title;
    }
}
