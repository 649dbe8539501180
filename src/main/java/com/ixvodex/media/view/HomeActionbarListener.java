package com.ixvodex.media.view;

/**
 * Receives what HomeActionbar hands back to its host: the menu tap and the search field's state,
 * text and search action.
 */
public interface HomeActionbarListener {
    void onClickMenu();

    void onClickSearch(boolean active);

    void onChangedSearch(String text);

    void search(String text);
}
