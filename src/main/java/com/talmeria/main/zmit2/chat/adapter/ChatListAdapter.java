/*
 * Shows a conversation's messages as list rows, picking one of ten row layouts from the sender
 * side (own or friend) and the message type: text, picture, voice, video or location. getView
 * records the previous message in preMsg and then calls one builder for that side and type. Each
 * builder inflates its layout once, keeps the looked-up views in a Holder stored as the row tag,
 * and on every bind resets the time header, send mark, content, avatar and click handlers. Taps
 * open the image viewer, video player or a map screen, or start voice playback and received-video
 * downloads. Long presses go through msgChoice to a menu that deletes, copies or resends. Fields
 * such as preMsg, uploadProgressWidth and the measured widths carry values from one bind to the
 * next, so the builders rely on getView having set preMsg first.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.activity.AMapActivity;
import com.talmeria.main.zmit2.chat.activity.BBVideoPlayer;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.ImageSwitcher;
import com.talmeria.main.zmit2.chat.activity.MapV3Activity;
import com.talmeria.main.zmit2.chat.api.JiaoYouApi;
import com.talmeria.main.zmit2.chat.cache.ImageCache;
import com.talmeria.main.zmit2.chat.common.AMapUtil;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.ImageDownloader;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.media.AudioPlayTask;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.main.zmit2.chat.service.MsgManager.FileStatus;
import com.talmeria.main.zmit2.chat.service.MsgManager.MsgStatus;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One adapter serves one conversation between mUser and mFriend, and it both reads and shrinks the
 * message list it was given.
 */
@SuppressLint("NewApi")
public class ChatListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, build dialogs and start activities. The received-video download also
	 * casts it to ChatActivity, so that row type needs the adapter built with a ChatActivity.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The message directly above the row being bound, or null for row 0. getView sets it before
	 * any builder runs, and isSameTimePeriod reads it.
	 */
	private Msg preMsg;
	/**
	 * Written only by getItemViewType as scratch. The builders take their message as a parameter
	 * instead.
	 */
	private Msg mMsg;
	private User mUser;
	private User mFriend;
	/**
	 * This is the caller's own list, not a copy. deleteMsg removes from it, and a picture tap
	 * scans all of it to build the viewer's gallery.
	 */
	private LinkedList<Msg> mMsgList;
	/**
	 * Natural pixel width of a sent voice bubble, measured when such a row is inflated. It is the
	 * minimum width in the voice length formula and stays 0 until the first sent voice row exists.
	 */
	private int voice_length_to = 0;
	/**
	 * The same measurement for received voice bubbles, used the same way by getFromVoiceView.
	 */
	private int voice_length_from = 0;
	/**
	 * Rebuilt on every bind from the gender of the person the row shows, so it holds only the last
	 * row's placeholder choice.
	 */
	private DisplayImageOptions options;
	/**
	 * Pixel width that stands for 100 percent of a video transfer. It is 0 until a video row in
	 * progress has been laid out, and while it is 0 every progress bar gets width 0.
	 */
	private int uploadProgressWidth;
	/**
	 * Avatar width taken once by the first voice row bound, sent or received, and then reused for
	 * all voice rows.
	 */
	private int mAvatarWidth;
	/**
	 * The open long-press menu, if any. msgChoice dismisses it before building a new one, so at
	 * most one is showing.
	 */
	private AlertDialog msgDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Loaded once here and replayed on the received-voice icon while its audio is still
	 * downloading.
	 */
	private Animation animationLoading = null;


	/**
	 * The loading animation and inflater are prepared up front. The list and both users are kept
	 * as given, so changes the caller makes to the list appear after notifyDataSetChanged.
	 */
	public ChatListAdapter(Context context, LinkedList<Msg> mMsgList,
			User mUser, User mFriend) {
		this.context = context;
		animationLoading = AnimationUtils.loadAnimation(context,
				R.anim.animation_loading);
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMsgList = mMsgList;
		this.mUser = mUser;
		this.mFriend = mFriend;
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	/**
	 * Every row reports id 0, so the list has no stable ids to rely on.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Sent messages map to their type value and received ones to that value plus 5, so the two
	 * sides never share a recycled row. With getViewTypeCount at 10, this holds only while type
	 * values lie in 0 to 4.
	 */
	public int getItemViewType(int position) {
		mMsg = mMsgList.get(position);
		return mMsg.getIsOwner() ? mMsg.getMsgType() : mMsg.getMsgType() + 5;
	}

	/**
	 * Every value getItemViewType returns has to stay below this count, as the platform's view
	 * recycling requires.
	 */
	public int getViewTypeCount() {
		return 10;

	}

	/**
	 * Dispatches on the owner flag and then on the message type. A recycled convertView always
	 * comes from the same view type, which is what lets each builder cast its tag to Holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Msg msg = mMsgList.get(position);
		Log.e("time", "消息的时间::::" + position + "+++++"
				+ DateUtil.ToChatTime(msg.getPostTime()));
		// preMsg must be set before the builder runs, because isSameTimePeriod reads it. Row 0 has
		// no predecessor, so it always shows its time.
		preMsg = null;
		if (position != 0) {
			preMsg = mMsgList.get(position - 1);
		} else {
			preMsg = null;
		}
		if (msg.getIsOwner()) {
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_TEXT)
				convertView = getToTextView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE)
				convertView = getToPictureView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE)
				convertView = getToVoiceView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VIDEO)
				convertView = getToVideoView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION)
				convertView = getToLocationView(convertView, msg);
		} else {
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_TEXT)
				convertView = getFromTextView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE)
				convertView = getFromPictureView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE)
				convertView = getFromVoiceView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VIDEO)
				convertView = getFromVideoView(convertView, msg);
			else if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION)
				convertView = getFromLocationView(convertView, msg);
		}

		// A type that matches none of the five branches returns convertView unchanged, which is
		// null when nothing was recycled.
		return convertView;
	}

	/**
	 * Returns true, which hides the header, only when a previous row exists and the message's
	 * isOutTime flag is not 1. The flag is read from the current message alone; preMsg only rules
	 * out row 0. For example, row 0 with flag 0 still shows its time, while row 3 with flag 0
	 * hides it.
	 */
	boolean isSameTimePeriod(Msg current) {
		if (preMsg != null) {
			if (current.isOutTime() == 1) {
				return false;
			} else {
				return true;
			}
		}
		return false;

	}

	/**
	 * One per inflated row, stored in the row's tag. Each builder fills only the fields its layout
	 * has, and some fields take other roles: received voice rows keep their animated icon in
	 * uploadStopBtn.
	 */
	private class Holder {
		TextView chattime;
		TextView tv_bg;
		LinearLayout chat_time_ll;
		ImageView avatarView, notSendPic, chatPicture;
		TextView chatText, voiceTime, videoTime, location,uploadCount,voiceView;
		LinearLayout picBgArea, uploadLayout;
		FrameLayout chatbgArea;
		ImageView uploadStopBtn;
		View view;
		ImageView videoStatusBtn;
	}

	/*
	 * *******************************获取发送出去的消息布局*************************
	 * *****************************
	 */

	// 发送文本数据
	private View getToTextView(View convertView, final Msg msg) {

		Holder holder;
		// Views are inflated and looked up only for a fresh row. A recycled row hands back its
		// Holder from the tag, so the bind code below must set every changing property again.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_to_text, null);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.picBgArea = (LinearLayout) convertView
					.findViewById(R.id.picBgArea);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.notSendPic = (ImageView) convertView
					.findViewById(R.id.chat_notsend_logo);
			holder.chatText = (TextView) convertView
					.findViewById(R.id.chat_text);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Header visibility is set on both branches because a recycled row may come from a message
		// whose header was in the opposite state.
		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		// This is the same not-sent status that switches msgChoice to the menus with a resend
		// entry.
		if (msg.getSendStatus() == MsgStatus.MSG_STATUS_NOT_SEND) {
			holder.notSendPic.setVisibility(View.VISIBLE);
		} else {
			holder.notSendPic.setVisibility(View.GONE);
		}

		// A long press on either the bubble or the text opens the same menu. Returning false
		// reports the event as not consumed.
		holder.picBgArea.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				msgChoice(msg);
				return false;
			}
		});

		holder.chatText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				msgChoice(msg);
				return false;
			}
		});
		// The displayed text is whatever ExpressionAdapter.parseTextFace builds from the raw
		// content.
		holder.chatText.setText(ExpressionAdapter.parseTextFace(msg
				.getContent()));
		// Sent rows always show the local user's picture from StaticString.user_image_url, with a
		// placeholder chosen by mUser's gender. "M" gives boy_photo; anything else, null included,
		// gives gril_photo.
		options = ImageLoaderUtil.getListOptions("M"
				.equals(mUser.getGender()) ? R.drawable.boy_photo
				: R.drawable.gril_photo);
		imageLoader.displayImage(StaticString.user_image_url,
				holder.avatarView, options);
		return convertView;
	}

	// ----------发送图片消息--------------
	private View getToPictureView(View convertView, final Msg msg) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater
					.inflate(R.layout.chat_item_to_picture, null);
			holder.notSendPic = (ImageView) convertView
					.findViewById(R.id.chat_notsend_logo);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.chatPicture = (ImageView) convertView
					.findViewById(R.id.chat_picture);
			holder.uploadLayout = (LinearLayout) convertView
					.findViewById(R.id.upload_layout);
			holder.uploadCount = (TextView) convertView
					.findViewById(R.id.upload_count);
			holder.picBgArea = (LinearLayout) convertView
					.findViewById(R.id.pic_bg_area);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		if (msg.getSendStatus() == MsgStatus.MSG_STATUS_NOT_SEND) {
			holder.notSendPic.setVisibility(View.VISIBLE);
		} else {
			holder.notSendPic.setVisibility(View.GONE);
		}

		holder.picBgArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without working external storage the viewer is not opened; a toast appears
				// instead.
				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.no_sdcard);
				} else {
					Intent intent = new Intent(context, ImageSwitcher.class);
					int curIndex = 0;
					ArrayList<String> urlList = new ArrayList<String>();
					ArrayList<String> keyList = new ArrayList<String>();
					ArrayList<String> bigPicList = new ArrayList<String>();
					// Collects every picture message in list order, sent and received alike, into
					// three parallel lists, so entry i of urls, keys and bigpics describes the
					// same message. curIndex ends at the last entry whose big path equals the
					// tapped one: with pictures A, B, C and B tapped, it is 1.
					for (int i = 0; i < mMsgList.size(); i++) {
						Msg m = mMsgList.get(i);
						if (m.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE) {
							if (msg.getPicBigPath().equals(m.getPicBigPath())) {
								curIndex = urlList.size();
							}

							urlList.add(m.getUrl());
							keyList.add(m.getKey());
							bigPicList.add(m.getPicBigPath());
						}
					}

					// The lists go out as arrays, and index tells the viewer which entry to open
					// first.
					intent.putExtra("urls",
							urlList.toArray(new String[urlList.size()]));
					intent.putExtra("keys",
							keyList.toArray(new String[keyList.size()]));
					intent.putExtra("bigpics",
							bigPicList.toArray(new String[bigPicList.size()]));

					intent.putExtra("imgsource",
							ImageDownloader.IMG_SOURCE_CHAT_RAW);
					intent.putExtra("defaultHeadImgID", R.drawable.portrait);
					intent.putExtra("index", curIndex);
					context.startActivity(intent);
				}

			}
		});
		holder.picBgArea.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				msgChoice(msg);
				return false;
			}
		});

		// The thumbnail is read from the local thumbnail directory by message key. When no bitmap
		// comes back, the view keeps whatever image it already had.
		if (!SystemUtil.isExternalStorageWork()) {
			holder.chatPicture.setImageResource(R.drawable.chat_nosdcard);
		} else {
			Bitmap bitmap = ImageCache.getInstance().getBitmap(
					SystemUtil.getImgThumbnailDir(), msg.getKey());
			if (bitmap != null) {
				holder.chatPicture.setImageBitmap(bitmap);
			}
		}

		// OK and NORMAL hide the upload overlay, PROGRESS shows it with a percentage, and FAILED
		// hides it too. Any other status leaves the visibility from the previous bind.
		if (msg.getFileStatus() == FileStatus.OK
				|| msg.getFileStatus() == FileStatus.NORMAL) {
			holder.uploadLayout.setVisibility(View.GONE);
		} else if (msg.getFileStatus() == FileStatus.PROGRESS) {
			holder.uploadLayout.setVisibility(View.VISIBLE);
			// An upload count of 40 shows as 40%.
			holder.uploadCount.setText(msg.getUploadCount() + "%");

		} else if (msg.getFileStatus() == FileStatus.FAILED) {
			holder.uploadLayout.setVisibility(View.GONE);
		}
		options = ImageLoaderUtil.getListOptions("M"
				.equals(mUser.getGender()) ? R.drawable.boy_photo
				: R.drawable.gril_photo);
		imageLoader.displayImage(StaticString.user_image_url, holder.avatarView, options);
		return convertView;
	}

	// 发送语音消息数据
	private View getToVoiceView(View convertView, final Msg msg) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_to_voice, null);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.notSendPic = (ImageView) convertView
					.findViewById(R.id.chat_notsend_logo);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.voiceView = (TextView) convertView
					.findViewById(R.id.voice_view);
			// Measured before the view is laid out, through getMeasureWidth, which gives the
			// bubble's natural width to use as the formula's minimum.
			voice_length_to = getMeasureWidth(holder.voiceView);
			holder.voiceView.setTag(voice_length_to);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.voiceTime = (TextView) convertView
					.findViewById(R.id.chat_voice_time);
			holder.tv_bg = (TextView) convertView.findViewById(R.id.tv_bg);
			// This replaces the Integer tag set just above. The AnimationDrawable is what the bind
			// and click code cast the tag back to.
			holder.voiceView.setTag(AppApplication.getApp().getResources()
					.getDrawable(R.anim.voice_to_icon_anim));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		if (msg.getSendStatus() == MsgStatus.MSG_STATUS_NOT_SEND) {
			holder.notSendPic.setVisibility(View.VISIBLE);
		} else {
			holder.notSendPic.setVisibility(View.GONE);
		}

		// Brings the row's animation in line with the message's playing flag, since a recycled row
		// may now show a different message. It starts or stops the animation only when the two
		// states differ.
		AnimationDrawable anim = (AnimationDrawable) holder.voiceView.getTag();
		if (msg.getIsAudioPlaying()) {
			if (!anim.isRunning()) {
				holder.voiceView.setBackgroundDrawable(anim);
				anim.start();
			}
		} else {
			if (anim.isRunning()) {
				anim.stop();
				holder.voiceView.setBackgroundResource(R.drawable.chatto_voice_play);
			}
		}

		// While this message plays, a long press shows only a toast, so the menu cannot be opened
		// mid-playback.
		holder.tv_bg.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (msg.getIsAudioPlaying())
					SystemUtil.ToastMessageLong(R.string.chat_video_isplay);
				else
					msgChoice(msg);
				return false;
			}
		});

		holder.voiceView.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {

				if (msg.getIsAudioPlaying())
					SystemUtil.ToastMessageLong(R.string.chat_video_isplay);
				else
					msgChoice(msg);

				return false;
			}
		});
		holder.voiceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A playing message is controlled through the app-wide audio task's
				// restartOrPause. Otherwise a new AudioPlayTask starts on this message's audio
				// path, and its callbacks keep the message's playing flag and the bubble's
				// animation in step.
				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.no_sdcard);

				} else if (msg.getIsAudioPlaying()) {
					AppApplication.getApp().getAudioPlayTask()
							.restartOrPause();
				} else {
					// Taken from the clicked view rather than the holder, so the callbacks keep
					// updating this exact view.
					final TextView voiceView = (TextView) v;
					final AnimationDrawable anim = (AnimationDrawable) voiceView
							.getTag();
					new AudioPlayTask(msg.getAudioPath()) {

						@Override
						public void onStart() {
							// Setting the flag here makes later rebinds of this row keep the
							// animation running.
							msg.setIsAudioPlaying(true);
							voiceView.setBackground(anim);
							anim.start();
						}

						@Override
						public void onPause() {
							// Pause only stops the animation. The playing flag stays true, so the
							// next tap goes to restartOrPause.
							anim.stop();
							voiceView
									.setBackgroundResource(R.drawable.chatto_voice_play);
						}

						@Override
						public void onFinish() {
							msg.setIsAudioPlaying(false);
							anim.stop();
							voiceView
									.setBackgroundResource(R.drawable.chatto_voice_play);
						}
					}.start();
				}
			}
		});

		// Measured once and kept for the adapter's lifetime.
		if (mAvatarWidth == 0) {
			mAvatarWidth = getMeasureWidth(holder.avatarView);
		}

		// Bubble width grows linearly with media length, from the base width up to the space left
		// beside the avatar, reached at a length of 96000. For example, length 12000, screen 1080,
		// avatar 120 and base 60 give 12000 * 900 / 96000 = 112.5, which casts to 112, plus 60 =
		// 172 px.
		int length_current = (int) (msg.getMediaLength()
				* (SystemUtil.getDisplayMetrics().widthPixels - mAvatarWidth - voice_length_to) / 96000.0)
				+ voice_length_to;
		holder.voiceView.setWidth(length_current);

		// The seconds text is the media length divided by 1000, then parsed back to an int to pick
		// a width step.
		String secondsText = String
				.valueOf((int) Math.ceil(msg.getMediaLength() / 1000));
		int s = Integer.parseInt(secondsText);
		// The background bar gets a fixed width per 5-second step, capped at 350 px above 25
		// seconds. For example, 12 seconds falls in the over-10-up-to-15 step and gets 200.
		if (s <= 5) {
			holder.tv_bg.setWidth(100);
		} else if (s > 5 && s <= 10) {
			holder.tv_bg.setWidth(150);
		} else if (s > 10 && s <= 15) {
			holder.tv_bg.setWidth(200);
		} else if (s > 15 && s <= 20) {
			holder.tv_bg.setWidth(250);
		} else if (s > 20 && s <= 25) {
			holder.tv_bg.setWidth(300);
		} else {
			holder.tv_bg.setWidth(350);
		}

		// The trailing quote mark marks seconds, so 12 is shown as 12".
		holder.voiceTime.setText(secondsText + "\"");
		options = ImageLoaderUtil.getListOptions("M"
				.equals(mUser.getGender()) ? R.drawable.boy_photo
				: R.drawable.gril_photo);
		imageLoader.displayImage(StaticString.user_image_url, holder.avatarView, options);
		return convertView;
	}

	private View getToVideoView(View convertView, final Msg msg) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_to_video, null);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.notSendPic = (ImageView) convertView
					.findViewById(R.id.chat_notsend_logo);
			holder.chatbgArea = (FrameLayout) convertView
					.findViewById(R.id.chat_bg_area);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.chatPicture = (ImageView) convertView
					.findViewById(R.id.video_thumb);
			holder.videoTime = (TextView) convertView
					.findViewById(R.id.video_length);
			holder.uploadLayout = (LinearLayout) convertView
					.findViewById(R.id.video_upload_area);
			holder.uploadCount = (TextView) convertView
					.findViewById(R.id.upload_count);
			holder.uploadStopBtn = (ImageView) convertView
					.findViewById(R.id.video_upload_stop_btn);
			holder.videoStatusBtn = (ImageView) convertView
					.findViewById(R.id.video_status_btn);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.view = convertView
					.findViewById(R.id.video_upload_progress);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chattime.setVisibility(View.VISIBLE);

			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		if (msg.getSendStatus() == MsgStatus.MSG_STATUS_NOT_SEND) {
			holder.notSendPic.setVisibility(View.VISIBLE);
		} else {
			holder.notSendPic.setVisibility(View.GONE);
		}

		// The length text is DateUtil.formatVideoLength applied to the media length.
		holder.videoTime
				.setText(DateUtil.formatVideoLength(msg.getMediaLength()));
		// Without external storage a placeholder replaces the thumbnail. Otherwise the cached
		// thumbnail for the key is set, even when the cache returns null.
		if (!SystemUtil.isExternalStorageWork()) {
			holder.chatPicture.setImageResource(R.drawable.chat_nosdcard);
		} else {
			holder.chatPicture.setImageBitmap(ImageCache.getInstance()
					.getBitmap(SystemUtil.getVideoThumbDir(), msg.getKey()));
		}
		// The play icon is reset on every bind because the row may have been recycled.
		holder.videoStatusBtn.setImageResource(R.drawable.video_play_btn_small_nor);

		holder.chatbgArea.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				msgChoice(msg);
				return false;
			}
		});

		// Sent videos play straight from the local path with islocal true; this handler has no
		// download branch.
		holder.chatbgArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.no_sdcard);
				} else {
					Intent intent = new Intent(context, BBVideoPlayer.class);
					intent.putExtra("filepath", msg.getVideoPath());
					intent.putExtra("islocal", true);
					context.startActivity(intent);
				}
			}
		});

		// Same status mapping as picture rows, but the separate progress view is also shown or
		// hidden along with the overlay.
		if (msg.getFileStatus() == FileStatus.OK
				|| msg.getFileStatus() == FileStatus.NORMAL) {
			holder.uploadLayout.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);

		} else if (msg.getFileStatus() == FileStatus.PROGRESS) {
			holder.uploadLayout.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);

			// Computed by the first laid-out row that reaches this state and then reused for every
			// later video row in this adapter, sent or received.
			if (uploadProgressWidth == 0 && holder.chatbgArea.getWidth() > 0) {
				uploadProgressWidth = holder.chatbgArea.getWidth()
						- SystemUtil.dip2px(17);
			}
			// The bar width is the percentage of uploadProgressWidth: 400 px at 35 percent gives
			// 140 px. It is applied to the count view's layout params, so that text view is itself
			// the bar.
			LayoutParams params = new LayoutParams(
					(int) (uploadProgressWidth * msg.getUploadCount() / 100.0),
					LayoutParams.WRAP_CONTENT);

			holder.uploadCount.setLayoutParams(params);

		} else if (msg.getFileStatus() == FileStatus.FAILED) {
			holder.uploadLayout.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		}
		options = ImageLoaderUtil.getListOptions("M"
				.equals(mUser.getGender()) ? R.drawable.boy_photo
				: R.drawable.gril_photo);
		imageLoader.displayImage(StaticString.user_image_url, holder.avatarView, options);
		return convertView;
	}

	private View getToLocationView(View convertView, final Msg msg) {

		Holder holder;
		// location_pic is not kept in the Holder, so it is looked up again on every recycled bind.
		LinearLayout location_pic;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_to_location,
					null);
			location_pic = (LinearLayout) convertView
					.findViewById(R.id.location_pic);
			holder.location = (TextView) convertView
					.findViewById(R.id.location);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.notSendPic = (ImageView) convertView
					.findViewById(R.id.chat_notsend_logo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

			location_pic = (LinearLayout) convertView
					.findViewById(R.id.location_pic);
		}

		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		System.out.println("--------msg:" + msg.getSendStatus());
		if (msg.getSendStatus() == MsgStatus.MSG_STATUS_NOT_SEND) {
			holder.notSendPic.setVisibility(View.VISIBLE);
		} else {
			holder.notSendPic.setVisibility(View.GONE);
		}
		location_pic.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				msgChoice(msg);
				return false;
			}
		});
		// The key holds latitude and longitude joined by the first '+', so "31.2+121.4" splits
		// into "31.2" and "121.4". Parsing happens at bind time, so a key without '+' makes
		// indexOf return -1 and substring throw while the row is being drawn.
		final String latitude_longitude = msg.getKey();
		int index_split = latitude_longitude.indexOf("+");
		final String latitude = latitude_longitude
				.substring(0, index_split);
		final String longitude = latitude_longitude.substring(
				index_split + 1, latitude_longitude.length());
		// AMapUtil.isInChina chooses the screen. AMapActivity gets the coordinates parsed to
		// double, while MapV3Activity gets the raw strings; both get the address text and type
		// "scan".
		location_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AMapUtil.isInChina(latitude, longitude)) {
					Intent intent = new Intent(context, AMapActivity.class);
					intent.putExtra("latitude", Double.parseDouble(latitude));
					intent.putExtra("longitude", Double.parseDouble(longitude));
					intent.putExtra("location", msg.getContent());
					intent.putExtra("type", "scan");
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MapV3Activity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("location", msg.getContent());
					intent.putExtra("type", "scan");
					context.startActivity(intent);
				}
			}
		});
		holder.location.setText(msg.getContent());
		options = ImageLoaderUtil.getListOptions("M"
				.equals(mUser.getGender()) ? R.drawable.boy_photo
				: R.drawable.gril_photo);
		imageLoader.displayImage(StaticString.user_image_url, holder.avatarView, options);
		return convertView;
	}

	/*
	 * ********************获取接收到的消息布局*******************************
	 * 
	 * ********************************
	 */

	// 接收文本消息
	private View getFromTextView(View convertView, final Msg msg) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_from_text, null);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.picBgArea = (LinearLayout) convertView
					.findViewById(R.id.picBgArea);
			holder.chatText = (TextView) convertView
					.findViewById(R.id.chat_text);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// show the time unless the message is in the same period as the previous one
		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		holder.picBgArea.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				msgChoice(msg);
				return false;
			}
		});
		holder.chatText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				msgChoice(msg);
				return false;
			}

		});
		holder.chatText.setText(ExpressionAdapter.parseTextFace(msg
				.getContent()));
		// Received rows show the friend's own head image URL, with the placeholder chosen by
		// mFriend's gender.
		options = ImageLoaderUtil.getListOptions("M".equals(mFriend
				.getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo);
		imageLoader.displayImage(mFriend.getHeadImgUrl(), holder.avatarView, options);
		return convertView;
	}

	// 接收图片消息
	private View getFromPictureView(View convertView, final Msg msg) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_from_picture,
					null);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.chatPicture = (ImageView) convertView
					.findViewById(R.id.chat_picture);
			holder.picBgArea = (LinearLayout) convertView
					.findViewById(R.id.pic_bg_area);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}
		// ====== the column of picture
		holder.picBgArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.no_sdcard);
				} else {
					Intent intent = new Intent(context, ImageSwitcher.class);
					int curIndex = 0;
					ArrayList<String> urlList = new ArrayList<String>();
					ArrayList<String> keyList = new ArrayList<String>();
					ArrayList<String> bigPicList = new ArrayList<String>();
					for (int i = 0; i < mMsgList.size(); i++) {
						Msg m = mMsgList.get(i);
						if (m.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE) {
							if (msg.getPicBigPath().equals(m.getPicBigPath())) {
								curIndex = urlList.size();
							}

							urlList.add(m.getUrl());
							keyList.add(m.getKey());
							bigPicList.add(m.getPicBigPath());
						}
					}
					intent.putExtra("urls",
							urlList.toArray(new String[urlList.size()]));
					intent.putExtra("keys",
							keyList.toArray(new String[keyList.size()]));
					intent.putExtra("bigpics",
							bigPicList.toArray(new String[bigPicList.size()]));
					intent.putExtra("imgsource",
							ImageDownloader.IMG_SOURCE_CHAT_RAW);
					intent.putExtra("defaultHeadImgID", R.drawable.portrait);
					intent.putExtra("index", curIndex);
					context.startActivity(intent);
				}
			}
		});

		holder.picBgArea.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				msgChoice(msg);
				return false;
			}
		});

		if (!SystemUtil.isExternalStorageWork()) {
			holder.chatPicture.setImageResource(R.drawable.chat_nosdcard);
		} else {
			// Received thumbnails go through getChatSmallBitmapFromRemote rather than the plain
			// cache read used for sent pictures. The image is replaced only when a bitmap comes
			// back.
			Bitmap bitmap = ImageCache.getInstance()
					.getChatSmallBitmapFromRemote(
							SystemUtil.getImgThumbnailDir(), msg.getKey());
			if (bitmap != null) {
				holder.chatPicture.setImageBitmap(bitmap);
			}
		}

		options = ImageLoaderUtil.getListOptions("M".equals(mFriend
				.getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo);
		imageLoader.displayImage(mFriend.getHeadImgUrl(), holder.avatarView, options);
		return convertView;
	}

	// 接收语音消息
	private View getFromVoiceView(View convertView, final Msg msg) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_from_voice, null);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.voiceView = (TextView) convertView
					.findViewById(R.id.voice_view);
			// Base width for received bubbles, read again on every later bind of any received
			// voice row.
			voice_length_from = getMeasureWidth(holder.voiceView);
			holder.voiceView.setTag(voice_length_from);

			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.voiceTime = (TextView) convertView
					.findViewById(R.id.chat_voice_time);
			// The received layout's animated icon is held in uploadStopBtn, and its tag holds the
			// AnimationDrawable the rest of this method reads.
			holder.uploadStopBtn = (ImageView) convertView
					.findViewById(R.id.voice_view_anim);
			holder.uploadStopBtn.setTag(AppApplication.getApp().getResources()
					.getDrawable(R.anim.voice_from_icon_anim));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}
		holder.voiceView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				msgChoice(msg);
				return false;
			}
		});

		// Same playing-flag sync as sent voice rows, applied to the icon instead of the bubble.
		final AnimationDrawable anim = (AnimationDrawable) holder.uploadStopBtn
				.getTag();

		if (msg.getIsAudioPlaying()) {
			if (!anim.isRunning()) {
				holder.uploadStopBtn.setBackgroundDrawable(anim);
				anim.start();
			}
		} else {
			if (anim.isRunning()) {
				anim.stop();
				holder.uploadStopBtn
						.setBackgroundResource(R.drawable.chatfrom_voice_play);
			}
		}
		// Captured as final so the click handler and playback callbacks act on this row's icon.
		final ImageView iv_voice = holder.uploadStopBtn;
		holder.voiceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.no_sdcard);
				} else if (msg.getIsAudioPlaying()) {
					AppApplication.getApp().getAudioPlayTask()
							.restartOrPause();
				} else {

					final AnimationDrawable anim = (AnimationDrawable) iv_voice
							.getTag();
					iv_voice.setBackgroundDrawable(anim);

					// Received audio may have to download first. onDownloading swaps in the
					// waiting image and spins animationLoading, and onStart clears that spin
					// before the voice animation begins.
					new AudioPlayTask(msg.getAudioPath()) {

						@Override
						public void onDownloading() {
							iv_voice.setBackgroundResource(R.drawable.waiting_up);
							iv_voice.clearAnimation();
							iv_voice.startAnimation(animationLoading);
						}

						@Override
						public void onStart() {
							iv_voice.clearAnimation();
							msg.setIsAudioPlaying(true);
							iv_voice.setBackgroundDrawable(anim);
							anim.start();
						}

						@Override
						public void onPause() {
							anim.stop();
							iv_voice.setBackgroundResource(R.drawable.chatfrom_voice_play);
						}

						@Override
						public void onFinish() {
							msg.setIsAudioPlaying(false);
							anim.stop();
							iv_voice.setBackgroundResource(R.drawable.chatfrom_voice_play);
						}
					}.start();
				}
			}
		});

		if (mAvatarWidth == 0) {
			mAvatarWidth = getMeasureWidth(holder.avatarView);
		}
		Log.e("avatarL", "" + holder.avatarView.getWidth());
		// Same length formula as sent voice rows, with voice_length_from as the base.
		int length_current = (int) (msg.getMediaLength()
				* (SystemUtil.getDisplayMetrics().widthPixels - mAvatarWidth - voice_length_from) / 96000.0)
				+ voice_length_from;
		holder.voiceView.setWidth(length_current);

		String secondsText = String
				.valueOf((int) Math.ceil(msg.getMediaLength() / 1000));
		int s = Integer.parseInt(secondsText);
		// Unlike sent rows, the step width is applied to voiceView itself, so it replaces the
		// width the formula just set. For example, 7 seconds ends at 150 px whatever the formula
		// gave.
		if (s <= 5) {
			holder.voiceView.setWidth(100);
		} else if (s > 5 && s <= 10) {
			holder.voiceView.setWidth(150);
		} else if (s > 10 && s <= 15) {
			holder.voiceView.setWidth(200);
		} else if (s > 15 && s <= 20) {
			holder.voiceView.setWidth(250);
		} else if (s > 20 && s <= 25) {
			holder.voiceView.setWidth(300);
		} else {
			holder.voiceView.setWidth(350);
		}

		holder.voiceTime.setText(secondsText + "\"");

		options = ImageLoaderUtil.getListOptions("M".equals(mFriend
				.getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo);
		imageLoader.displayImage(mFriend.getHeadImgUrl(), holder.avatarView, options);
		return convertView;
	}

	// 接收视频消息
	private View getFromVideoView(View convertView, final Msg msg) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater
					.inflate(R.layout.chat_item_from_video, null);

			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.chatbgArea = (FrameLayout) convertView
					.findViewById(R.id.chat_bg_area);
			holder.uploadLayout = (LinearLayout) convertView
					.findViewById(R.id.video_upload_area);
			holder.uploadCount = (TextView) convertView
					.findViewById(R.id.upload_count);
			holder.chatPicture = (ImageView) convertView
					.findViewById(R.id.video_thumb);
			holder.videoTime = (TextView) convertView
					.findViewById(R.id.video_length);
			holder.videoStatusBtn = (ImageView) convertView
					.findViewById(R.id.video_status_btn);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.uploadStopBtn = (ImageView) convertView
					.findViewById(R.id.video_upload_stop_btn);
			// The bubble's tag holds the progress text view, which the click handler fetches
			// through v.getTag() to reset its width before a download.
			holder.chatbgArea.setTag(holder.uploadCount);
			holder.view = convertView
					.findViewById(R.id.video_upload_progress);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			holder.chattime.setText(DateUtil.ToChatTime(msg.getPostTime()));
		}

		holder.videoTime
				.setText(DateUtil.formatVideoLength(msg.getMediaLength()));
		holder.chatPicture.setImageBitmap(ImageCache.getInstance().getBitmap(
				SystemUtil.getVideoThumbDir(), msg.getKey()));
		// This check runs after a first thumbnail read, so without storage the placeholder is the
		// image that ends up shown.
		if (!SystemUtil.isExternalStorageWork()) {
			holder.chatPicture.setImageResource(R.drawable.chat_nosdcard);
		} else {
			holder.chatPicture.setImageBitmap(ImageCache.getInstance()
					.getBitmap(SystemUtil.getVideoThumbDir(), msg.getKey()));
		}
		holder.videoStatusBtn.setImageResource(R.drawable.video_play_btn_small_nor);

		// For received videos, PROGRESS is set by the download started in the click handler below.
		if (msg.getFileStatus() == FileStatus.PROGRESS) {
			holder.uploadLayout.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);

			// The inset here is 32 dp against 17 dp on sent rows. Whichever row sets
			// uploadProgressWidth first fixes it for both sides.
			if (uploadProgressWidth == 0 && holder.chatbgArea.getWidth() > 0) {
				uploadProgressWidth = holder.chatbgArea.getWidth()
						- SystemUtil.dip2px(32);
			}
			LayoutParams params = new LayoutParams(
					(int) (uploadProgressWidth * msg.getUploadCount() / 100.0),
					LayoutParams.WRAP_CONTENT);
			holder.uploadCount.setLayoutParams(params);

		} else if (msg.getFileStatus() == FileStatus.NORMAL
				|| msg.getFileStatus() == FileStatus.OK) {
			holder.uploadLayout.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		} else if (msg.getFileStatus() == FileStatus.FAILED) {
			holder.uploadLayout.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		}

		holder.chatbgArea.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				msgChoice(msg);
				return false;
			}
		});
		final View video = holder.chatbgArea;
		holder.chatbgArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: no storage gives a toast, a download in progress
				// ignores the tap, a missing file or FAILED status starts a download, and any
				// other case plays the local file.
				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.no_sdcard);
				} else if (msg.getFileStatus() == FileStatus.PROGRESS) {
					return;
				} else if (!SystemUtil.isFileExist(msg.getVideoPath())
						|| msg.getFileStatus() == FileStatus.FAILED) {
					// The bubble stays unclickable until onFinish, so repeated taps cannot start a
					// second download.
					video.setClickable(false);
					TextView textView = (TextView) v.getTag();
					// The bar's width goes back to wrap content before the new download reports
					// any progress.
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					// The status moves to PROGRESS and the activity redraws the row, which shows
					// the overlay.
					msg.setFileStatus(FileStatus.PROGRESS);

					((ChatActivity) context).onRefreshMsg(msg);
					Log.e("status", msg.getFileStatus().toString());
					// The response is written to the message's own video path, which is the file
					// later played.
					JiaoYouApi.downloadMsgFile(context, msg.getUrl(),
							new FileAsyncHttpResponseHandler(new File(msg
									.getVideoPath())) {
								public void onSuccess(int statusCode, File file) {
									Log.e("",
											"oplain.chatlistadapter.downloadMsgFile.onSuccess="
													+ statusCode + "|"
													+ msg.getVideoPath());
									// Only status 200 counts as success: the status becomes OK,
									// the row redraws and the player opens on the downloaded file.
									// Any other code marks the message FAILED and shows a toast.
									if (statusCode == 200) {

										msg.setFileStatus(FileStatus.OK);
										((ChatActivity) context)
												.onRefreshMsg(msg);

										Intent intent = new Intent(
												context,
												BBVideoPlayer.class);
										intent.putExtra("filepath",
												msg.getVideoPath());
										intent.putExtra("islocal", true);
										context.startActivity(intent);
									} else {
										msg.setFileStatus(FileStatus.FAILED);
										((ChatActivity) context)
												.onRefreshMsg(msg);
										SystemUtil
												.ToastMessageShort(R.string.download_fail);
									}
								};

								public void onFailure(Throwable e, File response) {
									e.printStackTrace();
									Log.e("",
											"oplain.chatlistadapter.downloadMsgFile.onFailure");
									msg.setFileStatus(FileStatus.FAILED);
									((ChatActivity) context).onRefreshMsg(msg);
									SystemUtil
											.ToastMessageShort(R.string.download_fail);

									// A partial file left at the video path is deleted, so the
									// next tap finds it missing and downloads again.
									if (response != null) {
										response.delete();
									}
								}

								public void onFinish() {
									Log.e("",
											"oplain.chatlistadapter.downloadMsgFile.onFinish");
									// Runs after either outcome and makes the bubble clickable
									// again.
									video.setClickable(true);
								}

								@Override
								public void onProgress(int progress,
										int totalSize) {
									Log.e("",
											"oplain.chatlistadapter.downloadMsgFile.onProgress="
													+ progress + "|"
													+ totalSize);
									// The percentage is capped at 99, so the bar reaches its end
									// only through onSuccess: 4500 of 5000 gives 90, and 4990 of
									// 5000 gives 99. With totalSize 0, the double division gives
									// infinity, which casts to the int maximum and is then capped
									// to 99.
									int percent = (int) (progress * 100.0 / totalSize);
									msg.setUploadCount(percent >= 99 ? 99
											: percent);
									((ChatActivity) context).onRefreshMsg(msg);
								}
							});
				} else {
					Intent intent = new Intent(context, BBVideoPlayer.class);
					intent.putExtra("filepath", msg.getVideoPath());
					intent.putExtra("islocal", true);
					context.startActivity(intent);
				}
			}
		});
		options = ImageLoaderUtil.getListOptions("M".equals(mFriend
				.getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo);
		imageLoader.displayImage(mFriend.getHeadImgUrl(), holder.avatarView, options);
		return convertView;
	}

	// 接收地理位置信息
	private View getFromLocationView(View convertView, final Msg msg) {
		Holder holder;
		LinearLayout location_pic;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.chat_item_from_location,
					null);
			location_pic = (LinearLayout) convertView
					.findViewById(R.id.location_pic);
			holder.chattime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chat_time_ll = (LinearLayout) convertView
					.findViewById(R.id.chat_time_ll);
			holder.location = (TextView) convertView
					.findViewById(R.id.location);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			location_pic = (LinearLayout) convertView
					.findViewById(R.id.location_pic);
		}

		if (isSameTimePeriod(msg)) {
			holder.chat_time_ll.setVisibility(View.GONE);
			holder.chattime.setVisibility(View.GONE);
		} else {
			holder.chat_time_ll.setVisibility(View.VISIBLE);
			holder.chattime.setVisibility(View.VISIBLE);
			// Received location headers use the receive time, while other rows use the post time.
			holder.chattime.setText(DateUtil.ToChatTime(msg.getReceiveTime()));
		}
		holder.location.setText(msg.getContent());
		location_pic.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				msgChoice(msg);
				return false;
			}
		});
		location_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike sent location rows, the key is split only when tapped, so a key without
				// '+' fails on the click rather than on the bind.
				String latitude_longitude = msg.getKey();
				int index_split = latitude_longitude.indexOf("+");
				final String latitude = latitude_longitude.substring(0,
						index_split);
				final String longitude = latitude_longitude.substring(
						index_split + 1, latitude_longitude.length());
				if (AMapUtil.isInChina(latitude, longitude)) {
					Intent intent = new Intent(context, AMapActivity.class);
					intent.putExtra("type", "scan");
					intent.putExtra("latitude", Double.parseDouble(latitude));
					intent.putExtra("longitude", Double.parseDouble(longitude));
					intent.putExtra("location", msg.getContent());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MapV3Activity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("type", "scan");
					intent.putExtra("location", msg.getContent());
					context.startActivity(intent);
				}
			}
		});
		options = ImageLoaderUtil.getListOptions("M".equals(mFriend
				.getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo);
		imageLoader.displayImage(mFriend.getHeadImgUrl(), holder.avatarView, options);
		return convertView;
	}

	// 获取view尺寸
	private int getMeasureWidth(View v) {
		// UNSPECIFIED specs let the view report its natural width even before it is attached or
		// laid out. A later layout pass overwrites the size measured here.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();

	}

	/**
	 * Builds one of four menus chosen by send status and message type, and maps each item index to
	 * an action on this message.
	 */
	private void msgChoice(final Msg msg) {
		// A menu left from an earlier long press is dismissed and dropped before the new one is
		// built.
		if (msgDialog != null) {
			msgDialog.dismiss();
			msgDialog = null;
		}
		// Not-sent is the same status that shows chat_notsend_logo on the row. Those messages get
		// the msg_notsend menus, which add a resend entry.
		if (msg.getSendStatus() == MsgStatus.MSG_STATUS_NOT_SEND) {
			// Text and location messages carry copyable content, so only their menus have
			// a copy entry at index 1.
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_TEXT
					|| msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION) {
				// For msg_notsend_choose, 0 deletes, 1 copies the content, and any other index
				// resends.
				msgDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.choose_operator)
						.setIcon(android.R.drawable.btn_star)
						.setItems(R.array.msg_notsend_choose,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											deleteMsg(msg);
										} else if (which == 1) {
											copy(msg.getContent(), context);
										} else {
											sendNotSendMsg(msg);
										}
									}
								}).create();
			} else {
				// For msg_notsend_choose2, 0 deletes and any other index resends.
				msgDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.choose_operator)
						.setIcon(android.R.drawable.btn_star)
						.setItems(R.array.msg_notsend_choose2,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											deleteMsg(msg);
										} else {
											sendNotSendMsg(msg);
										}
									}
								}).create();
			}

		} else {
			if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_TEXT
					|| msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION) {
				// For msg_choose, 0 deletes and 1 copies; further indexes do nothing.
				msgDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.choose_operator)
						.setIcon(android.R.drawable.btn_star)
						.setItems(R.array.msg_choose,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											deleteMsg(msg);
										} else if (which == 1) {
											copy(msg.getContent(), context);
										}
									}
								}).create();
			} else {
				// For msg_choose2, only index 0 has an action, which is delete.
				msgDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.choose_operator)
						.setIcon(android.R.drawable.btn_star)
						.setItems(R.array.msg_choose2,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											deleteMsg(msg);
										}
									}
								}).create();
			}
		}

		msgDialog.show();
		// Applied after show, so tapping outside the menu closes it without an action.
		msgDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Uses android.content.ClipboardManager above API level 10 and the older android.text one
	 * otherwise. Both paths copy the content with surrounding whitespace trimmed and then show a
	 * short confirmation toast.
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content.trim());
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content.trim());
		}
		Toast.makeText(context, "成功复制到剪切板", Toast.LENGTH_SHORT).show();
	}

	private void sendNotSendMsg(Msg msg) {
		// Without network the message keeps its not-sent status, and only a toast appears.
		if (!SystemUtil.isNetWorkOk(context)) {
			SystemUtil.ToastMessageLong(R.string.network_bad);
		} else {
			// The message is marked sending before it is handed to MsgManager, and the same status
			// is saved with it.
			msg.setSendStatus(MsgStatus.MSG_STATUS_SENDING);
			MsgManager.getInstance().sendmsg_byType(context, msg);
			MsgDao.update(msg, MsgStatus.MSG_STATUS_SENDING);
		}
	}

	/**
	 * The list position is read before remove because the previous message is needed to update the
	 * conversation entry. Pending requests for this context are cancelled and the database row is
	 * deleted first.
	 */
	private void deleteMsg(Msg msg) {
		JiaoYouApi.cancelRequest(context);
		MsgDao.delete(msg);
		// When the deleted message is last in a list of more than one, the message before it
		// becomes the newest and is passed to ChatUserListDao.replace: with size 3 and index 2
		// deleted, index 1 is passed. A sole message instead calls setContent for the friend, and
		// deleting any earlier message leaves the conversation entry alone.
		if (mMsgList.indexOf(msg) == mMsgList.size() - 1
				&& mMsgList.size() > 1) {
			ChatUserListDao.replace(mFriend,
					mMsgList.get(mMsgList.indexOf(msg) - 1), false);
		} else if (mMsgList.indexOf(msg) == mMsgList.size() - 1
				&& mMsgList.size() == 1) {
			ChatUserListDao.setContent(mFriend);
		}
		mMsgList.remove(msg);
		// Redraws the list now that the caller's list has shrunk.
		notifyDataSetChanged();
	}

}
