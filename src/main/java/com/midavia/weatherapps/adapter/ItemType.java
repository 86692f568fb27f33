package com.midavia.weatherapps.adapter;

/**
 * The sticker editor's items. The first three are the tools, in the order of the tool bar and of
 * ResultActivity.onToolSelected's cases.
 */
public enum ItemType {
    REMOVE_ALL,
    LOCK,
    REFRESH,
    STICKER
}
