package com.ixvodex.media.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.view.FolderView;
import com.ixvodex.media.view.YoutubeTabHome;

import org.jetbrains.annotations.NotNull;

/**
 * The home screen's library: the six pages of ViewPagerListItemAdapter (library, youtube,
 * playlist, album, artist, folder) under their titles. While searching, the search results take
 * the pager's place; the dim layer on top fades in behind popups. A song tap on a page goes to
 * MainActivity.onClickFile.
 */
public class ListFile extends Fragment {
    private ViewPager vp;
    private View searchHolder;
    private ViewPagerListItemAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vp = view.findViewById(R.id.fragment_list_file_vp);
        searchHolder = view.findViewById(R.id.fragment_list_file_search);
        adapter = new ViewPagerListItemAdapter(requireContext(), new FolderView.OnClickFile() {
            @Override
            public void onClick(@NotNull AudioData audioFile, int typeList, @NotNull String folder) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onClickFile(audioFile, typeList, folder);
                }
            }
        }, this);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The playlists page shown again reads its counts and songs afresh.
                if (position == 2) adapter.getListView().get(2).setSelect("");
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onPageChanged(position);
                }
            }
        });
    }

    /** The page shown, 0 library to 5 folder. */
    public int getCurrentItem() {
        return vp == null ? 0 : vp.getCurrentItem();
    }

    public void setCurrentItem(int page) {
        if (vp != null) vp.setCurrentItem(page);
    }

    /** Lists the YouTube page's history again. */
    public void refreshYoutube() {
        if (adapter != null) ((YoutubeTabHome) adapter.getListView().get(1)).refreshData();
    }

    /** The page's own back step (closing an open group); false when it had nothing to close. */
    public boolean onBackPressed() {
        return adapter != null && adapter.getListView().get(getCurrentItem()).onClickBack() != 0;
    }

    /** Shows the search results (R.id.fragment_list_file_search) in place of the pages, or back. */
    public void showSearch(boolean show) {
        if (vp == null) return;
        searchHolder.setVisibility(show ? View.VISIBLE : View.GONE);
        vp.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** Fades the dim layer in (VISIBLE from the start) or out (GONE at the end) over 400 ms. */
    public void dim(final boolean on) {
        if (getView() == null) return;
        final View background = getView().findViewById(R.id.fragment_list_file_background);
        background.animate().cancel();
        if (on) background.setVisibility(View.VISIBLE);
        background.animate().setDuration(400).alpha(on ? 1f : 0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!on) background.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Songs or videos were added to a playlist (AddSongActivity / AddVideoToPlaylist): the
        // playlist page re-reads what it shows.
        if (requestCode == 1235 && resultCode == Activity.RESULT_OK && adapter != null) {
            adapter.getListView().get(2).setSelect("");
        }
    }
}
