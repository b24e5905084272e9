// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (no map server
// here): searches the shipped places (StandInPlaces) by keyword, category and city, and within
// the bound's radius (nearest first when asked), one page at a time, answering on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean isCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radiusInMeters;
        final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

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
     * Matching, sorting and paging run at once on the calling thread, and only the callback is
     * posted to the main looper, whereas the SDK searches on a background thread.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        boolean noKeyword = query.query == null || query.query.isEmpty();
        boolean noCategory = query.ctgr == null || query.ctgr.isEmpty();
        if (noKeyword && noCategory && bound == null) {
            main.post(() -> l.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER));
            return;
        }
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem p : StandInPlaces.all()) {
            if (!StandInPlaces.matches(p, query.query, query.cityLimit ? query.city : null)) continue;
            // The category is matched as a plain substring of the place's category name, so
            // several categories joined by '|' are never split as the SDK does, and category codes
            // never match.
            if (!noCategory && !p.getTypeDes().contains(query.ctgr)) continue;
            if (bound != null && StandInPlaces.distance(bound.center, p.getLatLonPoint()) > bound.radiusInMeters) continue;
            found.add(p);
        }
        if (bound != null && bound.isDistanceSort) {
            Collections.sort(found, Comparator.comparingDouble(p -> StandInPlaces.distance(bound.center, p.getLatLonPoint())));
        }
        int from = Math.min(query.pageNum * query.pageSize, found.size());
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(from + query.pageSize, found.size()))));
        main.post(() -> l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }
}
