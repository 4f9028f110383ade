/*
 * Keeps decoded chat images in memory so repeated lookups avoid decoding the same file again. It
 * is a single shared instance with two tiers: a small access-ordered map holding strong
 * references, and a map of soft references that receives entries evicted from the first. Lookups
 * try the first tier, then the second, then read "path + name + .jpeg" from disk and put the
 * result into the first tier. Entries are keyed by name alone, while the path is used only to
 * build the file location.
 */
package com.talmeria.main.zmit2.chat.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.common.FileUtil;
import com.talmeria.main.zmit2.chat.common.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	/**
	 * Holds at most MAX_CAPACITY bitmaps by strong reference; it is a LinkedHashMap in access
	 * order, so its eldest entry is the least recently used.
	 */
	private HashMap<String, Bitmap> mFirstCache;
	/**
	 * Holds bitmaps evicted from mFirstCache through soft references, which the garbage collector
	 * may clear when memory runs low.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondCache;
	private static final ImageCache mInstance = new ImageCache();
	private static final int MAX_CAPACITY = 10;

	private ImageCache() {
		mSecondCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

		// The third argument true sets access order, so each get or put moves the key to the
		// newest end.
		mFirstCache = new LinkedHashMap<String, Bitmap>(MAX_CAPACITY, 0.75f,
				true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// With MAX_CAPACITY 10, the 11th distinct put pushes the least recently used
				// bitmap into mSecondCache and removes it here.
				if (size() > MAX_CAPACITY) {
					mSecondCache.put(eldest.getKey(), new SoftReference<Bitmap>(
							eldest.getValue()));
					return true;
				} else {
					return false;
				}
			}
		};
	}
	public static ImageCache getInstance() {
		return mInstance;
	}
	//第一步,从第一级缓存(LinkedHashMap类型的)里面去找图片
	//第二步,如果第一级获取不到，就去第二级缓存(ConcurrentHashMap类型的)里面去找图片
	//第三步,如果第二级获取也不到，就去文件里读取缓存图片
	public Bitmap getBitmap(String path,String name) {
		Bitmap bmp = getFromFirstCache(name);
		if (bmp == null) {
			bmp = getFromSecondCache(name);
			bmp = (bmp == null) ? getBitmapFromFile(path,name) : bmp;

		}
		return bmp;
	}


	public Bitmap getChatSmallBitmapFromRemote(String path, String name) {
		Bitmap bmp = getFromFirstCache(name);
		if (bmp == null) {
			bmp = getFromSecondCache(name);
			if(bmp == null){
				// If this decode returns null, nothing is cached and the method falls through to
				// return the null held in bmp.
				Bitmap bitmap = ImageUtil.getSmallChatBitmap(path + name + ".jpeg");
				if(bitmap != null){
					Bitmap bit_chat;

					// 大屏幕放大两倍，其余保持原尺寸
					if(AppApplication.getScreenWidth()  > 700 ){
						if(AppApplication.getScreenHeight() > 1000){
							bit_chat = ImageUtil.getImgThumbnail(bitmap, 2 * bitmap.getWidth() , 2 * bitmap.getHeight());
						}else{
							bit_chat = ImageUtil.getImgThumbnail(bitmap, 1 * bitmap.getWidth() , 1 * bitmap.getHeight());
						}
					}else{
						bit_chat = ImageUtil.getImgThumbnail(bitmap, 1 * bitmap.getWidth() , 1 * bitmap.getHeight());
					}

					mFirstCache.put(name, bit_chat);

					return bit_chat; 
				}
			}else{
				return bmp;
			}
		}
		return bmp;
	}



	public byte[] getBitmapBytes(String path, String name) {
		Bitmap bmp = getBitmap(path,name);
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Re-encodes at JPEG quality 100, so the bytes come from the decoded bitmap and not from
		// the file on disk.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
		return buffer.toByteArray();
	}

	public Bitmap cacheBitmapFromFile(String key,Bitmap bitmap) {
		FileUtil.writeBitmapToFile( key,bitmap);
		mFirstCache.put(key, bitmap);
		return bitmap;
	}
	public void cacheBitmap(String path, String name, Bitmap bitmap) {
		mFirstCache.put(name, bitmap);
		FileUtil.writeBitmapToFile(path+name+".jpeg",bitmap);
	}

	public void cacheBitmap(String path, String name, byte[] buffer,
			boolean isvideo) {
		Bitmap bitmap_original = BitmapFactory.decodeByteArray(buffer, 0,
				buffer.length);
		// Scales relative to a 320x480 screen. A 640x960 screen gives 2.0 on both axes, so the
		// video thumbnail becomes 140x160.
		float width_Proportion = (float)(AppApplication.getScreenWidth()/320.0);
		float height_Proportion = (float)(AppApplication.getScreenHeight()/480.0);

		if (isvideo) {
			Bitmap bitmap = ImageUtil.getImgThumbnail(bitmap_original,(int)(70 * width_Proportion),(int)( 80 * height_Proportion));
			cacheBitmap(path, name, bitmap);
		}else{

			// Non-video images are written only to disk; a later getBitmap call decodes them from
			// the file into the first tier.
			FileUtil.writeBitmapToFile(path+name+".jpeg",bitmap_original);
		}
	}
	private Bitmap getFromFirstCache(String key) {
		Bitmap bitmap = mFirstCache.get(key);
		if (bitmap != null) {
			// Removing and re-putting the key places the entry at the most recently used end, so
			// it is evicted last.
			mFirstCache.remove(key);
			mFirstCache.put(key, bitmap);
		}
		return bitmap;
	}
	private Bitmap getFromSecondCache(String key) {
		Bitmap bitmap = null;
		try
		{
			SoftReference<Bitmap> sr = mSecondCache.get(key);
			if (sr != null) {
				bitmap = sr.get();
				// A cleared soft reference is dropped so the map does not keep dead entries.
				if (bitmap == null) {
					mSecondCache.remove(key);
				}
			}

		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
		return bitmap;
	}
	private Bitmap getBitmapFromFile(String path,String name) {
		// The result is put into the first tier even when the read returns null.
		Bitmap bitmap  = FileUtil.getBitmapFromFile(path+name+".jpeg",null);
		mFirstCache.put(name,bitmap);
		return bitmap;
	}
}
