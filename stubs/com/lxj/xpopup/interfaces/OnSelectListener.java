package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's OnSelectListener (com.lxj.xpopup, not served): an item picked in a popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
