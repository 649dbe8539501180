/*
 * Builds a home action bar with a menu icon, a search icon and a text field, and reports user
 * actions to one HomeActionbarListener. The search icon either opens the field, by giving it focus
 * and forcing the keyboard, or closes or clears it. The field's focus listener swaps the icon
 * between the search and close drawables and resets the text. Typed text is forwarded live only
 * while the field has focus, and the keyboard's search action sends the final query. The listener
 * is set after construction, and every callback checks it for null, so events before then are
 * dropped.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.BaseApplication;

public class HomeActionbar extends RelativeLayout {

    private RelativeLayout rlAll;
    private ImageView ivSearch;
    private AppCompatEditText et;
    private ImageView ivMenu;
    private HomeActionbarListener homeActionbarListener;
    private BaseApplication application;
    public void setHomeActionbarListener(HomeActionbarListener homeActionbarListener) {
        this.homeActionbarListener = homeActionbarListener;
    }

    public HomeActionbar(Context context) {
        super(context);
        initView();
    }

    public HomeActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Theme, typeface and config all come from the application object, so the application context
     * must be a BaseApplication or this cast throws a ClassCastException.
     */
    private void initView() {
        application = (BaseApplication) getContext().getApplicationContext();
        View view = inflate(getContext(), R.layout.view_home_action_bar, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        rlAll = view.findViewById(R.id.view_home_action_bar_all);
        ivSearch = view.findViewById(R.id.view_home_action_bar_ivSearch);
        et = view.findViewById(R.id.view_home_action_bar_et);
        et.setTypeface(application.baseTypeface.getRegular());
        ivMenu = view.findViewById(R.id.view_home_action_bar_ivMenu);

        // When getQc_r() returns 0, both the search icon and the field are hidden, and only the
        // menu icon stays reachable.
        if (application.baseConfig.getQc_r() == 0) {
            ivSearch.setVisibility(GONE);
            et.setVisibility(GONE);
        }


        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeActionbarListener != null) {
                    homeActionbarListener.onClickMenu();
                }
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There are three cases. Focused and empty closes the search. Focused with text
                // only clears the text, and afterTextChanged then reports "" because focus is
                // kept. Unfocused opens the search.
                if (et.isFocused()) {
                    if (et.getText().toString().isEmpty()) {
                        // Clearing focus also fires the focus listener below, which hides the
                        // keyboard, resets the icon and empties the field. This branch then calls
                        // onClickSearch(false).
                        et.clearFocus();
                        if (application.isDarkTheme()) {
                            ivSearch.setImageResource(R.drawable.icon_search);
                        } else {
                            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
                        }
                        if (homeActionbarListener != null) {
                            homeActionbarListener.onClickSearch(false);
                        }
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    } else {
                        et.setText("");
                    }
                } else {
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED asks for the keyboard even though focus was requested from code
                    // rather than by a tap on the field.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });


        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The focus check keeps text changes made while unfocused, such as the reset in
                // the focus listener, from reaching onChangedSearch. Changes from clickSuggestion
                // and the clear branch do reach it while the field is focused.
                if (et.isFocused()) {
                    if (homeActionbarListener != null) {
                        homeActionbarListener.onChangedSearch(et.getText().toString());
                    }
                }
            }
        });
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true. Any other
                // action returns false and gets the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (homeActionbarListener != null) {
                        homeActionbarListener.search(et.getText().toString());
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        et.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the listener gets onClickSearch(true) followed by
                // onChangedSearch(""), whatever the field currently holds.
                if (hasFocus) {
                    if (application.isDarkTheme()) {
                        ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
                    } else {
                        ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
                    }
                    if (homeActionbarListener != null) {
                        homeActionbarListener.onClickSearch(true);
                        homeActionbarListener.onChangedSearch("");
                    }
                } else {

                    if (application.isDarkTheme()) {
                        ivSearch.setImageResource(R.drawable.icon_search);
                    } else {
                        ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    // The field is emptied on every focus loss, so reopening search starts blank.
                    // The field is already unfocused here, so afterTextChanged does not forward
                    // this change.
                    et.setText("");
                }
            }
        });

        // Dark theme keeps what the layout sets for these views. Light theme swaps in the dark
        // menu and search icons and the application's dark text colour.
        if (!application.isDarkTheme()) {
            ivMenu.setImageResource(R.drawable.ext_ic_menu_dark);
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
            et.setTextColor(application.getColorDark());
        }


    }

    /**
     * Puts s in the field with the cursor at its end. If the field is focused, afterTextChanged
     * forwards s through onChangedSearch. This neither moves focus nor submits a search.
     */
    public void clickSuggestion(String s) {
        if (et != null) {
            et.setText(s);
            et.setSelection(s.length());
        }
    }

    /**
     * Returns true when it consumes the back press by closing an open search, and false when the
     * field is unfocused so the caller can handle back. Closing runs the focus listener, which
     * hides the keyboard and clears the text, before onClickSearch(false).
     */
    public boolean onBackPressedExt() {
        if (et != null) {
            if (et.isFocused()) {
                et.clearFocus();
                if (homeActionbarListener != null) {
                    homeActionbarListener.onClickSearch(false);
                }
                return true;
            }
        }
        return false;
    }


}
