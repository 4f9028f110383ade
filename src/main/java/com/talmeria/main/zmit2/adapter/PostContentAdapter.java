/*
 * Renders a thread's posts as list rows. Each PostBean becomes a row whose content is split on
 * newlines into text views and inline picture views, and its floor number is worked out from the
 * page index and page size. Pictures are shown through the Universal Image Loader when contentFlag
 * is 1. When contentFlag is 2, loadImg fetches them on background threads into a shared
 * url-to-drawable map that putData2 reads. Each finished fetch sends message 1 to the handler,
 * whose notifyDataSetChanged runs getView again. The context must be a PostContentActivity, and
 * the modify and delete buttons record currentPos so that modifyCurrentPosData or
 * deleteCurrentPosData, called afterwards, change the right post.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.MyTextView;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.main.zmit2.commom.TipsDialog;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.news.ImageShow;
import com.talmeria.news.ImageShowWithUIL;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Runnable only for run(), which waits 200 ms and then refreshes the list.
 */
public class PostContentAdapter extends BaseAdapter implements Runnable {
	private Context context;
	private List<PostBean> datas;
	/**
	 * Points at the url list built by the most recent loadImg call; each call replaces it with a
	 * new list.
	 */
	private List<String> lis = null;
	/**
	 * Url-to-drawable cache for the contentFlag 2 picture path, written by background threads and
	 * read by putData2, so every access is wrapped in synchronized(hashMap).
	 */
	private HashMap<String, Drawable> hashMap = null;
	private AsyncImageLoader asyncImageLoader;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Urls whose download failed; putData2 shows the failure picture for these even though hashMap
	 * holds a drawable for them.
	 */
	private HashMap<String, Boolean> tupianfail = null;
	private SparseBooleanArray isImgLoaded = null;
	/**
	 * Widest size a contentFlag 2 picture is laid out at, the screen width minus 20.
	 */
	private int width = -1;

	private static final String imageLoaderTypeForArticleHead = "articleHead";
	private static final String imageLoaderTypeForArticleContent = "articleContent";

	/**
	 * getView reuses convertView only when this equals the position; at its initial -1 every call
	 * inflates a fresh row.
	 */
	int flag = -1;
	private int pageIndex;
	private int pageSize;
	private int pageCount;
	/**
	 * Selects the picture path: 1 uses the Universal Image Loader, 2 uses hashMap and background
	 * threads; delete and reply also branch on it.
	 */
	private int contentFlag = 1;
	private int totalCount;// 总记录数
	private SharedPreferences sp = null;
	private TipsFactory tipsFactory = null;

	private RotateAnimation animation;
	/**
	 * Written by the modify and delete listeners, then read by modifyCurrentPosData and
	 * deleteCurrentPosData.
	 */
	private int currentPos = 0;// 当前编辑的文章的位置
	private Handler handler;

	public PostContentAdapter(Context context, List<PostBean> datas,
			int contentFlag, int pageSize, int pageindex, int countRow) {
		super();
		this.context = context;
		this.datas = datas;
		this.contentFlag = contentFlag;
		this.pageSize = pageSize;
		this.pageIndex = pageindex;
		this.totalCount = countRow;

		// Must run after totalCount and pageSize are set, since it divides one by the other.
		countPage();

		this.sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		this.tipsFactory = TipsFactory.getInstance();
		this.hashMap = new HashMap<String, Drawable>();
		this.asyncImageLoader = new AsyncImageLoader();
		this.tupianfail = new HashMap<String, Boolean>();
		// Keyed by list position, not by post. refreshDatas and deleteCurrentPosData clear it.
		this.isImgLoaded = new SparseBooleanArray(datas.size());
		// Reads StaticString.SCREEN_WIDTH at construction, so that value must already be set by
		// then.
		this.width = StaticString.SCREEN_WIDTH - 20;

		animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setRepeatCount(1000);
		// Created with no Looper argument, so it handles messages on the thread that built the
		// adapter; background loaders send message 1 here so the refresh happens on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Log.e("", "tupian chushihua  notify");
					notifyDataSetChanged();
					break;
				}
			}

		};
	}

	/**
	 * Picks placeholder, empty-uri and failure drawables for head images or content pictures; any
	 * other type leaves all three ids at 0. Both kinds cache in memory and on disc and decode as
	 * RGB_565.
	 */
	private DisplayImageOptions selectDisplayImageOptions(String type) {
		int loadingImageType = 0;
		int loadingErrorImageType = 0;
		int errorImageType = 0;
		if (type.equals(imageLoaderTypeForArticleHead)) {// 如果是用于加载头像
			loadingImageType = R.drawable.zmit_head;
			loadingErrorImageType = R.drawable.zmit_head;
			errorImageType = R.drawable.zmit_head;
		} else if (type.equals(imageLoaderTypeForArticleContent)) {// 如果是用于加载文章配图
			loadingImageType = R.drawable.post_content_pic_loading;
			loadingErrorImageType = R.drawable.post_content_pic_loading_fail;
			errorImageType = R.drawable.post_content_pic_loading_fail;
		}
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageType)
				.showImageForEmptyUri(loadingErrorImageType)
				.showImageOnFail(errorImageType).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return displayImageOptions;
	}

	/**
	 * Rounds up: totalCount 25 with pageSize 10 gives 2 plus 1 for the remainder, 3 pages;
	 * totalCount 0 gives 0; pageSize 0 throws ArithmeticException.
	 */
	private void countPage() {
		// 计算出总页数
		this.pageCount = totalCount / pageSize;
		if (totalCount % pageSize > 0)
			pageCount += 1;

	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * With pageSize 10 and totalCount 25, page 2 gives 20 < 25 (true) and page 3 gives 30 < 25
	 * (false).
	 */
	public boolean hasNextPg() {
		return pageIndex * pageSize < totalCount;
	}

	public boolean hasPrevPg() {
		return pageIndex > 1;
	}

	/**
	 * Clears the loaded flags because they are keyed by position, so the new list's pictures are
	 * fetched again by getView.
	 */
	public void refreshDatas(List<PostBean> datas) {
		this.datas = datas;
		isImgLoaded.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes the post chosen by the last modify or delete click; the remaining posts shift up, so
	 * the position-keyed loaded flags are cleared.
	 */
	public void deleteCurrentPosData() {
		datas.remove(currentPos);
		isImgLoaded.clear();
		notifyDataSetChanged();
	}

	/**
	 * Edits the post chosen by the last modify click in place, setting its title and swapping its
	 * old text for the new.
	 */
	public void modifyCurrentPosData(String title, String oldcontent,
			String content, String time) {
		PostBean postBean = datas.get(currentPos);
		postBean.setTitle(title);
		String contentStr = postBean.getContent();
		// String.replace swaps every occurrence of oldcontent, not only the first, and adds a
		// newline after each.
		contentStr = contentStr.replace(oldcontent, content + '\n');
		Log.e("------>", oldcontent + "---" + content + "---" + contentStr);
		postBean.setContent(contentStr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when a post is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PostBean postBean = datas.get(position);
		ViewHolder holder;
		// putData2 only appends child views, so a fresh row keeps a post's content from being
		// added on top of another row's content.
		if (flag != position) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_post_content_item, null);
			holder.postContent = (LinearLayout) convertView
					.findViewById(R.id.ll_post_content);
			holder.bottomLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom);
			holder.tongzhutiLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_tongzhuti);
			holder.poster = (TextView) convertView
					.findViewById(R.id.tv_poster);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.floor = (TextView) convertView
					.findViewById(R.id.tv_floor);
			holder.tongzhuti = (Button) convertView
					.findViewById(R.id.btn_tongzhuti);
			holder.replyImg = (ImageView) convertView
					.findViewById(R.id.btn_reply);
			holder.modify = (Button) convertView.findViewById(R.id.btn_modify);
			holder.delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.img_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the viewer's own posts show the modify and delete bar; in single-article mode they
		// also get the same-topic button instead of reply and floor.
		if (StaticString.user_name.equals(postBean.getPoster())) {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			if (((PostContentActivity) context).isSingleArticle) {
				holder.tongzhutiLayout.setVisibility(View.VISIBLE);
				holder.replyImg.setVisibility(View.INVISIBLE);
				holder.floor.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.bottomLayout.setVisibility(View.GONE);
		}
		// The first row of page 1 is the opening post, labelled 楼主 and given the highlight
		// background.
		if (pageIndex == 1 && position == 0) {
			holder.floor.setText("楼主");
			convertView
					.setBackgroundResource(R.color.post_content_daohang);
		} else {
			// Floors run on across pages: page 3 with pageSize 10 and position 4 gives 20 + 4 + 1
			// = 25楼.
			holder.floor.setText((pageIndex - 1) * pageSize + position + 1
					+ "楼");
		}
		holder.poster.setText(postBean.getPoster() + "("
				+ postBean.getNickName() + ")");
		holder.time.setText(DateUtil.ToChatTime2(postBean.getTime()));
		// image设置为不显示图片时
		if (StaticString.isNoImage) {
			// In no-image mode a default head is shown unless the device is on wifi.
			if (!BaseTools.isWifi(context)) {
				holder.headImg.setImageResource(R.drawable.zmit_head);
			} else {
				imageLoader.displayImage(postBean.getHeadImg(), holder.headImg,
						selectDisplayImageOptions(imageLoaderTypeForArticleHead));

			}
		} else {
			imageLoader.displayImage(postBean.getHeadImg(), holder.headImg,
					selectDisplayImageOptions(imageLoaderTypeForArticleHead));
		}

		// 该位置的配图尚未加载时开始加载
		if (isImgLoaded == null || !isImgLoaded.get(position)) {
			loadImg(postBean, position);
		}
		String contentSetting;
		// 是否以标准格式查看，即显示所有格式，false为默认转码格式。true标准格式
		if (sp.getBoolean("isShow", false)) {
			contentSetting = postBean.getContent();
		} else {
			contentSetting = getContent(postBean.getContent());
		}

		// 不显示回复按钮
		if (postBean.getReadResult().equals("99")) {
			holder.replyImg.setVisibility(View.INVISIBLE);
		}
		// putData2 appends one view per content line into postContent, using hashMap for
		// contentFlag 2 pictures.
		putData2(holder, hashMap, contentSetting);

		// One bundle is shared by this row's reply, modify and delete listeners; each writes its
		// own flag into it before starting its activity.
		final Bundle bundle = new Bundle();
		final String boardId = ((PostContentActivity) context).boardId;
		final String boardName = ((PostContentActivity) context).boardName;
		final String groupId = ((PostContentActivity) context).groupId;
		final String boardNameEn = ((PostContentActivity) context).boardNameEn;
		bundle.putString("content", postBean.getContent());
		bundle.putString("boardId", boardId);
		bundle.putString("articleId", String.valueOf(postBean.getArticleId()));
		bundle.putString("title", postBean.getTitle());
		bundle.putString("boardName", boardName);
		bundle.putString("boardNameEn", boardNameEn);

		holder.headImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goPerson(postBean.getPoster());
			}
		});

		holder.poster.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goPerson(postBean.getPoster());
			}
		});

		holder.tongzhuti.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PostContentActivity.class);
				Bundle b = new Bundle();
				b.putString("boardId", boardId);
				b.putString("groupId", groupId);
				// Opens the whole topic by passing groupId as the articleId too.
				b.putString("articleId", groupId);
				b.putString("boardName", boardName);
				b.putInt("flag", contentFlag);
				b.putString("boardNameEn", postBean.getBoardsNameEn());
				i.putExtras(b);
				context.startActivity(i);

			}
		});
		holder.replyImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users who are not logged in go to the login screen instead of the reply screen.
				if (!StaticString.isLogin) {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					context.startActivity(i);
				} else {
					// For contentFlag 2, replying needs memberType 2; anyone else sees a
					// permission tip.
					if (((PostContentActivity) context).contentFlag == 2) {
						if (((PostContentActivity) context).memberType == 2) {
							toPostActivity(bundle, postBean);
						} else {
							BaseTools
									.showBaseTipDialog(
											context,
											context.getResources().getString(
													R.string.SC_TIP),
											context.getResources()
													.getString(
															R.string.post_article_permission));
						}
					} else {
						toPostActivity(bundle, postBean);
					}
				}
			}
		});
		holder.modify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recorded so modifyCurrentPosData can find this post when the edit result comes
				// back.
				currentPos = position;
				Intent i = new Intent(context, PostingActivity.class);
				bundle.putInt("flag", 1);
				bundle.putInt("contentFlag", contentFlag);
				bundle.putString("groupId", groupId);
				i.putExtras(bundle);
				((PostContentActivity) context).startActivityForResult(i, 0);
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsFactory.showTipsDialog(context, "删除文章",
						"确认删除此文章？（删除文章后将无法找回）",
						new TipsDialog.OnOkClickListener() {
							@Override
							public void onOkClick() {
								// Set only on confirmation, so that deleteCurrentPosData removes
								// this row.
								currentPos = position;
								if (context instanceof PostContentActivity) {
									switch (contentFlag) {
									// Integer.valueOf throws NumberFormatException if boardId or
									// articleId is not a plain number.
									case 1:
										((PostContentActivity) context)
												.deletePost(
														Integer.valueOf(boardId),
														Integer.valueOf(bundle.getString("articleId")),
														bundle.getString("title"),
														bundle.getString("content"));
										tipsFactory.showLoadingDialog(context);
										break;
									case 2:
										((PostContentActivity) context)
												.deleteClubArticle(
														bundle.getString("articleId"),
														bundle.getString("title"),
														bundle.getString("content"));
										tipsFactory.showLoadingDialog(context);
										break;
									default:
										break;
									}
								}
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * Adds reply fields to the shared bundle; flag 0 here versus 1 from the modify button tells
	 * the posting screen which mode to use, and the result comes back with request code 0.
	 */
	private void toPostActivity(final Bundle bundle, final PostBean postBean) {
		Intent i = new Intent(context, PostingActivity.class);
		bundle.putInt("flag", 0);
		bundle.putInt("contentFlag", contentFlag);
		bundle.putString("nameSign", postBean.getPoster() + "("
				+ postBean.getNickName() + ")");
		bundle.putString("articleId", String.valueOf(postBean.getArticleId()));
		i.putExtras(bundle);
		((PostContentActivity) context).startActivityForResult(i, 0);
	}

	/**
	 * Collects the picture urls in a post's content and, for contentFlag 2, fills hashMap with
	 * them off the calling thread; for other contentFlag values the thread it starts does nothing.
	 */
	private void loadImg(PostBean postBean, int position) {
		int http = -1;
		int position2 = -1;
		String line;

		String[] processString = postBean.getContent().split("\n");
		final List<String> urls = new ArrayList<String>();
		lis = urls;
		for (int i = 0; i < processString.length; i++) {
			line = processString[i];
			Log.e("", "tupianfujian  " + line);
			http = -1;
			// Lines starting with a full-width colon are never treated as pictures, so their urls
			// stay plain text.
			if (!line.startsWith("：")) {
				http = line.indexOf("http");
			}
			position2 = Suffix(line);

			if (http >= 0 && http < 3 && position2 >= 3) {
				Log.e("", "tupian url temp  " + line);
				final String urlString = line.substring(http, position2);
				lis.add(urlString);
			}
		}
		// Marked before the thread starts, so getView called again before the fetch ends does not
		// start another fetch for this position.
		isImgLoaded.put(position, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (final String urlString : urls) {
					if (contentFlag == 2) {
						// Skips urls already in hashMap; otherwise it tries ImageDownloader's
						// cache before starting a download thread per url.
						if (getCachedDrawable(urlString) == null) {
							// 获取缓存
							if (ImageDownloader.getBitmapFromCache(urlString) != null) {
								Bitmap bitmap = ImageDownloader
										.getBitmapFromCache(urlString);
								Drawable drawable = new BitmapDrawable(bitmap);
								synchronized (hashMap) {
									hashMap.put(urlString, drawable);
								}
								handler.sendEmptyMessage(1);
							} else {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											// 判断当前手机是否为无图模式
											if (StaticString.isNoImage) {
												// 判断wifi是否连接
												if (!BaseTools.isWifi(context)) {
													Drawable dra = context
															.getResources()
															.getDrawable(
																	R.drawable.tupianfail);
													synchronized (hashMap) {
														hashMap.put(urlString, dra);
														tupianfail.put(urlString,
																true);
													}
													handler.sendEmptyMessage(1);
												} else {
													getDrawables1(urlString);
												}

											} else {
												getDrawables1(urlString);
											}
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Log.e("", "tupian chushihua  thread");
									}
								}).start();
							}
						}
					}
				}

			}
		}).start();
	}

	/**
	 * Returns the end index just past the first extension found, or -1 if none; the order of the
	 * checks, not the place in the line, decides which extension wins.
	 */
	private int Suffix(String line) {
		int position = -1;
		int png = line.indexOf("png");
		int jpg = line.indexOf("jpg");
		int jpeg = line.indexOf("jpeg");
		int bmp = line.indexOf("bmp");
		int pcx = line.indexOf("pcx");
		int gif = line.indexOf("gif");
		// Tests with > 0, so an extension at index 0 is ignored; "jpeg" is checked first and ends
		// 4 characters on, the rest 3.
		if (jpeg > 0)
			position = jpeg + 4;
		else if (png > 0)
			position = png + 3;

		else if (jpg > 0)
			position = jpg + 3;

		else if (bmp > 0)
			position = bmp + 3;

		else if (pcx > 0)
			position = pcx + 3;
		else if (gif > 0)
			position = gif + 3;

		return position;
	}

	/**
	 * Locked read of hashMap, since background threads write it.
	 */
	private Drawable getCachedDrawable(String url) {
		synchronized (hashMap) {
			return hashMap.get(url);
		}
	}

	/**
	 * Stores either the loaded drawable or, when it is null, the failure picture plus a tupianfail
	 * mark, and always sends message 1 so the list redraws.
	 */
	private void getDrawables1(String urlString) {
		asyncImageLoader.loadDrawable1(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						synchronized (hashMap) {
							if (imageDrawable == null) {
								Drawable dra = context.getResources().getDrawable(
										R.drawable.tupianfail);
								hashMap.put(imageUrl, dra);
								tupianfail.put(imageUrl, true);
							} else {
								hashMap.put(imageUrl, imageDrawable);
							}
						}
						handler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Adds one child per content line to holder.postContent: picture lines, found by the same test
	 * as loadImg, become ImageViews, and all other lines become MyTextViews.
	 */
	private void putData2(ViewHolder holder,
			HashMap<String, Drawable> drawables, String content) {
		String line;
		int http = -1;
		int position = -1;
		String[] processString;
		processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			line = processString[i];
			http = -1;
			if (!line.startsWith("：")) {
				http = line.indexOf("http");
			}
			position = Suffix(line);

			boolean isdownok = false;
			boolean isdownfail = false;
			Drawable drawable = null;
			if (http >= 0 && http < 3 && position >= 3) {
				Log.e("", "tupian url http " + http + " position  "
						+ "temp" + line);
				final String urlString = line.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				ImageView imageView = new ImageView(context);
				// Tapping a picture opens the full-screen viewer for its url, ImageShowWithUIL for
				// contentFlag 1 and ImageShow otherwise, with no transition animation.
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (contentFlag == 1) {
							Intent imageIntent = new Intent(context,
									ImageShowWithUIL.class);
							imageIntent.putExtra("imagename", urlString);
							context.startActivity(imageIntent);
							((Activity) context).overridePendingTransition(0, 0);
						} else {

							Intent imageIntent = new Intent(context,
									ImageShow.class);
							imageIntent.putExtra("imagename", urlString);
							context.startActivity(imageIntent);
							((Activity) context).overridePendingTransition(0, 0);
						}
					}
				});

				// The Universal Image Loader does its own caching, so this path does not touch
				// hashMap or isImgLoaded.
				if (contentFlag == 1) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(p);
					// 判断当前手机是否为无图模式
					if (StaticString.isNoImage) {
						// 判断wifi是否连接
						if (!BaseTools.isWifi(context)) {
							imageView
									.setImageResource(R.drawable.post_content_pic_loading_fail);
						} else {
							imageLoader
									.displayImage(
											urlString,
											imageView,
											selectDisplayImageOptions(imageLoaderTypeForArticleContent));
						}

					} else {
						imageLoader
								.displayImage(
										urlString,
										imageView,
										selectDisplayImageOptions(imageLoaderTypeForArticleContent));
					}
					holder.postContent.addView(imageView);
				} else if (contentFlag == 2) {
					// Holds the lock while reading both maps so a drawable and its failure mark
					// are read together.
					synchronized (hashMap) {
					if (hashMap.get(urlString) != null) {
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						p.gravity = Gravity.CENTER_HORIZONTAL;
						imageView.setLayoutParams(p);
						drawable = hashMap.get(urlString);
						if (tupianfail.get(urlString) != null
								&& tupianfail.get(urlString)) {
							isdownfail = true;
						}
						isdownok = true;
						imageView.setImageDrawable(drawable);
						holder.postContent.addView(imageView);
					} else {

						// Not fetched yet: a loading picture is centred in a fixed 640 by 360 box
						// until message 1 redraws the row.
						drawable = context
								.getResources()
								.getDrawable(R.drawable.post_content_pic_loading);
						imageView.setImageDrawable(drawable);
						LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
								640, 360);
						p1.gravity = Gravity.CENTER;
						RelativeLayout relativeLayout = new RelativeLayout(
								context);
						relativeLayout.setLayoutParams(p1);
						RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						p2.addRule(RelativeLayout.CENTER_IN_PARENT);
						imageView.setLayoutParams(p2);
						RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
								100, 100);
						p3.setMargins(100, 120, 0, 0);
						relativeLayout.addView(imageView);

						holder.postContent.addView(relativeLayout);
					}
					}
					// Pictures are sized only once they are in hashMap; a failed one shows the
					// failure picture with the layout set above.
					if (isdownok) {
						if (isdownfail) {
							imageView
									.setImageResource(R.drawable.post_content_pic_loading_fail);
						} else {
							float density = context.getResources()
									.getDisplayMetrics().density;
							int imageWinth = (int) (drawable
									.getIntrinsicWidth() * density);
							int imageHeight = (int) (drawable
									.getIntrinsicHeight() * density);
							imageView.setScaleType(ScaleType.FIT_XY);
							LinearLayout.LayoutParams layout;
							// Wide pictures are scaled to width, keeping their aspect: intrinsic
							// 400 by 300 at density 2 is 800 by 600, and with width 700 it becomes
							// 700 by 525. Narrower ones keep their density-scaled size.
							if (350 < imageWinth) {
								layout = new LinearLayout.LayoutParams(
										width,
										width * imageHeight / imageWinth);
							} else {
								layout = new LinearLayout.LayoutParams(
										imageWinth, imageHeight);
							}
							layout.gravity = Gravity.CENTER_HORIZONTAL;
							layout.setMargins(0, 10, 0, 10);
							imageView.setLayoutParams(layout);
						}
					}
				}
			} else {
				// Text size comes from the "textSize" preference, 16 when unset.
				MyTextView textview = new MyTextView(context);
				textview.setTextSize(sp.getFloat("textSize", 16));
				textview.setLineSpacing(0f, 1.5f);
				textview.setText(line);
				// Lines starting with 【 在 or 【在 are grey, and so are colon lines that follow one
				// of those or another colon line.
				if (line.startsWith("【 在") || line.startsWith("【在")) {
					textview.setTextColor(Color.GRAY);// 灰色
				} else if (line.startsWith(":") || line.startsWith("：")) {
					// For the first line there is no earlier line, so the line is compared with
					// itself.
					String previousLine = processString[i];
					if (i > 0) {
						previousLine = processString[i - 1];
					}
					if (previousLine.startsWith("【 在") || previousLine.startsWith("【在")
							|| previousLine.startsWith(":") || previousLine.startsWith("：")) {
						textview.setTextColor(Color.GRAY);// 灰色
					}
				} else {
					textview.setTextColor(0xFF515151);// 深灰色
					Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
					Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
							"http://");
					textview.setMovementMethod(LinkMovementMethod.getInstance());

				}
				holder.postContent.addView(textview);
			}
		}
	}

	/**
	 * Sleeps on whatever thread runs it and then calls notifyDataSetChanged on that same thread,
	 * not through the handler.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();

	}

	/**
	 * 获取文章内容
	 */
	public String getContent(String content) {
		// Drops the 发信人, 标  题 and 发信站 header lines and every line starting with ※, and a "--" line
		// only when it is second to last. "发信人: a\n\nbody\n--\n※ x" gives "\nbody\n". split drops
		// trailing empty lines.
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		Log.e("msg", "contentStrs.length-->" + contentStrs.length);
		for (int i = 0; i < contentStrs.length; i++) {
			if (!contentStrs[i].startsWith("发信人: ")
					&& !contentStrs[i].startsWith("标  题:")
					&& !contentStrs[i].startsWith("发信站:")) {
				Log.e("msg", "i -------->" + i);
				Log.e("msg", "contentStrs[i] ---->" + contentStrs[i]);
				Log.e("msg", "contentStrs[i].length-->"
						+ contentStrs[i].length());
				Log.e("msg", "i != (contentStrs.length-2) ----->"
						+ (i == contentStrs.length - 2));
				if (contentStrs[i].startsWith("--")
						&& i == contentStrs.length - 2) {

				} else {
					if (!contentStrs[i].startsWith("※")) {
						sb.append(contentStrs[i] + "\n");
					}
				}

			}
		}

		return sb.toString();
	}

	/**
	 * Views found once per inflated row and kept as the row's tag.
	 */
	class ViewHolder {
		TextView poster, floor, time;
		LinearLayout postContent;
		LinearLayout bottomLayout, tongzhutiLayout;
		Button tongzhuti, delete, modify, reply;
		ImageView headImg;
		ImageView replyImg;
	}

	// 用户点击头像，进入个人页面
	private void goPerson(String userNameStr) {
		// Does nothing for a missing, empty or "无" user name; otherwise opens the profile with an
		// empty icon url and the fixed num_userid "x".
		if (userNameStr == null || "".equals(userNameStr)
				|| "无".equals(userNameStr)) {
		} else {
			Intent person = new Intent();
			person.putExtra("userName", userNameStr);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(context, FriendsInfoActivity.class);
			context.startActivity(person);
		}
	}
}
