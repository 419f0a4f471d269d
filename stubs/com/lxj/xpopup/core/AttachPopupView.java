package com.lxj.xpopup.core;

import android.content.Context;

import com.lxj.xpopup.enums.PopupType;

/** Stand-in for XPopup's AttachPopupView (com.lxj.xpopup, not served): a popup under the Builder's atView. */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected PopupType getDefaultPopupType() {
        return PopupType.AttachView;
    }
}
