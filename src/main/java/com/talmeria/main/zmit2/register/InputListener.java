package com.talmeria.main.zmit2.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * Watcher for the user name and password boxes: account names and passwords take no Chinese
 * characters or spaces, so a typed one is removed again with a short hint.
 */
public class InputListener implements TextWatcher {

	private Context context;
	private Toast toast;

	public InputListener(Context context) {
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		for (int i = s.length() - 1; i >= 0; i--) {
			char c = s.charAt(i);
			if (c == ' ' || (c >= '\u4e00' && c <= '\u9fa5')) {
				if (toast == null) {
					toast = Toast.makeText(context, "不能输入中文或者空格", Toast.LENGTH_SHORT);
				}
				toast.show();
				// the delete calls this watcher again, which removes any further ones (pasted text)
				s.delete(i, i + 1);
				return;
			}
		}
	}
}
