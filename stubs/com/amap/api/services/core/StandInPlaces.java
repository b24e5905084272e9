// Data for the AMap search stand-ins (Inputtips, PoiSearch): the places the "map server" knows,
// a few in Shenzhen, with the distance between two points.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public final class StandInPlaces {
    // id, name, category, address, district, latitude, longitude
    private static final String[][] ROWS = {
            {"B0FFSZ0001", "深圳市民中心", "政府机构及社会团体", "福中三路", "福田区", "22.5431", "114.0579"},
            {"B0FFSZ0002", "深圳图书馆", "科教文化服务", "福中一路2001号", "福田区", "22.5474", "114.0573"},
            {"B0FFSZ0003", "深圳音乐厅", "科教文化服务", "福中一路2016号", "福田区", "22.5478", "114.0591"},
            {"B0FFSZ0004", "深圳中心书城", "购物服务", "福中一路2014号", "福田区", "22.5460", "114.0610"},
            {"B0FFSZ0005", "莲花山公园", "风景名胜", "红荔路6030号", "福田区", "22.5547", "114.0597"},
            {"B0FFSZ0006", "华强北步行街", "购物服务", "华强北路", "福田区", "22.5460", "114.0850"},
            {"B0FFSZ0007", "东门步行街", "购物服务", "解放路", "罗湖区", "22.5468", "114.1187"},
            {"B0FFSZ0008", "世界之窗", "风景名胜", "深南大道9037号", "南山区", "22.5356", "113.9737"},
            {"B0FFSZ0009", "深圳大学", "科教文化服务", "南海大道3688号", "南山区", "22.5370", "113.9340"},
            {"B0FFSZ0010", "深圳北站", "交通设施服务", "致远中路", "龙华区", "22.6093", "114.0290"},
            {"B0FFSZ0011", "深圳宝安国际机场", "交通设施服务", "机场道1011号", "宝安区", "22.6329", "113.8145"},
    };

    /** Fresh items each call, since the app overwrites their names. */
    public static List<PoiItem> all() {
        List<PoiItem> items = new ArrayList<>();
        for (String[] r : ROWS) {
            PoiItem item = new PoiItem(r[0], new LatLonPoint(Double.parseDouble(r[5]), Double.parseDouble(r[6])), r[1], r[3]);
            item.setProvinceName("广东省");
            item.setCityName("深圳市");
            item.setAdName(r[4]);
            item.typeDes = r[2];
            items.add(item);
        }
        return items;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Whether the place's name, address or district holds the keyword, and it lies in the city (if one is given). */
    public static boolean matches(PoiItem item, String keyword, String city) {
        boolean keywordOk = keyword == null || keyword.isEmpty() || item.getTitle().contains(keyword)
                || item.getSnippet().contains(keyword) || item.getAdName().contains(keyword);
        return keywordOk && (city == null || city.isEmpty() || item.getCityName().startsWith(city) || city.startsWith(item.getCityName()));
    }
}
