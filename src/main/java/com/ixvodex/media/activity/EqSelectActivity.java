/*
 * Lists EQ presets in a RecyclerView and lets the user pick one or name and store a new one. A
 * picked preset's id goes back to the caller with result code 11, while back or close returns
 * RESULT_OK with no data. The add panel (rlAdd holding etAdd) opens from the add button, or at
 * start when the launching intent carries isAdd true. OK inserts the preset on a background thread
 * through a Room database owned by this activity, then hides the panel and refreshes the list on
 * the UI thread.
 */
package com.ixvodex.media.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.adapter.SelectEqAdapter;
import com.ixvodex.media.adapter.SelectEqAdapterListener;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.EqSetting;

public class EqSelectActivity extends BaseActivity {
    private ImageView ivBack;
    private ImageView ivAdd;
    private RecyclerView rcView;
    private SelectEqAdapter selectEqAdapter;

    //Add EQ Session
    private RelativeLayout rlAdd;
    private EditText etAdd;
    private AppDatabase appDatabase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eq);
        // Built once per activity instance and closed in onDestroy. Room rejects queries on the
        // main thread by default, which is why the insert below runs on a new Thread.
        appDatabase = Room.databaseBuilder(baseActivity,
                AppDatabase.class, "database").build();
        //Init
        TextView tvTitle = findViewById(R.id.activity_select_eq_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getRegular());
        rcView = findViewById(R.id.activity_select_eq_rcView);
        // The adapter gets the object returned by EqSetting.getInstance(null). New presets reach
        // it through EqSetting.addEqInstance, and notifyDataSetChanged then redraws the list.
        selectEqAdapter = new SelectEqAdapter(baseActivity,
                EqSetting.getInstance(null), new SelectEqAdapterListener() {
            @Override
            public void onClick(EqSetting item) {
                Intent intent = new Intent();
                intent.putExtra("id", item.id);
                // Code 11 plus the "id" extra lets the caller tell a choice apart from the plain
                // RESULT_OK sent on back.
                setResult(11, intent);
                finish();
            }
        });
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(selectEqAdapter);
        ivAdd = findViewById(R.id.activity_select_eq_ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
                // goneDialog does.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        ivBack = findViewById(R.id.activity_select_eq_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the light theme needs the dark title color and dark icons; the dark theme keeps the
        // layout defaults.
        if (!baseApplication.isDarkTheme()) {
            tvTitle.setTextColor(ContextCompat.getColor(baseActivity,
                    R.color.theme_dar_color));
            ivBack.setImageResource(R.drawable.ic_close_dark_48dp);
            ivAdd.setImageResource(R.drawable.ic_add_dark_48dp);
        }

        TextView tvAddTitle = findViewById(R.id.favorite_view_rlAdd_tvTitle);
        TextView tvAddOk = findViewById(R.id.favorite_view_rlAdd_tvOk);
        TextView tvAddCancel = findViewById(R.id.favorite_view_rlAdd_tvCancel);
        etAdd = findViewById(R.id.favorite_view_rlAdd_et);
        tvAddTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAddOk.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAddCancel.setTypeface(baseApplication.baseTypeface.getMedium());
        etAdd.setTypeface(baseApplication.baseTypeface.getRegular());
        // rlAdd and etAdd are assigned after the ivAdd listener is set, but that listener only
        // runs on a click, after onCreate has finished, so both fields are set by then.
        rlAdd = findViewById(R.id.favorite_view_rlAdd);
        // Tapping the panel's background dismisses it the same way as Cancel.
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneDialog();
            }
        });
        tvAddOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and leaves the panel open. A name made only of
                // spaces passes this check.
                if (etAdd.getText().toString() == null
                        || etAdd.getText().toString().equals("")) {
                    Toast.makeText(baseActivity,
                            getString(R.string.play_list_add_et_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The thread reads etAdd's text before goneDialog clears it. That is only true
                // because goneDialog is posted after insert returns. The value insert returns goes
                // straight into addEqInstance with the DAO.
                new Thread() {
                    @Override
                    public void run() {
                        EqSetting.addEqInstance(
                                appDatabase.eqSettingDao(),
                                appDatabase.eqSettingDao()
                                        .insert(new EqSetting(etAdd.getText().toString())));
                        // View changes and the adapter refresh must happen on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goneDialog();
                                selectEqAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();

            }
        });
        tvAddCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneDialog();
            }
        });

        // When the intent has no extras, getExtras gives null and getBoolean throws. The catch
        // swallows that, so the panel simply stays hidden.
        try {
            Bundle bundle = getIntent().getExtras();
            boolean isAdd = bundle.getBoolean("isAdd", false);
            if (isAdd) {
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clearing the text means the next opening starts empty. The keyboard is hidden with etAdd's
     * window token to undo the forced show.
     */
    private void goneDialog() {
        rlAdd.setVisibility(View.GONE);
        etAdd.setText("");
        InputMethodManager imm = (InputMethodManager)
                baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etAdd.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database built in onCreate is this screen's own.
        appDatabase.close();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, otherwise it
        // would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
