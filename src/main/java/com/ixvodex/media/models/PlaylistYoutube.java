package com.ixvodex.media.models;

import java.util.ArrayList;

/** Gson shape of files/youtube/history.txt and of the YouTube playlists: {"search":[...]}. */
public class PlaylistYoutube {
    private ArrayList<ResultYoutubeV3.Search> search = new ArrayList<>();

    public ArrayList<ResultYoutubeV3.Search> getSearch() {
        return search;
    }
}
