package com.talmeria.main.zmit2.commom.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are text labels. Each item view comes from the item layout (or is a
 * plain TextView when there is none); the label inside it is the view with the item text id, or
 * the item view itself when that id is 0. The item at currentItem starts in the large text size,
 * the others in the small one; every label made is kept in getTestViews so the owner can resize
 * them as the selection moves.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private static final int LABEL_COLOR = 0xFF333333;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int currentItem;
	private int maxsize;
	private int minsize;
	private final ArrayList<View> textViews = new ArrayList<View>();
	private List<DataSetObserver> observers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentItem, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Every label view this adapter has made. */
	public ArrayList<View> getTestViews() {
		return textViews;
	}

	/** Text of the item at the index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView != null ? cachedView : createItemView(itemResourceId, parent);
		TextView label = findLabel(view, itemTextResourceId);
		if (label != null) {
			if (!textViews.contains(label)) {
				textViews.add(label);
			}
			CharSequence text = getItemText(index);
			label.setText(text == null ? "" : text);
			label.setTextSize(index == currentItem ? maxsize : minsize);
			label.setTextColor(LABEL_COLOR);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
		}
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// Slots beyond the ends stay blank.
		return null;
	}

	private View createItemView(int resource, ViewGroup parent) {
		if (resource > 0) {
			return inflater.inflate(resource, parent, false);
		}
		return newLabel();
	}

	private TextView newLabel() {
		TextView tv = new TextView(context);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	/**
	 * The label inside an item view. An item layout without the label gets one added, so the
	 * wheel still shows its text.
	 */
	private TextView findLabel(View view, int textResource) {
		if (textResource == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		View found = view.findViewById(textResource);
		if (found instanceof TextView) {
			return (TextView) found;
		}
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (found == null && view instanceof ViewGroup) {
			TextView tv = newLabel();
			tv.setId(textResource);
			((ViewGroup) view).addView(tv);
			return tv;
		}
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new ArrayList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}
}
