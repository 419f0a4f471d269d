/*
 * Holds a data type and a fragment tag string; both are set once through private setters in the
 * constructor, and only the getters are public, so the pair can't change afterwards.
 */
package com.oblator.smartTws.main.tag;

public class MainFragmentTag {
    private int dataType;
    private String fragmentTag;

    public MainFragmentTag(int dataType, String fragmentTag) {
        setDataType(dataType);
        setFragmentTag(fragmentTag);
    }

    private void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    private void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }


    public String getFragmentTag() {
        return fragmentTag;
    }

}
