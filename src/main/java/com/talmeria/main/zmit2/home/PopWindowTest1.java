/*
 * Builds a bottom popup for managing another user. It shows different rows depending on friend and
 * blacklist state, and sends their clicks, plus clicks on the caller's linearlayout, to one
 * listener from the caller. Cancel and a release above the panel hide linearlayout and dismiss the
 * popup. Layout size, focus, animation and background are set the same way as in PopWindowTest.
 */
package com.talmeria.main.zmit2.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.mainChina.R;

/**
 * 自定义popwindow
 */
public class PopWindowTest1 extends PopupWindow{
		private View mMenuView;
		private LinearLayout btn_delete_friend;
		private LinearLayout btn_send_email;
		private LinearLayout btn_send_black_name;
		private LinearLayout btn_cancel;
		private TextView userinfoFriend; 	
		private TextView userinfoBlack;		
		private ImageView userinfoFriendIcon;
		private ImageView userinfoBlackIcon;
		
		/**
		 * The layout is inflated with a null parent, so its root's layout size is not applied and
		 * the popup's width and height are set explicitly below.
		 */
		@SuppressLint("InflateParams")
		public PopWindowTest1(Activity context, View.OnClickListener itemsOnClick,final LinearLayout linearlayout,boolean isFriend,boolean isBlack) {
			super(context);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.zmit_layout_userinfo_manager_friend, null);
			btn_delete_friend = (LinearLayout) mMenuView.findViewById(R.id.mit_id_delete_friend);
			btn_send_email = (LinearLayout)mMenuView.findViewById(R.id.mit_id_send_email);
			btn_send_black_name= (LinearLayout)mMenuView.findViewById(R.id.mit_id_send_blackname);
			btn_cancel = (LinearLayout)mMenuView.findViewById(R.id.mit_id_manager_cancel);
			userinfoFriendIcon = (ImageView)mMenuView.findViewById(R.id.zmit_userinfo_friend_icon);
			userinfoBlackIcon = (ImageView)mMenuView.findViewById(R.id.zmit_userinfo_black_icon);
			userinfoFriend = (TextView)mMenuView.findViewById(R.id.zmit_userinfo_friend);
			userinfoBlack = (TextView)mMenuView.findViewById(R.id.zmit_userinfo_black);
				// There are three states. A friend sees the delete-friend and email rows, with the
				// friend label and icon switched to removal and the blacklist row gone. A
				// blacklisted user sees only the blacklist row, with its label and icon switched
				// to removal. Anyone else sees all three rows, with the add labels and icons on
				// both the friend and blacklist rows.
				if(isFriend){
				btn_delete_friend.setVisibility(View.VISIBLE);
				btn_send_email.setVisibility(View.VISIBLE);
				userinfoFriend.setText("移除好友");
				userinfoFriendIcon.setImageResource(R.drawable.delete_friend);
				btn_send_black_name.setVisibility(View.GONE);
			}else if(isBlack){
				btn_delete_friend.setVisibility(View.GONE);
				btn_send_email.setVisibility(View.GONE);
				btn_send_black_name.setVisibility(View.VISIBLE);
				userinfoBlack.setText("移除黑名单");
				userinfoBlackIcon.setImageResource(R.drawable.delete_black);
			}else {
				btn_delete_friend.setVisibility(View.VISIBLE);
				btn_send_email.setVisibility(View.VISIBLE);
				btn_send_black_name.setVisibility(View.VISIBLE);
				userinfoFriend.setText("加为好友");
				userinfoFriendIcon.setImageResource(R.drawable.add_friend);
				userinfoBlack.setText("拉入黑名单");
				userinfoBlackIcon.setImageResource(R.drawable.send_black_dile);
			}
			//取消按钮
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					linearlayout.setVisibility(View.GONE);
					dismiss();
				}
			});
			//设置按钮监听
			btn_delete_friend.setOnClickListener(itemsOnClick);
			btn_send_email.setOnClickListener(itemsOnClick);
			btn_send_black_name.setOnClickListener(itemsOnClick);
			// The caller's linearlayout gets the same listener, so itemsOnClick is also called for
			// clicks on that view, alongside the row clicks.
			linearlayout.setOnClickListener(itemsOnClick);
			//设置PopupWindow的View
			this.setContentView(mMenuView);
			//设置PopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			//设置PopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置PopupWindow弹出窗体可点击
			this.setFocusable(true);
			//设置PopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.bottom_popwindow);
			//实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			//设置PopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				
				// Returns true for every event, so mMenuView consumes all touches that reach it,
				// including presses and moves inside the panel.
				public boolean onTouch(View v, MotionEvent event) {
					
					// A release above this panel's top edge closes the popup. Like cancel, this
					// path also hides linearlayout.
					int top = mMenuView.findViewById(R.id.mit_id_userinfo_manager_view).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<top){
							linearlayout.setVisibility(View.GONE);
							dismiss();
						}
					}				
					return true;
				}
			});
		}
	}
