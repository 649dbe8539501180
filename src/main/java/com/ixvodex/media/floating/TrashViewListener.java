package com.ixvodex.media.floating;

/**
 * Callbacks of {@link TrashView}: the action icon needs its size updated, and the show/hide
 * animations start and end (type TrashView.ANIMATION_OPEN or ANIMATION_CLOSE).
 */
public interface TrashViewListener {
    void onUpdateActionTrashIcon();

    void onTrashAnimationStarted(int animationCode);

    void onTrashAnimationEnd(int animationCode);
}
