package com.lxj.xpopup.core;

import android.content.Context;

import com.lxj.xpopup.enums.PopupType;

/** Stand-in for XPopup's BottomPopupView (com.lxj.xpopup, not served): a popup at the bottom of the screen. */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected PopupType getDefaultPopupType() {
        return PopupType.Bottom;
    }
}
