/*
 * A title-and-message dialog with OK and Cancel buttons. The constructor only stores the two
 * strings. onCreate inflates the layout and puts them into its text views. OK runs the optional
 * listener and then closes the dialog, while Cancel only closes it. The listener can be given to
 * the constructor or set later through setOnOkClickListener.
 */
package com.talmeria.main.zmit2.commom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.mainChina.R;

/**
 * 描述：提示弹窗
 */

public class TipsDialog extends AlertDialog{
	
	private Context context;
	private String tip = "";
	private String msg = "";
	private TextView tipTv;
	private TextView msgTv;
	private Button okBtn,cancelBtn;
	private OnOkClickListener onOkClickListener;
	
	public TipsDialog(Context context, String tip, String msg){
		super(context);
		this.context = context;
		this.tip = tip;
		this.msg = msg;
	}
	
	public TipsDialog(Context context, String tip, String msg, final OnOkClickListener onOkClickListener){
		this(context, tip, msg);
		this.setOnOkClickListener(onOkClickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or those lookups find no
		// views.
		setContentView(R.layout.view_tips_dialog);
		
		tipTv = (TextView) this.findViewById(R.id.tv_tip);
		tipTv.setText(tip);
		msgTv = (TextView) this.findViewById(R.id.tv_msg);
		msgTv.setText(msg);
		okBtn = (Button) this.findViewById(R.id.btn_confirm);
		cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so the callback still sees the dialog as
				// showing.
				onOkClick();
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	/**
	 * With no listener set, pressing OK only closes the dialog.
	 */
	public void onOkClick(){
		if(onOkClickListener != null){
			onOkClickListener.onOkClick();
		}
	}
	
	/**
	 * The field is read when OK is clicked, so a listener set after show still takes effect.
	 */
	public void setOnOkClickListener(OnOkClickListener onOkClickListener){
		this.onOkClickListener = onOkClickListener;
	}

	public interface OnOkClickListener {
		public void onOkClick();
	}
	
}
