/*
 * Callback that receives the ItemHome234 behind a tapped row of ListAudioView234Adapter.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.entity.ItemHome234;

public interface ListAudioView234AdapterListener {
    public void onClick(ItemHome234 item);
}
