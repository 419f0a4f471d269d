package com.oblator.smartTws.bean;

/**
 * A row of the music lists: a sheet header (isHead) or a track of the sheet it names.
 */
public class Song {
    public String name;
    public String path;
    public int resourceId;
    /**
     * All fields take Java defaults, so a new Song is a non-header, unselected, collapsed row.
     */
    public boolean isExpand;
    public boolean isHead;
    public boolean isSelect;
    public String sheet;
    public int sheetNum;
}
