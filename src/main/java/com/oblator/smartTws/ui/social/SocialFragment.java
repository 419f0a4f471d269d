/*
 * Pairs a Fragment with an int type code, such as one of the FRAGMENT_TYPE_ constants, and both
 * stay changeable through setters.
 */
package com.oblator.smartTws.ui.social;

import androidx.fragment.app.Fragment;

public class SocialFragment {
    private Fragment dataFragment;
    private int dataType;

    public static final int FRAGMENT_TYPE_DISCOVERY = 701;
    public static final int FRAGMENT_TYPE_BLOGGER = 702;
    public static final int FRAGMENT_TYPE_PRODUCT_LIST = 703;

    public Fragment getDataFragment() {
        return dataFragment;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataFragment(Fragment dataFragment) {
        this.dataFragment = dataFragment;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Assigns both fields through the setters, which do no checking or conversion.
     */
    public SocialFragment(Fragment dataFragment, int dataType) {
        setDataFragment(dataFragment);
        setDataType(dataType);
    }

}
