/*
 * Adapts this package's adapter and listener types to the commom.wheel.widget.views wheel it
 * extends. setViewAdapter wraps a WheelViewAdapter from this package in the parent's adapter
 * interface, each method forwarding to the given adapter. addChangingListener wraps a listener so
 * that it receives this subclass as the wheel.
 */
package com.talmeria.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.widget.adapters.WheelViewAdapter;

/**
 * The picker wheel of commom.wheel.widget.views for the adapters and listeners of this package:
 * the adapter is handed on to it, and the changing listeners hear of this wheel.
 */
public class WheelView extends com.talmeria.main.zmit2.commom.wheel.widget.views.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(final WheelViewAdapter adapter) {
		// A null adapter is passed on as null rather than wrapped, since a wrapper around null
		// would fail on its first forwarded call; data set observers register on the given adapter
		// itself, so its change notices reach the wheel directly.
		setViewAdapter(adapter == null ? null
				: new com.talmeria.main.zmit2.commom.wheel.widget.adapters.WheelViewAdapter() {
					@Override
					public View getItem(int index, View cachedView, ViewGroup parent) {
						return adapter.getItem(index, cachedView, parent);
					}

					@Override
					public int getItemsCount() {
						return adapter.getItemsCount();
					}

					@Override
					public View getEmptyItem(View cachedView, ViewGroup parent) {
						return adapter.getEmptyItem(cachedView, parent);
					}

					@Override
					public void registerDataSetObserver(DataSetObserver observer) {
						adapter.registerDataSetObserver(observer);
					}

					@Override
					public void unregisterDataSetObserver(DataSetObserver observer) {
						adapter.unregisterDataSetObserver(observer);
					}
				});
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		// Each call adds a new wrapper object around the listener.
		addChangingListener(new com.talmeria.main.zmit2.commom.wheel.widget.views.OnWheelChangedListener() {
			@Override
			public void onChanged(com.talmeria.main.zmit2.commom.wheel.widget.views.WheelView wheel,
					int oldValue, int newValue) {
				// WheelView.this passes this subclass rather than the parent-typed wheel the
				// parent reports, so the listener gets the package's own WheelView.
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
