package com.oblator.smartTws.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * The adapter of the device page's sound effect grid: a BaseRecyclerAdapter, with its row click
 * listener.
 */
public abstract class SoundEffectRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    /**
     * Adds nothing to BaseRecyclerAdapter; subclasses still supply convert.
     */
    public SoundEffectRecyclerAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }
}
