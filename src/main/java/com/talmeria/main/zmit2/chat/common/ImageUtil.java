/*
 * Produces resized bitmaps for chat messages: it loads an image through FileUtil, or takes one
 * already decoded, and scales it with a Matrix, either to a target size or by given factors.
 * getVideoThumbnail grabs a full-screen frame with ThumbnailUtils and shrinks it to a size derived
 * from the screen.
 */
package com.talmeria.main.zmit2.chat.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.talmeria.main.AppApplication;

public class ImageUtil {
	
	public static Bitmap getImg(String path){
		Bitmap bitmap = FileUtil.getBitmapFromFile(path,null);
		return bitmap;
	}
	public static Bitmap getImgThumbnail(String path,int width,int height){
		Bitmap bitmap_origan = FileUtil.getBitmapFromFile(path,null);


		int w_old = bitmap_origan.getWidth();
		int h_old = bitmap_origan.getHeight();
		// Each axis scales on its own, so the aspect ratio is not kept. For example, 200x100 to
		// 50x50 uses factors 0.25 and 0.5.
		float scaleWidth = ((float) width) / w_old;
		float scaleHeight = ((float) height) / h_old;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap_origan, 0,
				0, w_old, h_old, matrix, true); 
		return resizedBitmap;
	}
	public static Bitmap getImgThumbnail(Bitmap bit_origan,int width,int height){
		Bitmap resizedBitmap;
		// This overload returns null for a null input instead of scaling.
		if(bit_origan == null){
			resizedBitmap = null;
		}else{
			int w_old = bit_origan.getWidth();
			int h_old = bit_origan.getHeight();
			float scaleWidth = ((float) width) / w_old;
			float scaleHeight = ((float) height) / h_old;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizedBitmap = Bitmap.createBitmap(bit_origan, 0,
					0, w_old, h_old, matrix, true); 
		}
		return resizedBitmap;
	}
	
	/**
	 * The arguments are scale factors rather than pixel sizes, so 0.5f and 0.5f halve both sides.
	 */
	public static Bitmap getImgThumbnail(Bitmap bit_origan,float scal_width,float scal_height){
		int w_old = bit_origan.getWidth();
		int h_old = bit_origan.getHeight();
		
		float scaleWidth = scal_width;
		float scaleHeight = scal_height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bit_origan, 0,
				0, w_old, h_old, matrix, true); 
		return resizedBitmap;
	}
	
	public static Bitmap getSmallChatBitmap(String path) {
		// 按文件给出的缩放值读取图片
		int[] scals = FileUtil.getScalValue(path);
		Bitmap bitmap = FileUtil.getBitmapFromFile(path,scals[0],scals[1]);
		return bitmap;
	}
	
	public static Bitmap getVideoThumbnail(String filePath)  
	{  
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,  
				MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);   

		
		float width_Proportion = (float)(AppApplication.getScreenWidth()/320.0);
		float height_Proportion = (float)(AppApplication.getScreenHeight()/480.0);
		
		// The 80x90 base is stretched by the screen's ratio to 320x480. A 480x800 screen gives
		// (int)(80*1.5)=120 and (int)(90*1.667)=150.
		return getImgThumbnail(bitmap, (int)(80 * width_Proportion), (int)(90 * height_Proportion));

	}  
	
	
}
