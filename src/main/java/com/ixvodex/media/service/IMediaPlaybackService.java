package com.ixvodex.media.service;

import android.os.RemoteException;

/**
 * What the screens ask of the local playback service. The service runs in the app's own process and
 * its binder implements this interface; MusicUtils.sService holds it while bound.
 */
public interface IMediaPlaybackService {
    /** The song ids of the queue, in play order. */
    long[] getQueue() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    /** Plays the queue entry at index. */
    void setQueuePosition(int index) throws RemoteException;

    /** Moves one queue entry; the playing entry keeps playing and its index follows it. */
    void moveQueueItem(int from, int to) throws RemoteException;

    /** Replaces the queue and the current index without touching what is playing now. */
    void enqueueNoAction(long[] list, int position) throws RemoteException;

    /** Resumes, or starts the current queue entry when another song (or none) is loaded. */
    void play() throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    void stop() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /** Where the current song is, in ms (0 when none is loaded). */
    long position() throws RemoteException;

    /** The current song's length in ms (0 when none is loaded). */
    long duration() throws RemoteException;

    /** 0 none, 1 normal, 2 auto (played as normal). */
    void setShuffleMode(int mode) throws RemoteException;

    /** 0 none, 1 current song, 2 all. */
    void setRepeatMode(int mode) throws RemoteException;

    /** Seven band gains, -10..10 dB, at 60 Hz, 150 Hz, 400 Hz, 1 kHz, 3 kHz, 8 kHz and 16 kHz; all 0 is flat. */
    void updateEQ(double b60, double b150, double b400, double b1k, double b3k, double b8k, double b16k) throws RemoteException;

    /** A low shelf: corner frequency in Hz and gain in dB (-10..10); (0, 0) is off. */
    void updateBass(double level, double gain) throws RemoteException;

    /** A high shelf: corner frequency in Hz and gain in dB (-10..10); (0, 0) is off. */
    void updateTreble(double level, double gain) throws RemoteException;

    /** Channel volumes, 0..1 each. */
    void updateLeftRight(double left, double right) throws RemoteException;
}
