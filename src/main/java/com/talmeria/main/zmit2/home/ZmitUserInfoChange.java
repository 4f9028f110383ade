/*
 * Shows the nickname and avatar passed in and lets each be changed. A picked or captured picture
 * is shrunk, written as a JPEG in the cache directory and uploaded by sendIcon on a worker thread;
 * a new nickname goes out through sendNick the same way. Both workers pass the server's reply to
 * answer, which turns the result code into a message for mHandler and leaves error text in
 * failDesc. mHandler, on the main thread, closes the loading dialog and then applies the change
 * held in newIcon or newNick, shows the error, or opens the login screen.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Edits one's own profile, opened from one's own profile with the extras "nickName" and
 * "userIcon": the avatar (camera or gallery through PopWindowTest, sent with
 * LogicProxy.sendUserImage as 100023 with the file part "userimage") and the nickname (100003,
 * which carries the nickname beside the password fields); the password row opens
 * ZmitUserPasswordChange.
 */
public class ZmitUserInfoChange extends MBaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	protected static final int REQUEST_PICK_PHOTO = 100;
	protected static final int REQUEST_TAKE_PHOTO = 101;
	/**
	 * Size in pixels: decode samples down toward it and writeHead caps each side at it.
	 */
	private static final int HEAD_SIZE = 300;

	/**
	 * Codes for mHandler; answer posts the success code it is given, or FAILED or RELOGIN.
	 */
	private static final int NICK_SUCCESS = 0, FAILED = 1, ICON_SUCCESS = 2, RELOGIN = 7;

	private LogicProxy lc = new LogicProxy();
	private LoadingData progressDialog;
	private ImageView titleBack;
	private TextView titleInfo;
	private ImageView iconIv;
	private TextView nickTv;
	private LinearLayout shade;
	private PopWindowTest menuWindow;
	private String nickName;
	/**
	 * Set on the main thread before the nickname request starts and read by mHandler on success.
	 */
	private String newNick;
	/**
	 * The picture shown once the upload succeeds, held while the request runs.
	 */
	private Bitmap newIcon;
	private String failDesc;
	/**
	 * The default head picture stands in while loading, for an empty URL and on failure; loaded
	 * images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.zmit_head).showImageForEmptyUri(R.drawable.zmit_head)
			.showImageOnFail(R.drawable.zmit_head).cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_userinfo_change);
		setNeedBackGesture(true);
		progressDialog = new LoadingData(this);

		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(this);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("编辑资料");
		iconIv = (ImageView) findViewById(R.id.mit_id_userinfo_change_icon_image);
		nickTv = (TextView) findViewById(R.id.mit_id_userinfo_change_nick_text);
		shade = (LinearLayout) findViewById(R.id.mit_id_userinfo_change_shade);
		findViewById(R.id.mit_id_userinfo_change_icon).setOnClickListener(this);
		findViewById(R.id.mit_id_userinfo_change_nick).setOnClickListener(this);
		findViewById(R.id.mit_id_userinfo_change_password).setOnClickListener(this);

		nickName = getIntent().getStringExtra("nickName");
		// A literal "null" string counts as no nickname, so the label and the edit dialog start
		// empty.
		if (nickName == null || "null".equals(nickName)) {
			nickName = "";
		}
		nickTv.setText(nickName);
		// the profile passes "" for the icon; the signed-in user's avatar is known then
		String icon = getIntent().getStringExtra("userIcon");
		if (icon == null || icon.length() == 0) {
			// Falls back from user_image_url to head_image_url when the former is empty;
			// ICON_SUCCESS sets both.
			icon = StaticString.user_image_url.length() > 0 ? StaticString.user_image_url
					: StaticString.head_image_url;
		}
		ImageLoader.getInstance().displayImage(icon, iconIv, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mit_id_title_change_back:
			finish();
			break;
		case R.id.mit_id_userinfo_change_icon:
			// The shade sits under the popup and is hidden by the dismiss listener, however the
			// popup closes.
			shade.setVisibility(View.VISIBLE);
			menuWindow = new PopWindowTest(this, itemsOnClick, shade);
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					shade.setVisibility(View.GONE);
				}
			});
			menuWindow.showAtLocation((View) findViewById(R.id.mit_id_userinfo_change_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.mit_id_userinfo_change_nick:
			showNickDialog();
			break;
		case R.id.mit_id_userinfo_change_password:
			startActivity(new Intent(this, ZmitUserPasswordChange.class));
			break;
		}
	}

	/** The popup's two rows: the camera returns a small picture, the gallery a content Uri. */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			if (v.getId() == R.id.mit_id_change_icon_take_photo) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
			} else if (v.getId() == R.id.mit_id_change_icon_from_photo) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PICK_PHOTO);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data change nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picked = null;
		if (requestCode == REQUEST_TAKE_PHOTO && data.getExtras() != null) {
			// The camera's "data" extra is a small thumbnail bitmap, used as it is.
			picked = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
			picked = decode(data.getData());
		}
		if (picked == null) {
			ToastUtil.showShortToast(this, "无法读取所选图片");
			return;
		}
		// Written on the main thread, so the worker only uploads and then deletes the file.
		final File file = writeHead(picked);
		if (file == null) {
			ToastUtil.showShortToast(this, "无法保存头像图片");
			return;
		}
		newIcon = picked;
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				sendIcon(file);
			}
		}).start();
	}

	/** The picked picture, decoded at about HEAD_SIZE on its shorter side. */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			// The first pass reads only the size and consumes the stream, so it is opened again
			// for the real decode.
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Doubles the sample size while the shorter side would still be at least HEAD_SIZE one
			// step further: for 4000×3000 it goes 2, 4, 8 and stops, as 3000/16 = 187, giving
			// about 500×375.
			while (Math.min(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= HEAD_SIZE) {
				opts.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the avatar as a JPEG of at most HEAD_SIZE pixels a side, for the upload. */
	private File writeHead(Bitmap bitmap) {
		// Example: 500×375 gives scale 300/500 = 0.6 and a 300×225 JPEG; pictures already within
		// 300 px keep their size.
		float scale = Math.min(1f, (float) HEAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap head = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
				Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true) : bitmap;
		// The timestamp keeps names apart between uploads; sendIcon deletes the file afterwards.
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void sendIcon(File file) {
		try {
			JSONObject result = lc.sendUserImage("100023", file.getAbsolutePath(), "userimage");
			// The reply's headimgURL travels as the message object for ICON_SUCCESS.
			answer(result, ICON_SUCCESS, result.optString("headimgURL"));
		} catch (WSError e) {
			e.printStackTrace();
			failDesc = e.getTip(this);
			mHandler.sendEmptyMessage(FAILED);
		} finally {
			// Runs whether the upload returned or threw, so each cached JPEG is removed after its
			// one upload.
			file.delete();
		}
	}

	private void showNickDialog() {
		View view = getLayoutInflater().inflate(R.layout.zmit_layout_userinfo_nick_change, null);
		final EditText nickEt = (EditText) view.findViewById(R.id.zmit_id_change_nickname);
		nickEt.setText(nickName);
		nickEt.setSelection(nickName.length());
		new AlertDialog.Builder(this).setTitle("修改昵称").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newNick = nickEt.getText().toString().trim();
						// An empty nickname only shows a toast; an unchanged one sends nothing.
						if (newNick.length() == 0) {
							ToastUtil.showShortToast(ZmitUserInfoChange.this, "昵称不能为空");
						} else if (!newNick.equals(nickName)) {
							progressDialog.show();
							new Thread(new Runnable() {
								public void run() {
									sendNick(newNick);
								}
							}).start();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void sendNick(String nick) {
		try {
			// no password fields: only the nickname changes
			answer(lc.requestChangePassword(null, null, nick), NICK_SUCCESS, null);
		} catch (WSError e) {
			e.printStackTrace();
			failDesc = e.getTip(this);
			mHandler.sendEmptyMessage(FAILED);
		}
	}

	/** result "1" posts success, "100" a login that has run out, anything else the error text. */
	private void answer(JSONObject result, int success, Object obj) {
		String code = result.optString("result");
		if ("1".equals(code)) {
			// Only the success message carries an object; failures leave their text in failDesc,
			// set before posting.
			mHandler.obtainMessage(success, obj).sendToTarget();
		} else if ("100".equals(code)) {
			// An expired login takes its text from exception_desc, while other failures go through
			// BaseTools.getErrorString.
			failDesc = result.optString("exception_desc");
			mHandler.sendEmptyMessage(RELOGIN);
		} else {
			failDesc = BaseTools.getErrorString(result);
			mHandler.sendEmptyMessage(FAILED);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(progressDialog);
			switch (msg.what) {
			case NICK_SUCCESS:
				// The shared nickname, the field the next dialog starts from and the label are all
				// updated.
				StaticString.nickname = newNick;
				nickName = newNick;
				nickTv.setText(newNick);
				ToastUtil.showShortToast(ZmitUserInfoChange.this, "昵称修改成功");
				break;
			case ICON_SUCCESS:
				String url = (String) msg.obj;
				// An empty URL leaves the stored URLs unchanged, yet the new picture is still
				// shown.
				if (url != null && url.length() > 0) {
					StaticString.head_image_url = url;
					StaticString.user_image_url = url;
				}
				// Shows the local bitmap rather than reloading it from the server.
				iconIv.setImageBitmap(newIcon);
				ToastUtil.showShortToast(ZmitUserInfoChange.this, "头像修改成功");
				break;
			case RELOGIN:
				ToastUtil.showShortToast(ZmitUserInfoChange.this, failDesc);
				Intent i = new Intent(ZmitUserInfoChange.this, LoginActivity.class);
				i.putExtra("postcontent", 12345);
				// The login screen opens over this one, which stays open.
				startActivity(i);
				break;
			default:
				ToastUtil.showShortToast(ZmitUserInfoChange.this, failDesc);
				break;
			}
		}
	};
}
