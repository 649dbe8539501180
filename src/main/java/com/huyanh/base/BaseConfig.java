package com.huyanh.base;

import java.util.ArrayList;

/**
 * The app's settings file (assets/config.json, or files/config.json when present), read with Gson.
 * Field names are the JSON keys.
 */
public class BaseConfig {
    /** 2 sends YouTube searches to a host of list_host; any other value uses the WebView search. */
    private int search_option;
    /** Base URLs of the search hosts, without a trailing slash; one is picked at random per search. */
    private ArrayList<String> list_host = new ArrayList<>();
    /** 0 hides the search in the home action bar. */
    private int qc_r;
    private ThumnailConfig thumnail_config = new ThumnailConfig();

    public int getSearch_option() {
        return search_option;
    }

    public ArrayList<String> getList_host() {
        return list_host;
    }

    public int getQc_r() {
        return qc_r;
    }

    public ThumnailConfig getThumnail_config() {
        return thumnail_config;
    }

    /**
     * Where ad rows go in the lists: the first after {@code start} list items, then one after every
     * {@code distance} further items, and only where a list item follows. A distance of 0 or less
     * means no ad rows, and then every position is its own list index.
     * Example, start 2 and distance 3 over 7 items: rows are i0 i1 AD i2 i3 i4 AD i5 i6 (9 rows).
     */
    public static class ThumnailConfig {
        private int start;
        private int distance;

        private boolean hasAds() {
            return distance > 0;
        }

        /** Rows for a list of listSize items, ad rows included. */
        public int getSizeList(int listSize) {
            if (!hasAds() || listSize <= start) return listSize;
            return listSize + (listSize - start - 1) / distance + 1;
        }

        /** True when the row at this adapter position is an ad row. */
        public boolean isAds(int position) {
            return hasAds() && position >= start && (position - start) % (distance + 1) == 0;
        }

        /** The list index of the row at this adapter position: the position minus the ad rows before it. */
        public int getRealPosition(int position) {
            if (!hasAds() || position < start) return position;
            return position - ((position - start) / (distance + 1) + 1);
        }
    }
}
