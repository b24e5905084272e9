// Stand-in for the AMap search SDK's com.amap.api.services.help.Inputtips (no map server here):
// suggests the shipped places (StandInPlaces) whose name, address or district holds the keyword,
// those in the query's city first, answering on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> inCity = new ArrayList<>();
        List<Tip> elsewhere = new ArrayList<>();
        if (query.keyword != null && !query.keyword.trim().isEmpty()) {
            for (PoiItem p : StandInPlaces.all()) {
                if (!StandInPlaces.matches(p, query.keyword.trim(), null)) continue;
                Tip tip = new Tip(p.getPoiId(), p.getTitle(), p.getLatLonPoint(),
                        p.getProvinceName() + p.getCityName() + p.getAdName(), p.getSnippet());
                (StandInPlaces.matches(p, null, query.city) ? inCity : elsewhere).add(tip);
            }
        }
        inCity.addAll(elsewhere);
        final InputtipsListener l = listener;
        // This stub always answers with the success code; AMap's call can also return network or
        // key error codes.
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onGetInputtips(inCity, AMapException.CODE_AMAP_SUCCESS));
    }
}
