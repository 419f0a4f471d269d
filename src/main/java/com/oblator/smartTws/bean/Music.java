package com.oblator.smartTws.bean;

/**
 * A track in a song sheet: a file path or a raw resource.
 */
public class Music {
    private String name;
    private String path;
    private int resourceId;

    /**
     * The constructor takes both the path and the resource id and checks neither.
     */
    public Music(String name, String path, int resourceId) {
        this.name = name;
        this.path = path;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getResourceId() {
        return resourceId;
    }
}
