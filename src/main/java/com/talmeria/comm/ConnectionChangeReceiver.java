/*
 * Shows a short toast when a connectivity broadcast arrives while no active network is connected.
 * Broadcasts with any other action are ignored, and no state is kept between them.
 */
package com.talmeria.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network-change receiver (register for ConnectivityManager.CONNECTIVITY_ACTION): tells the user
 * when the device has lost its network connection.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as having no active network, so the toast still
		// shows.
		NetworkInfo info = manager == null ? null : manager
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
