package com.ixvodex.media.models;

import java.util.ArrayList;

/** Gson shape of the search server's reply: {"search":[{video_id, name, thumbnail, thumbnail_disc, time}]}. */
public class ResultYoutubeV3 {
    private ArrayList<Search> search = new ArrayList<>();

    public ArrayList<Search> getSearch() {
        return search;
    }

    /** One video. thumbnail is the small image, thumbnail_disc a larger one; time is the duration text. */
    public static class Search {
        private String video_id;
        private String name;
        private String thumbnail;
        private String thumbnail_disc;
        private String time;

        public Search() {
        }

        public Search(String video_id, String name, String thumbnail, String thumbnail_disc, String time) {
            this.video_id = video_id;
            this.name = name;
            this.thumbnail = thumbnail;
            this.thumbnail_disc = thumbnail_disc;
            this.time = time;
        }

        public String getVideo_id() {
            return video_id;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getThumbnail_disc() {
            return thumbnail_disc;
        }

        public String getTime() {
            return time;
        }
    }
}
