package com.ixvodex.media.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.utils.UtilsKt;

/**
 * The rate-the-app flow: a star dialog; four or five stars go to the store page, fewer go to the
 * feedback step (showFeedback), which mails the typed text to the feedback address.
 */
public class DialogRateManager {

    public static void show(final Activity activity) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
        final RatingBar ratingBar = view.findViewById(R.id.dialog_rate_rb);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_rate_title)
                .setView(view)
                .setNegativeButton(R.string.dialog_rate_later, null)
                .setPositiveButton(R.string.dialog_rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ratingBar.getRating() >= 4) {
                            UtilsKt.rateApp(activity);
                        } else {
                            showFeedback(activity);
                        }
                    }
                })
                .show();
    }

    /**
     * The feedback step: the user types a message, which is handed to a mail app addressed to the
     * feedback address with the app name as subject.
     */
    public static void showFeedback(final Activity activity) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        final EditText et = view.findViewById(R.id.dialog_feedback_et);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_feedback_title)
                .setView(view)
                .setNegativeButton(R.string.dialog_rate_later, null)
                .setPositiveButton(R.string.dialog_feedback_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("mailto:" + activity.getString(R.string.dialog_feedback_email)));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_TEXT, et.getText().toString());
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .show();
    }
}
