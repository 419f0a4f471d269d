package com.oblator.smartTws.bean;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The user's song sheets by name, in the order they were made.
 */
public class SongSheet {
    /**
     * LinkedHashMap keeps insertion order; putting an existing name again replaces its list but
     * keeps its place.
     */
    private LinkedHashMap<String, List<Music>> sheet = new LinkedHashMap<>();

    public LinkedHashMap<String, List<Music>> getSheet() {
        return sheet;
    }

    public void setSheet(LinkedHashMap<String, List<Music>> sheet) {
        this.sheet = sheet;
    }
}
