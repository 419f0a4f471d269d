package com.oblator.smartTws.view.pop;

import android.content.Context;

/**
 * Bottom popup asking for a new song sheet's name: the name popup with an empty field; confirm
 * reports the text as typed.
 */
public class AddSheetPop extends SetNamePop {

    public AddSheetPop(Context context) {
        super(context);
    }

    public void setData(String title) {
        // An empty preset, so the name field starts blank.
        setData(title, "");
    }
}
