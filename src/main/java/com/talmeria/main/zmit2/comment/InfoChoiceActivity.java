/*
 * Lets the user pick one tag for a shop and returns it to the caller. The "type" and "id" extras
 * select the tag set: "dish" or "env" for the type and the shop id. A worker thread runs loadData,
 * which fetches the tag names and records any error in mWSError, then posts message 0. The handler
 * then builds or refreshes the grid adapter on the main thread, dismisses the loading dialog and
 * shows the error once. Tapping a cell returns its text as "disname"; input() appends a typed tag
 * to the loaded list.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.InfoChoiceAdapter;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoChoiceActivity extends MBaseActivity {
	private ArrayList<String> dataListMore;	
	private InfoChoiceAdapter adapter;
	private TextView title;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private Thread myThread = null;
	private TipsFactory tipsFactory;
	/**
	 * Overwritten from the "type" extra in onCreate; if that extra is absent, type becomes null
	 * and the title keeps its layout text.
	 */
	private String type="dish";		//默认为菜品选择
	private int shop_id;
	private GridView gridView;
	private ImageBean bean;
	private RelativeLayout back;
	private List<String> datas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_infochoice);	
	
		tipsFactory = TipsFactory.getInstance();
		
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		// Shop whose tags are fetched; it is 0 when the extra is missing.
		shop_id=intent.getIntExtra("id", 0);
		
		title=(TextView) findViewById(R.id.title);
		if(type!=null){
			if(type.equals("dish")){
				title.setText("菜品选择");
			}else if(type.equals("env")){
				title.setText("环境选择");
			}
		}
		
		gridView = (GridView) findViewById(R.id.choice);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("disname", (String)parent.getAdapter().getItem(position));
				// Result code 0 equals Activity.RESULT_CANCELED, so callers must look for the
				// "disname" extra rather than test for RESULT_OK.
				setResult(0, intent);
				finish();
			}
		});
		// Tags are fetched off the main thread; the results come back through handler message 0.
		new Thread(){
			public void run() {
				loadData();
			};
		}.start();	
		back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		super.onCreate(savedInstanceState);
	}
	/**
	 * Empty input is refused with a toast; other text is appended to the loaded list and the grid
	 * refreshed, so this needs loadData to have finished and the adapter to exist.
	 */
	public void input(){
		View view = LayoutInflater.from(this).inflate(R.layout.input, null);
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		Button cancel = (Button) view.findViewById(R.id.button1);
		Button yes = (Button) view.findViewById(R.id.dianlog_yes);
		final EditText et = (EditText) view.findViewById(R.id.input_et);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(et.getText().toString().equals("")){
					showShortToast("请编辑内容");
				}else{
					dataListMore.add(et.getText().toString());
					adapter.refresh(dataListMore);
					dialog.dismiss();
				}
			}
		});
	}
	
	

	/**
	 * 加载更多数据
	 */
	public void loadData() {
		// A fresh list is made on each call, so a failed load leaves the grid empty, and a partly
		// parsed array keeps the tags read before the error.
		dataListMore = new ArrayList<String>();
		try {
		String data	=lc.requestTag("getTags", type, shop_id).getString("data");
		// A literal "null" or empty payload counts as no data and becomes a WSError caught below.
		if ("null".equals(data) || data.equals("")) {
			throw new WSError("NO DATA", WSError.NO_DATA);
		} else {
			jsonArrayGroup = new JSONArray(data);
		}
			// Takes tag_name from each object: [{"tag_name":"A"},{"tag_name":"B"}] yields A then
			// B.
			for(int i=0;i<jsonArrayGroup.length();i++){
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				dataListMore.add(jsonObject.getString("tag_name"));
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Reached on success and after each of the three caught errors, so the dialog is dismissed
		// and the grid updated in those cases.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created on the main thread, so the adapter is built and changed only there. The first
	 * message builds the adapter and later ones refresh it. A recorded error is shown once and
	 * then cleared, so the next load does not repeat it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 0:
				if(adapter==null){
					adapter = new InfoChoiceAdapter(InfoChoiceActivity.this, dataListMore,handler);
					gridView.setAdapter(adapter);
				}else{
					adapter.refresh(dataListMore);
				}
				tipsFactory.dismissLoadingDialog();
				if(mWSError!=null){
					showShortToast(mWSError.getTip(InfoChoiceActivity.this));
					mWSError = null;
				}
				break;
			default:
				break;
			}
		}
	};
}
