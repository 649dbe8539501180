/*
 * Inflates view_battery_save_floating and adds it centred, at its own wrapped size, inside this
 * RelativeLayout. It exposes two of the inflated children as public fields so callers can change
 * them directly.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.converter.mp3player.videotomp3.R;

public class BatteryFloatingView extends RelativeLayout {


    public RelativeLayout rlAll;
    public ImageView ivBattery;
    public BatteryFloatingView(Context context) {
        super(context);
        initView();
    }

    public BatteryFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BatteryFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors call this, so both public fields are set when construction returns. A
     * field stays null if the layout lacks its id.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.view_battery_save_floating, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(view, params);

        rlAll = view.findViewById(R.id.view_battery_save_floating_all);
        ivBattery = view.findViewById(R.id.view_battery_save_floating_ivBattery);


    }



}
