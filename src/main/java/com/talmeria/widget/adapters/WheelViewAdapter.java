package com.talmeria.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Gets count of items
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a view for an item in the wheel
     * 
     * @param index the item index
     * @param cachedView the old view for reusage. May be NULL if the old view is not exist.
     * @param parent the wheel container that will contain the view.
     * @return the wheel item view. 
     * If NULL is returned then nothing will be showed in this item slot in the wheel.
     * MUST NOT be a ViewGroup instance. Put it to FrameLayout if you need item container.
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a view for an empty item
     * 
     * @param cachedView the old view for reusage. May be NULL if the old view is not exist.
     * @param parent the wheel container that will contain the view.
     * @return the wheel item view. 
     * If NULL is returned then nothing will be showed for this item in the wheel.
     * MUST NOT be a ViewGroup instance. Put it to FrameLayout if you need item container.
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer the object that gets notifications about changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * 
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
