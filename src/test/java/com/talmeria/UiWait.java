package com.talmeria;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;

/**
 * Lets the main looper and the app's background threads run until a condition holds, bounded in
 * time.
 */
public class UiWait {

	public interface Condition {
		boolean holds();
	}

	public static boolean until(Condition condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.holds()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
