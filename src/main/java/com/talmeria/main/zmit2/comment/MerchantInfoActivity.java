/*
 * Shows one shop's details and latest reviews, fetched from getShopInfo, and routes the page's
 * buttons to other screens or to favourite calls. onCreate takes the shop from the "merchant"
 * extra or only its id; with a bean the page is drawn at once, otherwise it waits for the load
 * that onResume starts on every resume. The worker thread turns the answer into a new MerchantBean
 * plus a list of review JSON objects and posts them. The handler then replaces bean and comments,
 * redraws through showMerchant and writes the history row. Clicks other than back do nothing until
 * bean is set, and a favourite change updates bean's fav flag only after the server confirms it.
 */
package com.talmeria.main.zmit2.comment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A shop's page: picture, name, stars, cost, the three scores, tags, address,
 * phone, hours, description, its latest reviews, favourite on/off (addFav / deleteFav), "写点评"
 * (DianPingActivity), its photos (IconActivity), check-in (QianDaoActivity) and all its reviews
 * (CommentListActivity). Opened with "shop_id" (int), or with "merchant" (MerchantBean) after
 * adding a shop; loaded with getShopInfo. Each visit is recorded in the reading history as
 * content_type 5.
 */
public class MerchantInfoActivity extends MBaseActivity implements View.OnClickListener {

	/**
	 * Tag and review limits passed along to getShopInfo with the shop id.
	 */
	private static final int TAG_LIMIT = 3;
	private static final int COMMENT_LIMIT = 10;
	/**
	 * Handler codes; LOAD_FAILED and FAV_FAILED both fall to the handler's default branch.
	 */
	private static final int LOADED = 0;
	private static final int LOAD_FAILED = 1;
	private static final int FAV_DONE = 2;
	private static final int FAV_FAILED = 3;
	private static final int LOGIN_OUT = 4;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private int shopId;
	private MerchantBean bean;
	private List<JSONObject> comments = new ArrayList<JSONObject>();
	private String failDesc;
	/**
	 * Hours and the parking/WiFi codes live outside the bean and are filled by the loader; until
	 * the first load they are null and show as empty.
	 */
	private String businessTime, park, wifi;

	private ImageView backIv, iconIv;
	private TextView favTv, nameTv, payTv, scoreTv, typeTv, tagTv, addressTv, contactTv,
			descTv, commentTitleTv;
	private LinearLayout starRow, commentList;
	private Button commentBt, photoBt, signBt;
	private TextView hoursTv;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bean = (MerchantBean) getIntent().getSerializableExtra("merchant");
		// With a "merchant" bean its id is used and "shop_id" is ignored; with neither extra the
		// id is 0.
		shopId = bean != null ? bean.getShop_id() : getIntent().getIntExtra("shop_id", 0);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shop_no_image)
				.showImageForEmptyUri(R.drawable.shop_no_image)
				.showImageOnFail(R.drawable.shop_no_image).cacheInMemory(true).cacheOnDisc(true)
				.build();
		setContentView(R.layout.activity_merchant);
		initView();
		setNeedBackGesture(true);
		// A passed bean is drawn right away so the page is not blank while the fresh copy loads.
		if (bean != null) {
			showMerchant();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also after writing a review
		load();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.backIv);
		favTv = (TextView) findViewById(R.id.tv_fav);
		iconIv = (ImageView) findViewById(R.id.iv_icon);
		nameTv = (TextView) findViewById(R.id.tv_name);
		starRow = (LinearLayout) findViewById(R.id.ll_stars);
		payTv = (TextView) findViewById(R.id.tv_pay);
		scoreTv = (TextView) findViewById(R.id.tv_score);
		typeTv = (TextView) findViewById(R.id.tv_type);
		tagTv = (TextView) findViewById(R.id.tv_tag);
		addressTv = (TextView) findViewById(R.id.tv_address);
		contactTv = (TextView) findViewById(R.id.call);
		hoursTv = (TextView) findViewById(R.id.tv_businessTime);
		descTv = (TextView) findViewById(R.id.tv_desc);
		photoBt = (Button) findViewById(R.id.xiangce);
		signBt = (Button) findViewById(R.id.qiandao_bottom);
		commentBt = (Button) findViewById(R.id.add_comment);
		commentTitleTv = (TextView) findViewById(R.id.tv_commentNum);
		commentList = (LinearLayout) findViewById(R.id.ll_comments);
		backIv.setOnClickListener(this);
		favTv.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		contactTv.setOnClickListener(this);
		photoBt.setOnClickListener(this);
		signBt.setOnClickListener(this);
		commentBt.setOnClickListener(this);
		commentTitleTv.setOnClickListener(this);
	}

	/**
	 * Adds a padded TextView of the given text size and color to parent and returns it for
	 * setText.
	 */
	private TextView text(LinearLayout parent, int sp, int color) {
		TextView tv = new TextView(this);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		tv.setPadding(0, dp(4), 0, dp(4));
		parent.addView(tv);
		return tv;
	}

	/**
	 * Converts dp to pixels for this screen's density; the cast truncates, e.g. 4dp at density 1.5
	 * gives 6px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Rounds a score string to a whole star count clamped to 0–5: "4.4" gives 4 and "4.5" gives 5,
	 * while null or unparsable text gives 0.
	 */
	private static int round(String s) {
		try {
			return Math.max(0, Math.min(5, Math.round(Float.parseFloat(s.trim()))));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Maps null and the literal text "null" to an empty string, for fields the server may send as
	 * null.
	 */
	private static String show(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	/** Parking or WiFi as the reviews say: "1" free, "2" paid, "0" none. */
	private static String facility(String label, String said) {
		// Unknown or empty codes give an empty string so the label is left out entirely; e.g.
		// facility("   停车：", "2") gives "   停车：收费".
		return "1".equals(said) ? label + "免费" : "2".equals(said) ? label + "收费"
				: "0".equals(said) ? label + "没有" : "";
	}

	/**
	 * Redraws a row of five stars with the first score of them lit; any score above 5 lights all
	 * five.
	 */
	private void showStars(LinearLayout row, int score) {
		row.removeAllViews();
		for (int i = 1; i <= 5; i++) {
			ImageView star = new ImageView(this);
			star.setImageResource(i <= score ? R.drawable.star : R.drawable.star_gray);
			row.addView(star, new LinearLayout.LayoutParams(dp(16), dp(16)));
		}
	}

	private void showMerchant() {
		nameTv.setText(show(bean.getCnName()));
		showStars(starRow, round(show(bean.getAvg_score())));
		String pay = show(bean.getAvg_pay());
		// A missing cost or "0" shows a dash instead of a price.
		payTv.setText(pay.length() == 0 || "0".equals(pay) ? "$-/人" : "$" + pay + "/人");
		scoreTv.setText("口味 " + show(bean.getTaste_score()) + "   环境 "
				+ show(bean.getEnv_score()) + "   服务 " + show(bean.getSev_score()));
		typeTv.setText(show(bean.getType()));
		StringBuilder tags = new StringBuilder();
		for (String tag : bean.getTagList()) {
			tags.append(tag).append("  ");
		}
		// Tags are joined with two spaces each, and trim removes the trailing separator.
		tagTv.setText(tags.toString().trim());
		addressTv.setText("地址：" + show(bean.getLocation()));
		contactTv.setText("电话：" + show(bean.getContact()));
		hoursTv.setText("营业时间：" + show(businessTime) + facility("   停车：", park)
				+ facility("   WiFi：", wifi));
		photoBt.setText("照片(" + bean.getIconCount() + ")");
		descTv.setText(show(bean.getDescription()));
		favTv.setText(bean.getFav() == 1 ? "已收藏" : "收藏");
		ImageLoader.getInstance().displayImage(bean.getIcon(), iconIv, options);

		commentTitleTv.setText("点评（" + bean.getComment_num() + "）  查看全部 >");
		// Review rows are rebuilt from scratch on each draw, so repeated loads do not stack
		// duplicates.
		commentList.removeAllViews();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (JSONObject c : comments) {
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setPadding(0, dp(8), 0, dp(8));
			String who = c.optString("nickname");
			// Falls back to the user id when the nickname is empty or "null".
			if (who.length() == 0 || "null".equals(who)) {
				who = c.optString("user_id");
			}
			String time = c.optString("create_time");
			try {
				// A numeric create_time is taken as seconds and multiplied by 1000 for Date;
				// non-numeric text fails to parse and is shown as it came.
				time = sdf.format(new Date(Long.parseLong(time) * 1000));
			} catch (NumberFormatException e) {
				// already readable text
			}
			TextView head = text(item, 14, Color.BLACK);
			head.setText(show(who) + "   " + show(time));
			LinearLayout stars = new LinearLayout(this);
			showStars(stars, round(c.optString("avg_score")));
			item.addView(stars);
			String consume = show(c.optString("consume"));
			if (consume.length() > 0) {
				text(item, 13, Color.DKGRAY).setText("人均 $" + consume);
			}
			text(item, 14, Color.DKGRAY).setText(show(c.optString("content")));
			commentList.addView(item);
		}
	}

	/**
	 * Starts the shop request on a new thread; with no network it only shows a toast and keeps
	 * what is already drawn.
	 */
	private void load() {
		if (!BaseTools.isNetworkConnected(this)) {
			ToastUtil.showShortToast(this, "网络不给力，请稍后重试");
			return;
		}
		// The loading dialog appears only when nothing is drawn yet; later reloads refresh
		// quietly.
		if (bean == null) {
			tips.showLoadingDialog(this);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = lc.requestMerchant("getShopInfo", shopId, TAG_LIMIT,
							COMMENT_LIMIT);
					// data may arrive as a JSON string, an array or an object: a string is parsed,
					// an array is reduced to its first object, and anything that is still not an
					// object counts as a failure with the server's error text.
					Object data = result.opt("data");
					if (data instanceof String) {
						data = ((String) data).length() == 0 ? null
								: new JSONTokener((String) data).nextValue();
					}
					if (data instanceof JSONArray) {
						data = ((JSONArray) data).optJSONObject(0);
					}
					if (!(data instanceof JSONObject)) {
						failDesc = BaseTools.getErrorString(result);
						handler.sendEmptyMessage(LOAD_FAILED);
						return;
					}
					JSONObject o = (JSONObject) data;
					MerchantBean m = new MerchantBean();
					m.setShop_id(o.optInt("shop_id", shopId));
					m.setCnName(o.optString("cnName"));
					// The picture comes from "topimg" when that key is present, otherwise from
					// "icon".
					m.setIcon(o.has("topimg") ? o.optString("topimg") : o.optString("icon"));
					m.setIconCount(o.optInt("iconCount"));
					m.setLocation(o.optString("location"));
					m.setDescription(o.optString("description"));
					m.setAvg_pay(o.optString("avg_pay"));
					m.setAvg_score(o.optString("avg_score"));
					m.setTaste_score(o.optString("taste_score"));
					m.setEnv_score(o.optString("env_score"));
					m.setSev_score(o.optString("sev_score"));
					m.setType(o.optString("type"));
					m.setContact(o.optString("contact"));
					m.setComment_num(o.optInt("comment_num"));
					m.setFav(o.optInt("fav"));
					m.setLat(o.optDouble("lat", 0));
					m.setLng(o.optDouble("lng", 0));
					ArrayList<String> tags = new ArrayList<String>();
					JSONArray tagList = o.optJSONArray("tagList");
					for (int i = 0; tagList != null && i < tagList.length(); i++) {
						tags.add(tagList.optString(i));
					}
					m.setTagList(tags);
					// Written on the worker thread before the message is posted, so the handler's
					// redraw sees them.
					businessTime = o.optString("business_time");
					park = o.optString("park");
					wifi = o.optString("wifi");
					List<JSONObject> list = new ArrayList<JSONObject>();
					// Reviews are looked for inside the shop object first, then at the top level
					// of the answer; entries that are not objects are skipped.
					JSONArray commentArray = o.optJSONArray("commentList");
					if (commentArray == null) {
						commentArray = result.optJSONArray("commentList");
					}
					for (int i = 0; commentArray != null && i < commentArray.length(); i++) {
						if (commentArray.optJSONObject(i) != null) {
							list.add(commentArray.optJSONObject(i));
						}
					}
					// Bean and reviews travel together in one Object[] so the handler swaps both
					// at once.
					Message msg = handler.obtainMessage(LOADED, new Object[] { m, list });
					handler.sendMessage(msg);
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getTip(getApplicationContext());
					handler.sendEmptyMessage(LOAD_FAILED);
				} catch (Exception e) {
					e.printStackTrace();
					failDesc = "数据解析错误";
					handler.sendEmptyMessage(LOAD_FAILED);
				}
			}
		}).start();
	}

	/** Reading history row (content_type 5), one per shop. */
	private void saveHistory() {
		DBUtil dbUtil = AppApplication.getApp().getDBUtil();
		// Deleting this shop's earlier content_type 5 row before inserting keeps one row per shop,
		// carrying the latest visit time.
		dbUtil.deleteArticle("article_content_date", "content_type = 5 and merchant_id = ?",
				new String[] { String.valueOf(bean.getShop_id()) });
		ContentValues values = new ContentValues();
		values.put("merchant_id", bean.getShop_id());
		values.put("nickname", bean.getCnName());
		values.put("title", bean.getLocation());
		// The score is stored as a whole star count from 0 to 5.
		values.put("score", round(show(bean.getAvg_score())));
		values.put("browsing_time", System.currentTimeMillis());
		values.put("content_type", 5);
		dbUtil.insertArticleContentDate(values);
	}

	@Override
	public void onClick(View v) {
		if (v == backIv) {
			finish();
		} else if (bean == null) {
			return;
		} else if (v == favTv) {
			if (StaticString.isLogin() != 1) {
				toLogin();
				return;
			}
			tips.showLoadingDialog(this);
			// The current fav flag picks the call: 1 removes the favourite, any other value adds
			// it.
			final boolean remove = bean.getFav() == 1;
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject result = lc.favShop(remove ? "deleteFav" : "addFav",
								bean.getShop_id());
						int code = result.optInt("result");
						if (code == 1) {
							// arg1 is the new fav value, 0 after removing and 1 after adding,
							// which the handler copies into bean.
							handler.sendMessage(handler.obtainMessage(FAV_DONE, remove ? 0 : 1, 0));
						} else if (code == 100) {
							failDesc = result.optString("exception_desc");
							handler.sendEmptyMessage(LOGIN_OUT);
						} else {
							failDesc = BaseTools.getErrorString(result);
							handler.sendEmptyMessage(FAV_FAILED);
						}
					} catch (WSError e) {
						e.printStackTrace();
						failDesc = e.getTip(getApplicationContext());
						handler.sendEmptyMessage(FAV_FAILED);
					}
				}
			}).start();
		} else if (v == photoBt) {
			Intent photos = new Intent(this, IconActivity.class);
			photos.putExtra("bean", bean);
			startActivity(photos);
		} else if (v == signBt) {
			Intent sign = new Intent(this, QianDaoActivity.class);
			sign.putExtra("bean", bean);
			startActivity(sign);
		} else if (v == commentTitleTv) {
			Intent list = new Intent(this, CommentListActivity.class);
			list.putExtra("shop_id", bean.getShop_id());
			list.putExtra("name", bean.getCnName());
			startActivity(list);
		} else if (v == commentBt) {
			if (StaticString.isLogin() != 1) {
				toLogin();
				return;
			}
			Intent intent = new Intent(this, DianPingActivity.class);
			intent.putExtra("merchantbean", bean);
			startActivity(intent);
		} else if (v == contactTv) {
			String phone = show(bean.getContact()).trim();
			if (phone.length() > 0) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		} else if (v == addressTv) {
			// A position of exactly 0,0 counts as unknown, and then the address tap does nothing.
			if (bean.getLat() != 0 || bean.getLng() != 0) {
				// Builds a geo URI centred on the point with a labelled marker, e.g.
				// geo:1.5,2.5?q=1.5,2.5(name), with the name URI-encoded.
				Uri geo = Uri.parse("geo:" + bean.getLat() + "," + bean.getLng() + "?q="
						+ bean.getLat() + "," + bean.getLng() + "(" + Uri.encode(bean.getCnName())
						+ ")");
				Intent map = new Intent(Intent.ACTION_VIEW, geo);
				// The map is started only if some app handles the geo intent, so with none the tap
				// does nothing instead of throwing.
				if (map.resolveActivity(getPackageManager()) != null) {
					startActivity(map);
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, even when it was never shown, and
			// before the finishing check.
			tips.dismissLoadingDialog();
			// Results that arrive after the screen has started finishing are dropped.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case LOADED:
				Object[] loaded = (Object[]) msg.obj;
				bean = (MerchantBean) loaded[0];
				comments = (List<JSONObject>) loaded[1];
				showMerchant();
				// History is written only after a successful load, since the row is built from the
				// loaded bean.
				saveHistory();
				break;
			case FAV_DONE:
				bean.setFav(msg.arg1);
				favTv.setText(msg.arg1 == 1 ? "已收藏" : "收藏");
				ToastUtil.showShortToast(MerchantInfoActivity.this,
						msg.arg1 == 1 ? "收藏成功" : "已取消收藏");
				break;
			case LOGIN_OUT:
				if (failDesc != null && failDesc.length() > 0) {
					ToastUtil.showShortToast(MerchantInfoActivity.this, failDesc);
				}
				toLogin();
				break;
			default:
				// LOAD_FAILED, FAV_FAILED
				ToastUtil.showShortToast(MerchantInfoActivity.this,
						failDesc == null || failDesc.length() == 0 ? "加载失败" : failDesc);
				break;
			}
		}
	};

	private void toLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	}
}
