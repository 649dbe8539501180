package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.converter.mp3player.videotomp3.R;

/**
 * Panel shown on the lock screen after the screen was turned off while a video played: it tells
 * that playback can go on with the screen dimmed, with an OK and a close button.
 */
public class OffScreenDialog extends RelativeLayout {
    private OffScreenDialogListener offScreenDialogListener;

    public OffScreenDialog(Context context) {
        super(context);
        initView();
    }

    public OffScreenDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OffScreenDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_off_screen_dialog, this);
        findViewById(R.id.view_off_screen_dialog_tvOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offScreenDialogListener != null) offScreenDialogListener.onClickOk();
            }
        });
        findViewById(R.id.view_off_screen_dialog_ivClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offScreenDialogListener != null) offScreenDialogListener.onClose();
            }
        });
    }

    public void setOffScreenDialogListener(OffScreenDialogListener offScreenDialogListener) {
        this.offScreenDialogListener = offScreenDialogListener;
    }
}
