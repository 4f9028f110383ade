/*
 * Wheel adapter over a fixed array: the count is the array length (0 for a null array), and each
 * index gets a centred one-line TextView showing that element's toString(), reusing the cached
 * view the wheel offers when it is a TextView.
 */
package com.talmeria.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array; each item is shown as a centred one-line label of its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	/**
	 * Label text size in sp and an opaque ARGB dark grey.
	 */
	private static final int TEXT_SIZE_SP = 18;
	private static final int TEXT_COLOR = 0xFF333333;

	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An index out of range, which is every index when the array is null or empty, yields null
		// rather than throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A cached view of any other kind is ignored and a new label is built, so the cast is
		// never applied to a non-TextView.
		TextView label = cachedView instanceof TextView ? (TextView) cachedView : newLabel();
		T item = items[index];
		// A null element shows as empty text rather than the word null.
		label.setText(item == null ? "" : item.toString());
		return label;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// Empty slots get no view; the wheel receives null.
		return null;
	}

	private TextView newLabel() {
		TextView tv = new TextView(context);
		// 8dp padding converted to pixels, e.g. 24px at density 3.0.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TEXT_SIZE_SP);
		tv.setTextColor(TEXT_COLOR);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
