// Stand-in for the AMap search SDK's com.amap.api.services.help.InputtipsQuery.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
