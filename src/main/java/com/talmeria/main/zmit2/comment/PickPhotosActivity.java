package com.talmeria.main.zmit2.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.mainChina.R;
import com.talmeria.util.ToastUtil;

import java.io.File;

/**
 * A screen that sends pictures with what is written on it (a review, shop photos, a check-in):
 * pictures are taken with the camera or picked from the albums (ImageGridActivity) into Bimp,
 * at most the number given to startPicking; imgNum is how many more may be added.
 */
public abstract class PickPhotosActivity extends MBaseActivity {

	static final int TAKE_PICTURE = 101;
	static final int PICK_PICTURES = 102;

	/** How many more pictures may be added. */
	public int imgNum;
	protected int maxImg;
	private String cameraPath;

	/** Starts with no picture picked. */
	protected void startPicking(int max) {
		maxImg = max;
		imgNum = max;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		ImageGridActivity.list = null;
	}

	/** Bimp has new paths to turn into gallery entries (the gallery adapter's update). */
	protected abstract void picksChanged();

	/** What is left to add after the gallery changed. */
	protected void countPicks() {
		imgNum = Math.max(0, maxImg - Bimp.bmp.size());
	}

	/** Offers the camera or the albums for one more picture. */
	public void initSelectPicPopupWindow() {
		if (imgNum <= 0) {
			ToastUtil.showShortToast(this, "最多添加" + maxImg + "张图片");
			return;
		}
		new AlertDialog.Builder(this).setTitle("添加图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePicture();
						} else {
							Intent intent = new Intent(PickPhotosActivity.this, ImageGridActivity.class);
							intent.putExtra("max", imgNum);
							startActivityForResult(intent, PICK_PICTURES);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void takePicture() {
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			if (cameraPath != null && new File(cameraPath).length() > 0) {
				Bimp.drr.add(cameraPath);
				picksChanged();
			} else {
				ToastUtil.showShortToast(this, "拍照失败");
			}
		} else if (requestCode == PICK_PICTURES && resultCode == RESULT_OK) {
			picksChanged();
		}
	}
}
