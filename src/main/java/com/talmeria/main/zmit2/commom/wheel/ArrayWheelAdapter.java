package com.talmeria.main.zmit2.commom.wheel;

/**
 * Wheel adapter over an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}

	/** Length of the longest item text. */
	@Override
	public int getMaximumLength() {
		int max = -1;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = getItem(i);
			if (text != null) {
				max = Math.max(max, text.length());
			}
		}
		return max;
	}
}
