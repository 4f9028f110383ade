package com.talmeria.main.zmit2.commom.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.main.zmit2.commom.wheel.widget.adapters.WheelViewAdapter;

/**
 * Text picker wheel with the older API: items come from a WheelAdapter of strings and are shown
 * as centred one-line labels in the text size set by setTextSize (pixels). Scrolling, flinging
 * and resting on an item are done by the view based wheel this class extends.
 */
public class WheelView extends com.talmeria.main.zmit2.commom.wheel.widget.views.WheelView {
	private static final int TEXT_COLOR = 0xFF333333;

	private WheelAdapter adapter;
	private float textSize;

	/** Shows the strings of the current adapter as labels. */
	private final WheelViewAdapter textAdapter = new WheelViewAdapter() {
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
				return null;
			}
			TextView label = cachedView instanceof TextView ? (TextView) cachedView : newLabel();
			int pad = (int) (textSize / 2);
			label.setPadding(pad, pad, pad, pad);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			String text = adapter.getItem(index);
			label.setText(text == null ? "" : text);
			return label;
		}

		@Override
		public int getItemsCount() {
			return adapter == null ? 0 : adapter.getItemsCount();
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// The string adapters are fixed; a new adapter or text size rebinds the wheel instead.
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
	}

	private TextView newLabel() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextColor(TEXT_COLOR);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setViewAdapter(textAdapter);
	}

	/** Sets the item text size in pixels; the labels already shown are rebuilt in the new size. */
	public void setTextSize(int size) {
		if (size > 0 && size != textSize) {
			textSize = size;
			if (adapter != null) {
				setViewAdapter(textAdapter);
			}
		}
	}
}
