package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupType;

/** Stand-in for XPopup's popup options (com.lxj.xpopup, not served), as XPopup.Builder sets them. */
public class PopupInfo {
    public View atView;
    public PopupType popupType;
    public Boolean hasShadowBg = true;
}
