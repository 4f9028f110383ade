/*
 * Builds a full-width bottom popup from a layout with take-photo, pick-photo and cancel rows, and
 * passes the two photo rows' clicks to the caller's listener. Cancel, or a release above the
 * panel, hides the caller's linearlayout and dismisses the popup. Photo clicks do neither here, so
 * any hiding or dismissing after them is left to the caller's listener.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmeria.mainChina.R;

/**
 * 自定义popwindow
 */
public class PopWindowTest extends PopupWindow{
		private View mMenuView;
		private LinearLayout btn_take_photo;
		private LinearLayout btn_pick_photo;
		private LinearLayout btn_cancel;
		
		/**
		 * The layout is inflated with a null parent, which is what the lint warning flags. Because
		 * of that, the root's own layout size is not applied, so width and height are set on the
		 * popup below.
		 */
		@SuppressLint("InflateParams")
		public PopWindowTest(Activity context, View.OnClickListener itemsOnClick,final LinearLayout linearlayout) {
			super(context);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.zmit_layout_userinfo_icon_change, null);
			btn_take_photo = (LinearLayout) mMenuView.findViewById(R.id.mit_id_change_icon_take_photo);
			btn_pick_photo = (LinearLayout)mMenuView.findViewById(R.id.mit_id_change_icon_from_photo);
			btn_cancel= (LinearLayout)mMenuView.findViewById(R.id.mit_id_change_icon_cancel);
			//取消按钮
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					linearlayout.setVisibility(View.GONE);
					dismiss();
				}
			});
			//设置按钮监听
			btn_pick_photo.setOnClickListener(itemsOnClick);
			btn_take_photo.setOnClickListener(itemsOnClick);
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
				
				// y is relative to mMenuView, so comparing it with the panel's top tells whether
				// the release fell in the area above the panel. Returning true consumes every
				// touch that reaches mMenuView, not only those above the panel.
				public boolean onTouch(View v, MotionEvent event) {
					
					int top = mMenuView.findViewById(R.id.mit_id_userinfo_icon_change_view).getTop();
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
