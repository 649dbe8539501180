package com.ixvodex.media.entity;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

/** One group of songs: a folder (name is its path), an artist or an album. */
public class ItemHome234 {
    private String name;
    private ArrayList<AudioData> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AudioData> getList() {
        return list;
    }

    public void setList(ArrayList<AudioData> list) {
        this.list = list;
    }
}
