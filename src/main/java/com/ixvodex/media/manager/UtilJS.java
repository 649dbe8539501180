package com.ixvodex.media.manager;

import com.ixvodex.media.models.ResultYoutubeV3;

import java.util.ArrayList;

/**
 * Handed to youtubeParse.js as the first argument of parseHTML. The script runs in a Rhino scope
 * without Java package access, so these methods are its only way to build the Java result: an
 * ArrayList of ResultYoutubeV3.Search, which App.runJs converts back with jsToJava.
 */
public class UtilJS {
    public UtilJS() {
    }

    public ArrayList<ResultYoutubeV3.Search> newList() {
        return new ArrayList<>();
    }

    public ResultYoutubeV3.Search newSearch(String videoId, String name, String thumbnail, String thumbnailDisc, String time) {
        return new ResultYoutubeV3.Search(videoId, name, thumbnail, thumbnailDisc, time);
    }
}
