package com.ixvodex.media.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.model.Setting;

/**
 * Base of the home screen's fragments: gives them the host MainActivity, the shared Setting, the
 * bound playback service, and the way to push a screen over the home screen.
 */
public class BaseFragment extends Fragment {
    /**
     * The host activity, set while the fragment is attached to a MainActivity.
     */
    public MainActivity myActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            myActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myActivity = null;
    }

    public Setting getSetting() {
        return Setting.getInstance(null);
    }

    public IMediaPlaybackService getMService() {
        return myActivity == null ? null : myActivity.getMService();
    }

    /**
     * Pushes the fragment over the home screen, sliding in from the right; back pops it.
     */
    public void pushFragment(MainActivity activity, Fragment fragment) {
        activity.pushFragment(fragment);
    }
}
