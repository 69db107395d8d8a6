// Stand-in for AMap search's com.amap.api.services.poisearch.PoiSearch. The AMap servers can't be
// reached here: it searches the place-data file placedata/places.json (placedata.PlaceData).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import placedata.PlaceData;

public class PoiSearch {
    /** Result code of a search that worked. */
    private static final int CODE_OK = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Places whose name or address holds the keyword, in the query's city (none = everywhere) and,
     * when a bound is set, within its radius; one page of them (pages count from 0) reaches the
     * listener on the main thread after this returns.
     */
    public void searchPOIAsyn() {
        List<PlaceData.Entry> found = bound == null
                ? PlaceData.search(query.keyword, query.city, 0, 0, 0)
                : PlaceData.search(query.keyword, query.city, bound.center.getLatitude(),
                        bound.center.getLongitude(), bound.radius);
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            PlaceData.Entry e = found.get(i);
            page.add(new PoiItem(new LatLonPoint(e.latitude, e.longitude), e.name, e.address, e.adName));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(new PoiResult(page), CODE_OK);
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** category: a place type; the place data has none, so it is not used. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
