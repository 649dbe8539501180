/*
 * Robolectric test of the YouTube home tab, which loads its history list from a JSON file under
 * the app's files directory. The test writes two saved videos as a PlaylistYoutube with Gson
 * before the tab is built, waits until both rows are bound, then deletes the first one. The
 * deletion must update both the adapter and the file, and the test confirms the file by reading it
 * back.
 */
package com.ixvodex.media.view;

import static com.ixvodex.media.YoutubeTestKit.pauseFrames;
import static com.ixvodex.media.YoutubeTestKit.video;
import static com.ixvodex.media.YoutubeTestKit.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.models.PlaylistYoutube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTabHomeTest {
    @Test
    public void historyTabListsTheHistoryAndDeletesAnEntry() throws Exception {
        pauseFrames();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The tab reads youtube/history.txt under the files directory; the folder is created first
        // so the write has a parent directory.
        File history = new File(activity.getFilesDir(), "youtube/history.txt");
        history.getParentFile().mkdirs();
        PlaylistYoutube saved = new PlaylistYoutube();
        saved.getSearch().addAll(Arrays.asList(video("AAAAAAAAAAA"), video("BBBBBBBBBBB")));
        BaseUtil.writeTxtFile(history, new Gson().toJson(saved));

        YoutubeTabHome tab = new YoutubeTabHome(activity);
        activity.setContentView(tab);
        RecyclerView rc = tab.findViewById(R.id.view_youtube_tab_home_rcView);
        // Rows are bound after construction, so the test polls until both entries are shown.
        waitFor(() -> rc.getChildCount() == 2);
        assertEquals("Video AAAAAAAAAAA", ((TextView) rc.getChildAt(0).findViewById(R.id.item_youtube_search_tvName)).getText().toString());

        // Deleting row 0 removes video A, leaving one row and one saved entry, video B, in the
        // rewritten file.
        rc.getChildAt(0).findViewById(R.id.item_youtube_search_ivMore).performClick();
        assertEquals(1, rc.getAdapter().getItemCount());
        PlaylistYoutube left = new Gson().fromJson(BaseUtil.readTxtFile(history), PlaylistYoutube.class);
        assertEquals(1, left.getSearch().size());
        assertEquals("BBBBBBBBBBB", left.getSearch().get(0).getVideo_id());
    }
}
