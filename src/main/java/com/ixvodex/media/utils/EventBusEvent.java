package com.ixvodex.media.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

/** A message on the EventBus: an action name with the values that action carries. */
public class EventBusEvent {
    private final String action;
    private PlayerConstants.PlayerState playerState;
    private long[] list;
    private int position;

    public EventBusEvent(String action) {
        this.action = action;
    }

    public EventBusEvent(String action, PlayerConstants.PlayerState playerState) {
        this.action = action;
        this.playerState = playerState;
    }

    /** A queue of song ids and the index to start from. */
    public EventBusEvent(String action, long[] list, int position) {
        this.action = action;
        this.list = list;
        this.position = position;
    }

    public String getAction() {
        return action;
    }

    public PlayerConstants.PlayerState getPlayerState() {
        return playerState;
    }

    public long[] getList() {
        return list;
    }

    public int getPosition() {
        return position;
    }
}
