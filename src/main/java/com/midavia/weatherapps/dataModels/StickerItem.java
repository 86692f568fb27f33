/*
 * Holds one sticker's name, drawable and item type. All three are set once in the constructor and
 * are only read after that.
 */
package com.midavia.weatherapps.dataModels;

import android.graphics.drawable.Drawable;

import com.midavia.weatherapps.adapter.ItemType;

/**
 * One entry of the sticker grid.
 */
public class StickerItem {
    private final String name;
    private final Drawable drawable;
    private final ItemType type;

    public StickerItem(String name, Drawable drawable, ItemType type) {
        this.name = name;
        this.drawable = drawable;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public ItemType getType() {
        return type;
    }
}
