/*
 * Shows one club and runs the member actions on it. The passed Club is drawn at once. Each resume
 * then starts a worker thread that rereads the club, writes the fields back into the same Club
 * object and posts to the handler, which redraws on the UI thread. Join, quit and logo upload work
 * the same way: show the loading dialog, call LogicProxy on a new thread, let report turn the
 * reply into a message code, and let the handler close the dialog and react. failDesc and
 * pickedLogo carry state from worker threads to the handler, and each is set before its message is
 * sent.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Club information and management page. Extras: club (Club), name (title), fromActivity
 * ("ClubHome" or "ZmitMyclub"). The club is shown as passed, then read again (1103) on every
 * resume, so counts changed by the screens it opens are current. Everyone sees the club's data
 * and its members; its managers (版主 and 副版主 of CLUB_BM) also the applications waiting, the
 * banned members and the logo upload (100023); its owner edits it (ClubAlterDetail). A member
 * other than the owner may quit (1105); a logged-in non-member may join or apply (1104).
 */
public class ClubDetail extends MBaseActivity implements View.OnClickListener {
	/**
	 * Request code for the gallery pick; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_PICK_LOGO = 1;
	/**
	 * Message codes posted to the handler by worker threads; REQUEST_FAIL and LOGIN_EXPIRED read
	 * failDesc, so it must be set before either is sent.
	 */
	private static final int LOAD_DETAIL_SUCCESS = 0;
	private static final int QUIT_SUCCESS = 1;
	private static final int UPLOAD_SUCCESS = 2;
	private static final int REQUEST_FAIL = 3;
	private static final int LOGIN_EXPIRED = 4;
	private static final int JOIN_SUCCESS = 5;
	private static final int APPLY_SUCCESS = 6;

	private Club club;
	private String titleName;
	private ImageView logoView;
	private TextView modifyImg, alter;
	private View checkRow, banRow;
	private Button joinButton, quitButton;
	private LoadingData loadingDialog;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Text for REQUEST_FAIL and LOGIN_EXPIRED, written by a worker thread just before it posts the
	 * code.
	 */
	private String failDesc;
	/**
	 * Downsampled preview of the picked logo, kept so UPLOAD_SUCCESS can show it without reading
	 * the club again; it is null when the file could not be decoded.
	 */
	private Bitmap pickedLogo;

	/**
	 * Created with the activity on the UI thread, so every case below runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the screen has started closing are dropped, so nothing is
			// drawn or started for a finished activity.
			if (isFinishing()) {
				return;
			}
			// Every reply closes the loading dialog first, including load replies that never
			// opened it.
			StaticString.closeLoading(loadingDialog);
			switch (msg.what) {
			case LOAD_DETAIL_SUCCESS:
				showClub();
				break;
			case QUIT_SUCCESS:
				showShortToast("已退出俱乐部");
				// RESULT_OK tells the calling screen that the user left the club.
				setResult(RESULT_OK);
				finish();
				break;
			case JOIN_SUCCESS:
				showShortToast(getString(R.string.join_club_success));
				// Rereads the club so the buttons follow the member type the server now reports.
				loadDetail();
				break;
			case APPLY_SUCCESS:
				showShortToast(getString(R.string.apply_for_club_success));
				loadDetail();
				break;
			case UPLOAD_SUCCESS:
				showShortToast("俱乐部头像已更换");
				// When the preview could not be decoded, the upload still succeeded, so only the
				// toast shows and the old logo stays.
				if (pickedLogo != null) {
					logoView.setImageBitmap(pickedLogo);
				}
				break;
			case REQUEST_FAIL:
				showTip(failDesc);
				break;
			case LOGIN_EXPIRED:
				showShortToast(failDesc);
				toLogin();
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
		setContentView(R.layout.activity_clubdetail);
		setNeedBackGesture(true);
		Bundle bundle = getIntent().getExtras();
		// Without a club extra there is nothing to show, so the screen closes at once.
		club = bundle == null ? null : (Club) bundle.getSerializable("club");
		if (club == null) {
			finish();
			return;
		}
		// the member lists read the vice managers as a list; callers pass them as one string
		if (club.getViceManagerUserList() == null) {
			// Example: "amy  bob" is trimmed and split on runs of white space into [amy, bob]; a
			// null or blank value gives an empty list, never [""].
			String vice = nonEmpty(club.getViceManagerUserId(), "").trim();
			club.setViceManagerUserList(vice.length() == 0 ? new ArrayList<String>()
					: new ArrayList<String>(Arrays.asList(vice.split("\\s+"))));
		}
		titleName = bundle.getString("name");
		// An absent or empty name extra falls back to getCnName; titleName is only passed on to
		// the read-only member list.
		if (titleName == null || titleName.length() == 0) {
			titleName = club.getCnName();
		}
		loadingDialog = new LoadingData(this);
		((TextView) findViewById(R.id.tv_middle_title)).setText(getString(R.string.club_detail_title));
		logoView = (ImageView) findViewById(R.id.iv_club_img);
		modifyImg = (TextView) findViewById(R.id.tv_modify_img);
		alter = (TextView) findViewById(R.id.tv_right);
		checkRow = findViewById(R.id.rl_club_member_check_count);
		banRow = findViewById(R.id.rl_club_member_ban_count);
		joinButton = (Button) findViewById(R.id.btn_club_join);
		quitButton = (Button) findViewById(R.id.btn_club_quit);
		findViewById(R.id.ib_left_back).setOnClickListener(this);
		findViewById(R.id.rl_club_member_count).setOnClickListener(this);
		checkRow.setOnClickListener(this);
		banRow.setOnClickListener(this);
		modifyImg.setOnClickListener(this);
		alter.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		// Draws the passed data straight away, and onResume then starts the first reread; the logo
		// is loaded only here, not after each reread.
		showClub();
		showLogo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show too, and again each time a screen opened from here returns, so
		// counts changed there are shown.
		loadDetail();
	}

	@Override
	public void onClick(View v) {
		// Every target gets the club extra; only the three cases that break reach the start call
		// below, and the rest return.
		Intent intent = new Intent();
		intent.putExtra("club", club);
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			return;
		case R.id.rl_club_member_count:
			toMembers();
			return;
		case R.id.rl_club_member_check_count:
			intent.setClass(this, ClubUndeterminedMemberList.class);
			break;
		case R.id.rl_club_member_ban_count:
			// The ban list also receives getEName as enName.
			intent.putExtra("enName", club.getEName());
			intent.setClass(this, ClubMemberBanListActivity.class);
			break;
		case R.id.tv_right:
			intent.setClass(this, ClubAlterDetail.class);
			break;
		case R.id.tv_modify_img:
			// Opens the system gallery; the chosen image comes back in onActivityResult under
			// REQUEST_PICK_LOGO.
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, REQUEST_PICK_LOGO);
			return;
		case R.id.btn_club_join:
			join();
			return;
		case R.id.btn_club_quit:
			confirmQuit();
			return;
		default:
			return;
		}
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Draws every field from club, then decides visibility. It is called from onCreate and after
	 * each successful reread, always on the UI thread.
	 */
	private void showClub() {
		setText(R.id.tv_club_name_ch, club.getCnName());
		setText(R.id.tv_club_name_en, club.getEName());
		setText(R.id.tv_total_theme_count, getString(R.string.club_info_club_theme_count) + " "
				+ nonEmpty(club.getThemeCount(), "0"));
		setText(R.id.tv_total_article_count, getString(R.string.club_info_club_article_count) + " "
				+ nonEmpty(club.getArticleCount(), "0"));
		setText(R.id.tv_club_intro, club.getDescrpiton());
		String visit = club.getVisitLimit();
		String post = club.getPostLimit();
		// The permission line is blank only when both limits are empty; otherwise both labels
		// show, even if one value is empty.
		setText(R.id.tv_club_permission, visit.length() == 0 && post.length() == 0 ? ""
				: getString(R.string.club_info_club_view_type) + "：" + visit + "　"
						+ getString(R.string.club_info_club_post_article_type) + "：" + post);
		setText(R.id.tv_club_member_count, nonEmpty(club.getMemberCount(), "0"));
		setText(R.id.tv_club_member_check_count, nonEmpty(club.getUndeterminedUserNum(), "0"));
		setText(R.id.tv_club_member_ban_count, nonEmpty(club.getClubDENY_CNT(), "0"));
		setText(R.id.tv_club_admin, club.getManagerUserId());
		setText(R.id.tv_club_admin_small, nonEmpty(club.getViceManagerUserId(), "无"));
		// When no creator is known, the manager is shown as the creator.
		setText(R.id.tv_club_creator, nonEmpty(club.getCreateId(), club.getManagerUserId()));
		setText(R.id.tv_club_creat_time, club.getCreateTime());
		setText(R.id.tv_club_category, club.getCategory());
		// A CLUB_TYPE of 1 shows 公开; any other value, including the 0 that optInt gives for a
		// missing key, shows 私密.
		setText(R.id.tv_club_type, club.getClubPermission() == 1 ? "公开" : "私密");

		// Managers are the owner and the vice managers; only they see the pending row, the ban row
		// and the logo link.
		boolean manager = isManager();
		checkRow.setVisibility(manager ? View.VISIBLE : View.GONE);
		banRow.setVisibility(manager ? View.VISIBLE : View.GONE);
		modifyImg.setVisibility(manager ? View.VISIBLE : View.GONE);
		// Only the owner, the first name of CLUB_BM, may edit the club.
		alter.setVisibility(isLoggedIn() && StaticString.user_name.equals(club.getManagerUserId())
				? View.VISIBLE : View.GONE);
		// The owner cannot quit, but other members can; a user who is not logged in is never a
		// member.
		quitButton.setVisibility(isMember() && !StaticString.user_name.equals(club.getManagerUserId())
				? View.VISIBLE : View.GONE);
		// Example: member type "-2" with join way "1" shows the button, and a tap then leads to
		// the application dialog.
		joinButton.setVisibility(isLoggedIn() && !isMember() && !"1".equals(club.getUserType())
				&& !"0".equals(club.getJoinType()) ? View.VISIBLE : View.GONE);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}

	/**
	 * Treats null and "" alike; a value made only of spaces is kept as it is.
	 */
	private static String nonEmpty(String value, String otherwise) {
		return value == null || value.length() == 0 ? otherwise : value;
	}

	private boolean isLoggedIn() {
		// All three must hold: the login flag is set, and the user name is neither null nor empty.
		return StaticString.isLogin && StaticString.user_name != null
				&& StaticString.user_name.length() > 0;
	}

	/** The owner or a vice manager named in CLUB_BM. */
	private boolean isManager() {
		if (!isLoggedIn()) {
			return false;
		}
		List<String> vice = club.getViceManagerUserList();
		return StaticString.user_name.equals(club.getManagerUserId())
				|| (vice != null && vice.contains(StaticString.user_name));
	}

	private boolean isMember() {
		// Member type "2" is the only value taken as membership.
		return isLoggedIn() && "2".equals(club.getUserType());
	}

	/** Reads the club again (1103); a private club the user is not in keeps what was passed. */
	private void loadDetail() {
		// The network call runs off the UI thread. It writes to club here, and showClub reads club
		// only after the message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestClubDetail(club.getId(), club.getEName(), 0);
					String code = result.optString("result");
					// Code "1" carries data as a JSON string holding an array whose first entry is
					// the club.
					if ("1".equals(code)) {
						readDetail(new JSONArray(result.getString("data")).getJSONObject(0));
					} else if ("6".equals(code)) {
						club.setUserType("-2");
						club.setJoinType(result.optString("joinWay"));
					} else {
						// Other codes, and the exceptions caught below, post nothing, so the
						// screen keeps what it already shows.
						return;
					}
					handler.sendEmptyMessage(LOAD_DETAIL_SUCCESS);
				} catch (WSError e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Copies the reply into the shared club field by field; optString gives "" for a missing key,
	 * so missing fields become empty rather than null.
	 */
	private void readDetail(JSONObject data) {
		club.setId(data.optString("CLUB_ID"));
		club.setCnName(data.optString("CLUB_CNAME"));
		club.setEName(data.optString("CLUB_NAME"));
		club.setCreateId(data.optString("CLUB_OWNER"));
		club.setLogo(data.optString("CLUB_IMG"));
		club.setDescrpiton(data.optString("CLUB_DESC"));
		club.setMemberCount(data.optString("CLUB_MEMBER_TOTAL"));
		club.setArticleCount(data.optString("CLUB_TOTAL"));
		club.setUserType(data.optString("MEMBER_TYPE"));
		club.setCreateTime(data.optString("CLUB_CREATETIME"));
		club.setJoinType(data.optString("CLUB_JOINWAY"));
		club.setCategory(data.optString("CLUB_GROUP"));
		club.setPostLimit(data.optString("CLUB_POST"));
		club.setThemeCount(data.optString("THEME_COUNT"));
		club.setVisitLimit(data.optString("CLUB_VISIT"));
		club.setClubPermission(data.optInt("CLUB_TYPE"));
		club.setClubDENY_CNT(data.optString("CLUB_DENY_CNT"));
		club.setUndeterminedUserNum(data.optString("CLUB_APPLY_CNT"));
		// CLUB_BM: the manager, then the vice managers, separated by white space
		String[] bm = data.optString("CLUB_BM").trim().split("\\s+");
		club.setManagerUserId(bm[0]);
		List<String> vice = new ArrayList<String>(Arrays.asList(bm).subList(1, bm.length));
		club.setViceManagerUserList(vice);
		// Rebuilds the single-space vice string that the admin row and the parsing in onCreate
		// expect, so [bob, cat] becomes "bob cat".
		StringBuilder names = new StringBuilder();
		for (String name : vice) {
			names.append(names.length() == 0 ? "" : " ").append(name);
		}
		club.setViceManagerUserId(names.toString());
	}

	private void showLogo() {
		String logo = club.getLogo();
		// Skips loading when there is no logo, or when the no-image setting is on and the device
		// is off Wi-Fi; the layout's default image then stays.
		if (logo == null || logo.length() == 0
				|| (StaticString.isNoImage && !BaseTools.isWifi(this))) {
			return;
		}
		// Relative logo paths are joined to BASE_URL; values that start with http are used as they
		// are.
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
		// A cached drawable comes back at once; otherwise the call returns null and the callback
		// sets the image when the download ends.
		if (drawable != null) {
			logoView.setImageDrawable(drawable);
		}
	}

	/** Managers get the managing member list, everybody else the read-only one. */
	private void toMembers() {
		Intent intent = new Intent();
		intent.putExtra("club", club);
		intent.putExtra("titlebar", club.getCnName());
		// Managers also receive the member count, and everybody else receives the title name.
		if (isManager()) {
			intent.putExtra("memberCount", nonEmpty(club.getMemberCount(), "0"));
			intent.setClass(this, ClubMemberAtivity.class);
		} else {
			intent.putExtra("name", titleName);
			intent.setClass(this, ClubMemberList.class);
		}
		StaticString.myStartActivity(intent, this, false);
	}

	/** joinWay 2 joins at once; joinWay 1 asks for an application text first. */
	private void join() {
		// Join way "2" sends at once with an empty text; any other way opens the dialog and sends
		// the trimmed text the user typed.
		if ("2".equals(club.getJoinType())) {
			sendJoin("", JOIN_SUCCESS);
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
		final EditText text = (EditText) view.findViewById(R.id.editText);
		new AlertDialog.Builder(this).setTitle(R.string.club_requst_join_tips)
				.setMessage(R.string.club_requst_join_message).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendJoin(text.getText().toString().trim(), APPLY_SUCCESS);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * successWhat picks the toast shown on success: JOIN_SUCCESS for a direct join, APPLY_SUCCESS
	 * for an application. Both then reread the club.
	 */
	private void sendJoin(final String desc, final int successWhat) {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					report(lc.requestJoinClub(club.getId(), club.getEName(), desc), successWhat);
				} catch (WSError e) {
					// A thrown WSError is shown as its tip text in a dialog, never as a login
					// prompt.
					failDesc = e.getTip(ClubDetail.this).toString();
					handler.sendEmptyMessage(REQUEST_FAIL);
				}
			}
		}).start();
	}

	private void confirmQuit() {
		new AlertDialog.Builder(this).setIcon(R.drawable.title)
				.setTitle(R.string.club_quit_button)
				.setMessage("确定要退出俱乐部“" + club.getCnName() + "”吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitClub();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Reached only after the user confirms; on success the handler closes the screen with
	 * RESULT_OK.
	 */
	private void quitClub() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					report(lc.requestQuitClub(club.getId(), club.getEName()), QUIT_SUCCESS);
				} catch (WSError e) {
					failDesc = e.getTip(ClubDetail.this).toString();
					handler.sendEmptyMessage(REQUEST_FAIL);
				}
			}
		}).start();
	}

	/** result "1" is success, "100" (or "6" to a join) a missing login, else exception_desc. */
	private void report(JSONObject result, int successWhat) {
		// Runs on the worker thread and only sets failDesc and posts, leaving all UI work to the
		// handler.
		String code = result.optString("result");
		if ("1".equals(code)) {
			handler.sendEmptyMessage(successWhat);
		} else {
			failDesc = result.optString("exception_desc");
			// An empty exception_desc falls back to the SC_message2 string, so the dialog or toast
			// always has text.
			if (failDesc.length() == 0) {
				failDesc = getString(R.string.SC_message2);
			}
			handler.sendEmptyMessage("100".equals(code) || "6".equals(code) ? LOGIN_EXPIRED
					: REQUEST_FAIL);
		}
	}

	private void toLogin() {
		Intent login = new Intent(this, LoginActivity.class);
		login.putExtra("postcontent", 12345);
		StaticString.myStartActivity(login, this, false);
	}

	private void showTip(String message) {
		new AlertDialog.Builder(this).setIcon(R.drawable.title)
				.setTitle(R.string.SC_TIP).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI end here with nothing
		// shown.
		if (requestCode != REQUEST_PICK_LOGO || resultCode != RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		final String path = imagePath(data.getData());
		if (path == null) {
			showTip("无法读取所选图片");
			return;
		}
		// Decoded before the upload so the handler can show it on success; the upload itself sends
		// the file at path.
		pickedLogo = decodeSmall(path);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					report(lc.sendClubImage(path, club.getEName()), UPLOAD_SUCCESS);
				} catch (WSError e) {
					failDesc = e.getTip(ClubDetail.this).toString();
					handler.sendEmptyMessage(REQUEST_FAIL);
				}
			}
		}).start();
	}

	/** File path of a picked image; content without a file path is copied to the cache first. */
	private String imagePath(Uri uri) {
		// First asks the media provider for a file path and uses it only if that file can be read.
		// A query that throws is treated like a missing path, and the copy below is tried instead.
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
			// Each pick overwrites the same cache file, so only the latest picked image is kept
			// there.
			File file = new File(getCacheDir(), "club_logo.jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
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

	/**
	 * Returns a bitmap reduced by a power of two for as long as both sides stay at least 200
	 * pixels.
	 */
	private Bitmap decodeSmall(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 1000×800 allows sample 2 (500×400) and 4 (250×200), then stops because 1000/8
		// is 125, so it decodes at 250×200. If the bounds could not be read, the sizes are not
		// positive and the sample stays 1.
		while (options.outWidth / (sample * 2) >= 200
				&& options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
