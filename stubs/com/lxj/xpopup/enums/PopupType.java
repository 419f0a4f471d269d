package com.lxj.xpopup.enums;

/** Stand-in for XPopup's PopupType (com.lxj.xpopup, not served): where a popup opens. */
public enum PopupType {
    Center, Bottom, AttachView
}
