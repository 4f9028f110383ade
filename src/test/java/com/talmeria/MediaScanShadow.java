package com.talmeria;

import java.io.File;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * For an app that targets an SDK below 30, Android has the media provider scan a camera's output
 * file before the camera gets it. Robolectric has no media provider: here the scan gives the
 * file's own URI back, so the camera writes into the file the app named.
 */
@Implements(MediaStore.class)
public class MediaScanShadow extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
