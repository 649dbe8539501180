package com.ixvodex.media.view;

public interface OffScreenDialogListener {
    void onClose();

    void onClickOk();
}
