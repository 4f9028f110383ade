// Stand-in for the chips library (de.pecheur.chips): a text field of comma-separated names, each
// finished name ("name, ") shown as a chip. Names come from typing, from the drop-down of the
// adapter's suggestions, or from append(name). The text (getText) stays the plain list,
// "a, b, c, ". Delete right after a chip removes the whole chip. When set to shrink on focus loss,
// the field keeps to one line while it has no focus.
package de.pecheur.chips;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;

public class ChipEditTextView extends MultiAutoCompleteTextView {

	private static final char SEPARATOR = ',';

	private SimpleChipCreator creator = new SimpleChipCreator(false);
	private boolean shrinkOnFocusLoss = true;
	private boolean shrunk;

	public ChipEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTokenizer(new CommaTokenizer());
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				markChips(s);
			}
		});
	}

	/** Who draws the chips. */
	public void setCreator(SimpleChipCreator creator) {
		this.creator = creator;
		markChips(getText());
	}

	/** Whether the field shrinks to one line when it loses focus. */
	public void setOnFocusShrinkChips(boolean shrink) {
		shrinkOnFocusLoss = shrink;
		applyShrink(hasFocus());
	}

	/** Appended text that is a bare name becomes a finished entry, hence a chip. */
	@Override
	public void append(CharSequence text, int start, int end) {
		CharSequence part = text.subSequence(start, end);
		String name = part.toString().trim();
		if (name.length() > 0 && name.indexOf(SEPARATOR) < 0) {
			CharSequence entry = new CommaTokenizer().terminateToken(name);
			super.append(entry, 0, entry.length());
		} else {
			super.append(text, start, end);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		applyShrink(focused);
	}

	private void applyShrink(boolean focused) {
		boolean shrink = shrinkOnFocusLoss && !focused;
		if (shrink != shrunk) {
			shrunk = shrink;
			setMaxLines(shrink ? 1 : Integer.MAX_VALUE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			Editable text = getText();
			int cursor = getSelectionStart();
			if (cursor > 0 && cursor == getSelectionEnd()) {
				SimpleChipCreator.ChipSpan[] chips = text.getSpans(cursor - 1, cursor,
						SimpleChipCreator.ChipSpan.class);
				for (SimpleChipCreator.ChipSpan chip : chips) {
					if (text.getSpanEnd(chip) == cursor) {
						text.delete(text.getSpanStart(chip), cursor);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Covers each finished entry (name, separator and the space after it) with a chip. */
	private void markChips(Editable text) {
		if (text == null) {
			return;
		}
		for (SimpleChipCreator.ChipSpan old : text.getSpans(0, text.length(),
				SimpleChipCreator.ChipSpan.class)) {
			text.removeSpan(old);
		}
		if (creator == null) {
			return;
		}
		int entryStart = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != SEPARATOR) {
				continue;
			}
			int end = i + 1;
			while (end < text.length() && text.charAt(end) == ' ') {
				end++;
			}
			int nameStart = entryStart;
			while (nameStart < i && text.charAt(nameStart) == ' ') {
				nameStart++;
			}
			String name = text.subSequence(nameStart, i).toString().trim();
			if (name.length() > 0) {
				text.setSpan(creator.createChip(getContext(), name), nameStart, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			entryStart = end;
			i = end - 1;
		}
	}
}
