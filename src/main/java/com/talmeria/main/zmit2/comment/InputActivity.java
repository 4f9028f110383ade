/*
 * Edits one shop field chosen by the "flag" extra: 1 Chinese name, 2 English name, 4 phone, 5
 * opening hours, 7 address. onCreate sets the title, tip and prefilled text or hint for that
 * field; initView wires the buttons and a watcher that copies every edit into content. Confirming
 * puts content into the starting intent as "content" and finishes with the flag as result code;
 * cancelling finishes without a result.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class InputActivity extends MBaseActivity  implements View.OnClickListener{
	private Button titleButton;
	private EditText ed;
	private String content,input;
	private int flag,falg;
	private TextView tipsTv;
	private RelativeLayout cancel_reLayout,yes_reLayout;
	private ImageView cancel_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);

		initView();
		Intent intent=getIntent();
		flag=intent.getIntExtra("flag", 0);
		// Flags 1, 2, 4 and 5 call equals on input, so the caller must pass a non-null "input" for
		// them; flag 7 reads "address" instead.
		input=intent.getStringExtra("input");
		if(flag==1){//中文
			titleButton.setText("中文名");
			if(!input.equals("")){
				ed.setText(input);
				// Places the cursor after the prefilled text.
				ed.setSelection(input.length());
			}else{
				ed.setHint("输入店铺的中文名");
			}
			tipsTv.setText("输入店铺的中文名");
		}else if(flag==2){
			titleButton.setText("英文名");
			tipsTv.setText("输入店铺的英文名");
			if(!input.equals("")){
				ed.setText(input);
				ed.setSelection(input.length());
			}else{
				ed.setHint("输入店铺的英文名");
			}
		}else if(flag==7){
			String address=intent.getStringExtra("address");
			titleButton.setText("地址");
			tipsTv.setText("输入店铺的详细地址");
			ed.setText(address);
		}else if(flag==4){
			titleButton.setText("电话");
			tipsTv.setText("输入店铺的电话");
			if(!input.equals("")){
				ed.setText(input);
				ed.setSelection(input.length());
			}else{
				ed.setHint("输入店铺的电话");
			}
		}else if(flag==5){
			titleButton.setText("时间");
			tipsTv.setText("输入店铺的营业时间");
			if(!input.equals("")){
				ed.setText(input);
				ed.setSelection(input.length());
			}else{
				ed.setHint("输入店铺的营业时间");
			}
		}
	}
	/**
	 * Must run after setContentView, since it looks up views in activity_input.
	 */
	public void initView(){
		titleButton=(Button) findViewById(R.id.title);
		cancel_reLayout=(RelativeLayout) findViewById(R.id.cancel);
		cancel_reLayout.setOnClickListener(this);
		yes_reLayout=(RelativeLayout) findViewById(R.id.yes);
		yes_reLayout.setOnClickListener(this);
		ed=(EditText) findViewById(R.id.filter_edit);
		// The watcher is added before onCreate calls setText, so prefilled text also reaches
		// content.
		ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// content mirrors the field. It stays null if the field is never changed, for
				// example when only a hint was shown.
				content=s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		tipsTv=(TextView) findViewById(R.id.input_tips);
		
		cancel_iv=(ImageView) findViewById(R.id.text_cancel);
		cancel_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Finishes without setting a result, so the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.text_cancel:
			// Clearing also fires the watcher, so content becomes "".
			ed.setText("");
			break;
		case R.id.yes:
			// The result code equals the flag, so the caller can tell which field was edited. Each
			// branch writes into the intent that started this screen, so its original extras go
			// back as well. An unknown flag does nothing and the screen stays open.
			switch (flag) {
			case 1://中文
				Intent intent = getIntent();
				intent.putExtra("content", content);
				setResult(1, intent);
				finish();
				break;
			case 2://英文
				Intent intent1 = getIntent();
				intent1.putExtra("content", content);
				setResult(2, intent1);
				finish();
				break;
			case 7://地址
				Intent intent2 = getIntent();
				intent2.putExtra("content", content);
				setResult(7, intent2);
				finish();
				break;
			case 4://电话
				Intent intent4 = getIntent();
				intent4.putExtra("content", content);
				setResult(4, intent4);
				finish();
				break;
			case 5://时间
				Intent intent5 = getIntent();
				intent5.putExtra("content", content);
				setResult(5, intent5);
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
