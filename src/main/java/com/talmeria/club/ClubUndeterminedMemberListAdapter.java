/*
 * Shows pending club members as list rows, each with a name, application text, application time
 * and icon. Tapping a row's manage image opens a new approve/refuse dialog for that row. Both
 * dialog buttons post a message to the handler passed in at construction: what 4 for approve and
 * what 5 for refuse, with the row position in obj. The handler's owner has to resolve that
 * position against its own copy of the list.
 */
package com.talmeria.club;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.mainChina.R;
import com.talmeria.util.ImageDownloader;

import java.util.List;

/**
 * 待定成员列表
 */
public class ClubUndeterminedMemberListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Replaced wholesale by setData or refresh. getView indexes into it directly, so it must not
	 * be null.
	 */
	private List<ClubUser> data;	
	private ImageDownloader imageDownloader;
	private Handler handler;
	
	/**
	 * These dialog fields are reassigned each time determined runs, so they always refer to the
	 * most recently opened dialog.
	 */
	private View determinedDialogView;
	private Dialog dialog;
	private TextView accessTextView;
	private TextView refuseTextView;
	
	public ClubUndeterminedMemberListAdapter(Context context,
			List<ClubUser> data, Handler handler) {
		this.context = context;
		this.data = data;
		this.handler = handler;
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context);
	}
	
	@Override
	public int getCount() {
		// Both branches give the same value, so an empty list yields 0 rows and getView is not
		// called.
		return data.size()>0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Log.e("ClubUndeterminedMemberListAdapter", "data.size--->" + data.size() + "data.toString" + data.toString());
		// Rows whose user name is empty are drawn blank by the else branch. getUserName() must be
		// non-null, since length() is called on it.
		if (data.size()>0 && data.get(position).getUserName().length() >0) {
			final ClubUser clubUser = data.get(position);
			if (convertView == null) {
				// Inflated without a parent, so layout params come from the ListView when the row
				// is attached.
				convertView = mInflater.inflate(R.layout.zmit_layout_undetermined_member_item, null);
				holder = new ViewHolder();
				holder.undeterminedMemberItem = (LinearLayout) convertView.findViewById(R.id.club_undetermined_member_item);
				holder.icon = (CircleImageView2) convertView.findViewById(R.id.club_undetermined_member_icon);
				holder.name = (TextView) convertView.findViewById(R.id.club_undetermined_member_name);
				holder.applicationText = (TextView) convertView.findViewById(R.id.club_undetermined_member_application_text);
				holder.applicationTime = (TextView) convertView.findViewById(R.id.club_undetermined_member_application_time);
				holder.manageImg = (ImageView) convertView.findViewById(R.id.club_undetermined_member_manage_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(clubUser.getUserName());
			holder.applicationText.setText(clubUser.getApplicationText());
			holder.applicationTime.setText("申请时间：" + clubUser.getApplicationTime());
			holder.undeterminedMemberItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// getIconUrl() must be non-null. An empty URL shows the default image. Otherwise the
			// shared application-wide downloader loads the URL with that same default as
			// placeholder.
			if (clubUser.getIconUrl().length() > 0) {
				AppApplication.imageDownloader.download(clubUser.getIconUrl(), holder.icon, R.drawable.zmit_default_onepic);
			}else {
				holder.icon.setImageResource(R.drawable.zmit_default_onepic);
			}
			// The listener captures this bind's position, so a recycled view always opens the
			// dialog for the row it currently shows.
			holder.manageImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					determined(position);				
				}
			});
		}else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zmit_layout_undetermined_member_item, null);
				holder = new ViewHolder();
				holder.undeterminedMemberItem = (LinearLayout) convertView.findViewById(R.id.club_undetermined_member_item);
				holder.icon = (CircleImageView2) convertView.findViewById(R.id.club_undetermined_member_icon);
				holder.name = (TextView) convertView.findViewById(R.id.club_undetermined_member_name);
				holder.applicationText = (TextView) convertView.findViewById(R.id.club_undetermined_member_application_text);
				holder.applicationTime = (TextView) convertView.findViewById(R.id.club_undetermined_member_application_time);
				holder.manageImg = (ImageView) convertView.findViewById(R.id.club_undetermined_member_manage_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may still hold another user's text and a live manage listener.
			// Clearing both keeps a blank row from showing or acting on stale data.
			holder.name.setText("");
			holder.applicationText.setText("");
			holder.applicationTime.setText("");
			holder.icon.setImageResource(R.drawable.zmit_default_onepic);
			holder.manageImg.setOnClickListener(null);
		}
		

		return convertView;
	}
	
	private void determined(final int position) {
		// Must run first, because it inflates and assigns determinedDialogView, which the lookups
		// below read.
		getDeterminedDialog();
		//获取dialog上的textview，并对其设置监听事件
		accessTextView = (TextView) determinedDialogView.findViewById(R.id.club_undetermined_access);
		accessTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "通过", Toast.LENGTH_SHORT).show();
				Log.e("determined", "access");
				// Approve is reported as what 4 with the Integer position. For example, tapping
				// approve on the third row sends what=4, obj=2.
				Message msg = new Message();
				msg.what = 4;
				msg.obj = position;
				handler.sendMessage(msg);
				// Dismissed only after the message is queued, so the handler gets it even though
				// the dialog closes at once.
				dialog.dismiss();
			}
		});
		refuseTextView = (TextView) determinedDialogView.findViewById(R.id.club_undetermined_refuse);
		refuseTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "拒绝", Toast.LENGTH_SHORT).show();
				Log.e("determined", "refuse");
				Message msg = new Message();
				// Refuse uses what 5 with the same position payload, so the handler tells the two
				// outcomes apart only by what.
				msg.what = 5;
				msg.obj = position;
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});
	}
	
	private void getDeterminedDialog() {
		// A fresh view and Dialog are built on every call and nothing reuses the previous one.
		determinedDialogView = mInflater.inflate(R.layout.club_undetermined_dialog, null);
		dialog = new Dialog(context, R.style.old_user_dialog_style);
		dialog.setContentView(determinedDialogView);
		// A touch outside closes the dialog without sending any message.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Swaps the list without notifying the adapter, so the ListView keeps its old rows until
	 * something else triggers a redraw.
	 */
	public void setData(List<ClubUser> data) {
		this.data = data;
	}
	
	/**
	 * Swaps the list and calls notifyDataSetChanged so rows are rebuilt from the new data.
	 */
	public void refresh(List<ClubUser> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout undeterminedMemberItem;
		CircleImageView2 icon;
		TextView name;
		TextView applicationText;
		TextView applicationTime;
		ImageView manageImg;
	}

}
