package com.ixvodex.media.models;

/** A video with a check mark, for lists where rows are picked. */
public class ItemYoutubeExt {
    private final ResultYoutubeV3.Search item;
    private boolean checked;

    public ItemYoutubeExt(ResultYoutubeV3.Search item, boolean checked) {
        this.item = item;
        this.checked = checked;
    }

    public ResultYoutubeV3.Search getItem() {
        return item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
