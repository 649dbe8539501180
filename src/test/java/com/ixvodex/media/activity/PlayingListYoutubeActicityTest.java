/*
 * Opens the YouTube playing list on four one-letter videos with the third one current, then drags
 * the last row to the top and deletes two rows, checking after each step the App's list order and
 * which video stays current. The drag is fed straight into the ItemTouchHelper's callback, and
 * ids() turns the App's list into one string so an order such as "DABC" is compared in a single
 * assert.
 */
package com.ixvodex.media.activity;

import static com.ixvodex.media.YoutubeTestKit.idle;
import static com.ixvodex.media.YoutubeTestKit.pauseFrames;
import static com.ixvodex.media.YoutubeTestKit.video;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayingListYoutubeActicityTest {
    /**
     * Joins the video ids in list order; with one-letter ids, the string spells the order.
     */
    private static String ids(App app) {
        StringBuilder b = new StringBuilder();
        for (ResultYoutubeV3.Search s : app.getYoutubeList()) b.append(s.getVideo_id());
        return b.toString();
    }

    @Test
    public void reorderAndDeleteKeepTheCurrentVideo() throws Exception {
        pauseFrames();
        App app = (App) RuntimeEnvironment.getApplication();
        // Four videos A to D with index 2, C, as the current one.
        app.setupYoutubeList(new ArrayList<>(Arrays.asList(video("A"), video("B"), video("C"), video("D"))), 2);
        // The overlay service is created before the playing-list screen opens.
        Robolectric.buildService(OverlayServiceYoutube.class).create();
        PlayingListYoutubeActicity activity = Robolectric.buildActivity(PlayingListYoutubeActicity.class).setup().get();
        idle();
        RecyclerView rc = activity.findViewById(R.id.activity_playing_list_rcView);
        assertEquals(4, rc.getAdapter().getItemCount());

        // The drag of row 3 to the top, as the attached ItemTouchHelper reports it.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(rc.getItemDecorationAt(0)))
                .onMove(rc, rc.findViewHolderForAdapterPosition(3), rc.findViewHolderForAdapterPosition(0));
        assertEquals("DABC", ids(app));
        // C moves from index 2 to 3 with the drag, so the current index follows the video, not the
        // slot.
        assertEquals(3, app.getPositionCurrentYoutube());

        idle();
        // Rows 0 and 1 now hold D and A; both are selected, then removed with the delete button.
        rc.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_playing_list_youtube_ivSelect).performClick();
        idle();
        rc.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_playing_list_youtube_ivSelect).performClick();
        activity.findViewById(R.id.activity_playing_list_actionbar_tvDelete).performClick();
        idle();
        assertEquals("BC", ids(app));
        // After the delete, C sits at index 1 and is still the current video.
        assertEquals("C", app.getCurrentYoutubeItem().getVideo_id());
        assertEquals(2, rc.getAdapter().getItemCount());
    }
}
