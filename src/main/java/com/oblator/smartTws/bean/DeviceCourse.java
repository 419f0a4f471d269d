package com.oblator.smartTws.bean;

import java.io.Serializable;

/**
 * A model's how-to video: the model name and the video's raw resource.
 */
public class DeviceCourse implements Serializable {
    private String name;
    private int resourceId;

    /**
     * Both fields are fixed at construction; there are no setters.
     */
    public DeviceCourse(String name, int resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }
}
