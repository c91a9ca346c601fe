package com.jalnetra.wearlibrary.wear.util;

/**
 * What a row of a WearListView shows for its item.
 */
public abstract class WearListViewAdpater<T> {
    public abstract String getText(T item);

    public abstract int getBulletIcon(T item);
}
