/*
 * Binds club notification messages to list rows and lets the user answer pending club invitations
 * and join requests. The owning screen supplies the rows through setClubMsgList and a Handler
 * through the constructor. getView renders each ClubMsg by its type and status, opens a detail
 * activity when a pending row is tapped, and wires the row's button to agreeOrrefuse or
 * agreeOrrefuseApply. Those two methods call LogicProxy on a new background thread and report each
 * outcome back to the Handler as a Message, so the owning screen, not this adapter, reacts to the
 * result.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.chat.activity.ChatMsgClubApplyActivity;
import com.talmeria.main.zmit2.chat.activity.ChatMsgClubInviteActivity;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.entity.ClubMsg;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ClubManagerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set only through setClubMsgList. getCount and getView read it directly, so it must be set
	 * before the adapter is attached to a list.
	 */
	private List<ClubMsg> clubMsgList;
	/**
	 * Replaced with a fresh LogicProxy on each agree or refuse request, just before its worker
	 * thread starts.
	 */
	private LogicProxy lc;
	private DisplayImageOptions clubOptions;
	private DisplayImageOptions male;
	/**
	 * Receives every result Message from the worker threads. The what values 1, 12, 78 and 0 carry
	 * the outcomes described at agreeOrrefuse.
	 */
	private Handler handler;

	public ClubManagerAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		// Both option sets are built once per adapter and reused for every row bind.
		clubOptions = ImageLoaderUtil.getListOptions(R.drawable.clubinfo);
		male = ImageLoaderUtil.getListOptions(R.drawable.default_icon);
	}

	@Override
	public int getCount() {
		return clubMsgList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return clubMsgList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setClubMsgList(List<ClubMsg> clubMsgList) {
		this.clubMsgList = clubMsgList;
		Log.e("msg", "执行了01");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg", "执行了");
		ViewHolder viewHolder;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.listview_item_my_club, null);
			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.ivFriendHead);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvFriendName);
			viewHolder.tvFollowed = (TextView) convertView
					.findViewById(R.id.tvFollowed);
			viewHolder.tvClubName = (TextView) convertView
					.findViewById(R.id.tvClubname);
			viewHolder.tvMsg = (TextView) convertView
					.findViewById(R.id.tvFriendMsg);
			viewHolder.btnMyUserHandle = (Button) convertView
					.findViewById(R.id.btnMyUserHandle);
			viewHolder.rlbtn=(RelativeLayout)convertView.findViewById(R.id.btnselect);
			// Captures the layout's default club-name colors once, so a reused row that was grayed
			// by a system-message bind can be restored.
			viewHolder.clubNameColors = viewHolder.tvClubName.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ClubMsg clubmsg = clubMsgList.get(position);
		// A recycled row may come from a system-message branch that hid the message text and the
		// button area and recolored the club name, so all three are reset before the type branches
		// run.
		viewHolder.tvMsg.setVisibility(View.VISIBLE);
		viewHolder.rlbtn.setVisibility(View.VISIBLE);
		viewHolder.tvClubName.setTextColor(viewHolder.clubNameColors);
		if (clubmsg.getType().equals("club_invite_apply")) {//邀请加入俱乐部消息
			viewHolder.tvUsername.setText(clubmsg.getUser_id());
			viewHolder.tvMsg.setText(clubmsg.getContent());
			viewHolder.tvClubName.setText(clubmsg.getClub_name_ch());
			imageLoader.displayImage(clubmsg.getClub_img_url(),
					viewHolder.ivUserHead, clubOptions);
			// Status Y or N shows a fixed label instead of the button; only R, the pending state,
			// exposes the button. For example, a pending invitation shows the button, and tapping
			// it sends the acceptance request.
			if (clubmsg.getStatus().equals("Y")) {
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setText("已同意");
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
			} else if (clubmsg.getStatus().equals("R")) {
				viewHolder.btnMyUserHandle.setVisibility(View.VISIBLE);
				viewHolder.tvFollowed.setVisibility(View.GONE);
			} else if (clubmsg.getStatus().equals("N")) {
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setText("已拒绝");
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
			}
			// The listener is reattached on every bind, so a recycled button always acts on the
			// ClubMsg at this position.
			viewHolder.btnMyUserHandle
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							agreeOrrefuse(clubmsg);
						}
					});
		} else if (clubmsg.getType().equals("club_join_apply")) {//获取加入俱乐部申请消息
			viewHolder.tvUsername.setText(clubmsg.getUser_id());
			// Join requests show a fixed prompt text instead of the message content.
			viewHolder.tvMsg.setText("请求加入俱乐部");
			viewHolder.tvClubName.setText(clubmsg.getClub_name_ch());
			imageLoader.displayImage(clubmsg.getClub_img_url(),
					viewHolder.ivUserHead, clubOptions);
			if (clubmsg.getStatus().equals("Y")) {
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setText("已同意");
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
			} else if (clubmsg.getStatus().equals("R")) {
				viewHolder.btnMyUserHandle.setVisibility(View.VISIBLE);
				viewHolder.tvFollowed.setVisibility(View.GONE);
			} else if (clubmsg.getStatus().equals("N")) {
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setText("已拒绝");
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
			}
			viewHolder.btnMyUserHandle
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							agreeOrrefuseApply(clubmsg);
						}
					});
		} else if (!clubmsg.getType().equals("club_join_reply")&&!clubmsg.getType().equals("club_remove")&&!clubmsg.getType().equals("club_creat_reply")) {
			viewHolder.tvUsername.setText(clubmsg.getClub_name_ch());
			viewHolder.tvMsg.setVisibility(View.INVISIBLE);
			viewHolder.tvClubName.setTextColor(Color.GRAY);
			viewHolder.tvClubName.setText(clubmsg.getContent());
			viewHolder.ivUserHead.setImageResource(R.drawable.clubinfo);
			imageLoader.displayImage(null, viewHolder.ivUserHead, clubOptions);
			viewHolder.rlbtn.setVisibility(View.GONE);
			viewHolder.btnMyUserHandle.setVisibility(View.GONE);
		}else {
			viewHolder.tvUsername.setText(clubmsg.getClub_name_ch());
			viewHolder.tvMsg.setVisibility(View.INVISIBLE);
			viewHolder.tvClubName.setTextColor(Color.DKGRAY);
			viewHolder.tvClubName.setText(clubmsg.getContent());
			// Cancelling any pending load first keeps an image requested by an earlier bind of
			// this recycled view from replacing the static club icon.
			imageLoader.cancelDisplayTask(viewHolder.ivUserHead);
			viewHolder.ivUserHead.setImageResource(R.drawable.clubinfo);
			viewHolder.rlbtn.setVisibility(View.GONE);
			viewHolder.btnMyUserHandle.setVisibility(View.GONE);
		}
		// A row tap opens a detail screen only for pending (R) invitations or join requests; other
		// rows ignore the tap. Invitations pass the message content as applyinfo, while join
		// requests pass the applicant's reason.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clubmsg.getStatus().equals("R")) {
					if (clubmsg.getType().equals("club_invite_apply")) {
						Intent i = new Intent(context,
								ChatMsgClubInviteActivity.class);
						i.putExtra("username", clubmsg.getUser_id());
						i.putExtra("applyinfo", clubmsg.getContent());
						i.putExtra("msgid", clubmsg.getMessageId());
						i.putExtra("clubnameen", clubmsg.getClub_name_en());
						i.putExtra("f_user", clubmsg.getUser_id());
						i.putExtra("url", clubmsg.getClub_img_url());
						i.putExtra("clubmsg_id", clubmsg.getClub_msg_id());
						context.startActivity(i);
					} else if (clubmsg.getType().equals("club_join_apply")) {
						Intent i = new Intent(context,
								ChatMsgClubApplyActivity.class);
						i.putExtra("username", clubmsg.getUser_id());
						i.putExtra("applyinfo", clubmsg.getReason());
						i.putExtra("msgid", clubmsg.getMessageId());
						i.putExtra("clubnameen", clubmsg.getClub_name_en());
						i.putExtra("url", clubmsg.getClub_img_url());
						i.putExtra("clubmsg_id", clubmsg.getClub_msg_id());
						context.startActivity(i);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends an acceptance (decision Y) for a club invitation and maps the server's result code to
	 * a Handler message. Code 1 gives what 1 with the ClubMsg; code 12 gives what 12, with arg1 0
	 * when is_approve is Y and 1 otherwise; code 99 gives what 78 with exception_desc; any other
	 * code gives what 0 with exception_desc. A WSError also gives what 0, carrying its tip text.
	 */
	private void agreeOrrefuse(final ClubMsg clubmsg) {
		lc = new LogicProxy();
		// The request runs on this worker thread, and the Handler carries the outcome back to the
		// thread that owns it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestAgreeOrRefuseClub(
							clubmsg.getClub_name_en(), clubmsg.getMessageId(),
							"Y", clubmsg.getUser_id());
					Log.e("msg", "result  " + result.toString());
					String returnCode = result.optString("result");
					if (returnCode.equals("1")) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = clubmsg;
						handler.sendMessage(msg);
					}else if (returnCode.equals("12")) {
						String is_approve=result.optString("is_approve");
						int agree;
						// Example: is_approve Y yields arg1 0. A missing is_approve reads as an
						// empty string through optString and yields arg1 1.
						if("Y".equals(is_approve)){
							 agree=0;
						}else{
							 agree=1;
						}
						Message msg = new Message();
						msg.what = 12;
						msg.arg1=agree;
						msg.obj = clubmsg;
						handler.sendMessage(msg);
					} else if (returnCode.equals("99")) {
						Log.e("msg", "clubmsg send handle --->78");
						Message msg = new Message();
						msg.what = 78;
						msg.obj = result.opt("exception_desc");
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result.opt("exception_desc");
						handler.sendMessage(msg);
					}
				} catch (WSError e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.getTip(context);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Answers a pending join request with the same result-to-message mapping as agreeOrrefuse,
	 * with one difference: code 99 sends an empty what 78 message, so no exception_desc reaches
	 * the Handler.
	 */
	private void agreeOrrefuseApply(final ClubMsg clubmsg) {
		lc = new LogicProxy();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// The applicant's id and the club's English name identify the request; the two
					// leading arguments are the same on every call.
					JSONObject result = lc.requestUndeterminedUser("1124",
							"access", clubmsg.getUser_id(),
							clubmsg.getClub_name_en());
					Log.e("--hehehe--", "result  " + result.toString());
					String returnCode = result.optString("result");
					if (returnCode.equals("1")) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = clubmsg;
						handler.sendMessage(msg);
					}
					else if (returnCode.equals("99")) {
						Log.e("msg", "clubmsg send handle --->78");
						handler.sendEmptyMessage(78);
					} else if (returnCode.equals("12")) {
						String is_approve=result.optString("is_approve");
						int agree;
						if("Y".equals(is_approve)){
							 agree=0;
						}else{
							 agree=1;
						}
						Message msg = new Message();
						msg.what = 12;
						msg.arg1=agree;
						msg.obj = clubmsg;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result.opt("exception_desc");
						handler.sendMessage(msg);
					}
				} catch (WSError e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.getTip(context);
					handler.sendMessage(msg);
				}
				
				
			}
		}).start();
	}

	/**
	 * Caches the row's views and is stored as the row's tag, so recycled rows skip findViewById.
	 * clubNameColors holds the default text colors from inflation.
	 */
	class ViewHolder {
		private ImageView ivUserHead;
		private TextView tvUsername;
		private TextView tvClubName;
		private TextView tvFollowed;
		private TextView tvMsg;
		private Button btnMyUserHandle;
		private RelativeLayout rlbtn ;
		private ColorStateList clubNameColors;
	}
}
