package com.talmeria.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Club information and management page. Extras: club (Club), name (title), fromActivity
 * ("ClubHome" or "ZmitMyclub"). Everyone sees the club's data and its member list; managers (版主,
 * 创建者 or the club's CLUB_BM) also get editing, pending applications, banned members and the
 * logo upload (100023); members other than the creator may quit (1105).
 */
public class ClubDetail extends MBaseActivity {
	private static final int REQUEST_PICK_LOGO = 1;
	private static final int QUIT_SUCCESS = 1;
	private static final int UPLOAD_SUCCESS = 2;
	private static final int REQUEST_FAIL = 3;
	private static final int LOGIN_EXPIRED = 4;

	/** Labels of the member types 0..4 sent by the server. */
	private static final String[] MEMBER_TYPE = { "未加入", "准成员", "正式成员", "版主",
			"创建者" };

	private Club club;
	private String titleName;
	private ImageView logoView;
	private LoadingData loadingDialog;
	private LogicProxy lc = new LogicProxy();
	private String failDesc;
	private Bitmap pickedLogo;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(loadingDialog);
			switch (msg.what) {
			case QUIT_SUCCESS:
				showShortToast("已退出俱乐部");
				finish();
				break;
			case UPLOAD_SUCCESS:
				showShortToast("俱乐部头像已更换");
				if (pickedLogo != null) {
					logoView.setImageBitmap(pickedLogo);
				}
				break;
			case REQUEST_FAIL:
				showTip(failDesc);
				break;
			case LOGIN_EXPIRED:
				showShortToast(failDesc);
				Intent login = new Intent(ClubDetail.this, LoginActivity.class);
				StaticString.myStartActivity(login, ClubDetail.this, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setNeedBackGesture(true);
		Bundle bundle = getIntent().getExtras();
		club = bundle == null ? null : (Club) bundle.getSerializable("club");
		if (club == null) {
			finish();
			return;
		}
		titleName = bundle.getString("name");
		if (titleName == null || titleName.length() == 0) {
			titleName = club.getCnName();
		}
		loadingDialog = new LoadingData(this);
		setContentView(buildContent());
		showLogo();
	}

	private View buildContent() {
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(back);
		TextView title = new TextView(this);
		title.setText(titleName);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		titleBar.addView(title, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar);

		ScrollView scroll = new ScrollView(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		scroll.addView(content);
		root.addView(scroll, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout head = new LinearLayout(this);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		logoView = new ImageView(this);
		logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int logoSize = (int) (72 * density);
		head.addView(logoView, new LinearLayout.LayoutParams(logoSize, logoSize));
		LinearLayout names = new LinearLayout(this);
		names.setOrientation(LinearLayout.VERTICAL);
		names.setPadding(pad, 0, 0, 0);
		TextView cnName = new TextView(this);
		cnName.setText(club.getCnName());
		cnName.setTextSize(18);
		cnName.setTextColor(Color.BLACK);
		names.addView(cnName);
		TextView enName = new TextView(this);
		enName.setText(club.getEName());
		enName.setTextColor(Color.DKGRAY);
		names.addView(enName);
		head.addView(names);
		content.addView(head);

		addInfo(content, "分类", club.getCategory());
		addInfo(content, "版主", club.getManagerUserId());
		addInfo(content, "成员数", club.getMemberCount());
		String articles = club.getArticleCount();
		if (articles == null || articles.length() == 0) {
			articles = club.getThemeCount();
		}
		addInfo(content, "文章数", articles);
		addInfo(content, "创建时间", club.getCreateTime());
		addInfo(content, "我的身份", memberTypeLabel());
		addInfo(content, "简介", club.getDescrpiton());

		addAction(content, "俱乐部成员", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMembers();
			}
		});
		if (isManager()) {
			addAction(content, "修改俱乐部资料", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClubDetail.this,
							ClubAlterDetail.class);
					intent.putExtra("club", club);
					StaticString.myStartActivity(intent, ClubDetail.this, false);
				}
			});
			addAction(content, "待审核成员", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClubDetail.this,
							ClubUndeterminedMemberList.class);
					intent.putExtra("club", club);
					StaticString.myStartActivity(intent, ClubDetail.this, false);
				}
			});
			addAction(content, "禁言成员", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClubDetail.this,
							ClubMemberBanListActivity.class);
					intent.putExtra("enName", club.getEName());
					StaticString.myStartActivity(intent, ClubDetail.this, false);
				}
			});
			addAction(content, "更换俱乐部头像", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent pick = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pick, REQUEST_PICK_LOGO);
				}
			});
		}
		if (isMember() && !"4".equals(club.getUserType())) {
			addAction(content, "退出俱乐部", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmQuit();
				}
			});
		}
		return root;
	}

	private void addInfo(LinearLayout parent, String label, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		TextView view = new TextView(this);
		view.setText(label + "：" + value);
		view.setTextColor(Color.DKGRAY);
		view.setPadding(0, (int) (6 * getResources().getDisplayMetrics().density), 0, 0);
		parent.addView(view);
	}

	private void addAction(LinearLayout parent, String text,
			View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
		parent.addView(button, params);
	}

	private String memberTypeLabel() {
		try {
			int type = Integer.parseInt(club.getUserType());
			if (type >= 0 && type < MEMBER_TYPE.length) {
				return MEMBER_TYPE[type];
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	private boolean isLoggedIn() {
		return StaticString.isLogin && StaticString.user_name != null
				&& StaticString.user_name.length() > 0;
	}

	private boolean isManager() {
		if (!isLoggedIn()) {
			return false;
		}
		String type = club.getUserType();
		return "3".equals(type) || "4".equals(type)
				|| StaticString.user_name.equals(club.getManagerUserId());
	}

	private boolean isMember() {
		String type = club.getUserType();
		return isLoggedIn() && ("1".equals(type) || "2".equals(type)
				|| "3".equals(type) || "4".equals(type));
	}

	private void showLogo() {
		logoView.setImageResource(R.drawable.club_member);
		String logo = club.getLogo();
		if (logo == null || logo.length() == 0
				|| (StaticString.isNoImage && !BaseTools.isWifi(this))) {
			return;
		}
		String url = logo.startsWith("http") ? logo : StaticString.BASE_URL + logo;
		Drawable drawable = new AsyncImageLoader().loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							logoView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (drawable != null) {
			logoView.setImageDrawable(drawable);
		}
	}

	/** Managers get the managing member list, everybody else the read-only one. */
	private void toMembers() {
		Intent intent = new Intent();
		intent.putExtra("club", club);
		intent.putExtra("titlebar", titleName);
		if (isManager()) {
			String count = club.getMemberCount();
			intent.putExtra("memberCount", count == null || count.length() == 0 ? "0" : count);
			intent.setClass(this, ClubMemberAtivity.class);
		} else {
			intent.putExtra("name", titleName);
			intent.setClass(this, ClubMemberList.class);
		}
		StaticString.myStartActivity(intent, this, false);
	}

	private void confirmQuit() {
		new AlertDialog.Builder(this).setIcon(R.drawable.title)
				.setTitle("退出俱乐部")
				.setMessage("确定要退出俱乐部“" + club.getCnName() + "”吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitClub();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void quitClub() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestQuitClub(club.getId(),
							club.getEName());
					report(result, QUIT_SUCCESS);
				} catch (WSError e) {
					failDesc = e.getTip(ClubDetail.this).toString();
					handler.sendEmptyMessage(REQUEST_FAIL);
				}
			}
		}).start();
	}

	/** result "1" is success, "100" an expired login, anything else shows exception_desc. */
	private void report(JSONObject result, int successWhat) {
		String code = result.optString("result");
		if ("1".equals(code)) {
			handler.sendEmptyMessage(successWhat);
		} else {
			failDesc = result.optString("exception_desc");
			if (failDesc.length() == 0) {
				failDesc = "操作失败，请稍后再试";
			}
			handler.sendEmptyMessage("100".equals(code) ? LOGIN_EXPIRED
					: REQUEST_FAIL);
		}
	}

	private void showTip(String message) {
		new AlertDialog.Builder(this).setIcon(R.drawable.title)
				.setTitle(R.string.SC_TIP).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_LOGO || resultCode != RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		final String path = imagePath(data.getData());
		if (path == null) {
			showTip("无法读取所选图片");
			return;
		}
		pickedLogo = decodeSmall(path);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.sendClubImage(path, club.getEName());
					report(result, UPLOAD_SUCCESS);
				} catch (WSError e) {
					failDesc = e.getTip(ClubDetail.this).toString();
					handler.sendEmptyMessage(REQUEST_FAIL);
				}
			}
		}).start();
	}

	/** File path of a picked image; content without a file path is copied to the cache first. */
	private String imagePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = new File(getCacheDir(), "club_logo.jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private Bitmap decodeSmall(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 200
				&& options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
