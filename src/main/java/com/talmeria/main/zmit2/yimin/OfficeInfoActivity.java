/*
 * Shows one office record passed in the Intent extra "LawBean" and lets the user edit or delete
 * it. The text views are filled in onResume, which relies on initViews having run in onCreate.
 * Editing hands the record to AddofficeInfoActivity with flag "modify" and closes this screen.
 * Deleting first asks for confirmation in a dialog, then removes the record from the static lists
 * in OfficeInfoClass and closes.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

public class OfficeInfoActivity extends Activity implements View.OnClickListener{

	private TextView m_TxtArea,m_TxtAddress,m_TxtTelphone,m_fax,m_email;
	private TextView comm_save;//修改
	private LinearLayout comm_back;
	private TextView tv_back;
	private TextView comm_title;
	/**
	 * The record on screen; it is read once in onCreate, passed on for editing, and added to the
	 * deletion list when a network record is deleted.
	 */
	private OfficeBean bean;
	private LogicProxy lc = new LogicProxy();
	private TextView m_BtnDelete;//删除此地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_info);
	 
		getDataFromLastpage();	 
		initViews();
	}
	private void getDataFromLastpage() {
		// The record arrives under "LawBean" here, while toModity sends it on under "bean".
		bean = (OfficeBean) getIntent().getSerializableExtra("LawBean");
		
	}
	private void initViews() {
		comm_back = (LinearLayout) findViewById(R.id.back_linear);
		tv_back = (TextView) findViewById(R.id.tv_back);
		comm_title = (TextView) findViewById(R.id.title);
		comm_save = (TextView) findViewById(R.id.free_advice);
		
		comm_title.setText("办公室信息");
		comm_save.setText("修改");
		tv_back.setText("返回");
		m_TxtArea = (TextView) findViewById(R.id.tv_area);
		m_TxtAddress = (TextView) findViewById(R.id.tv_address);
		m_TxtTelphone = (TextView) findViewById(R.id.tv_tel);
		m_fax = (TextView) findViewById(R.id.tv_fax);
		m_email = (TextView) findViewById(R.id.tv_email);
		m_BtnDelete = (TextView) findViewById(R.id.btn_delete);
		comm_back.setOnClickListener(this);
		comm_save.setOnClickListener(this);
		m_BtnDelete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear://返回
			finish();
			break;
		case R.id.free_advice://跳转到修改页面
			toModity();
			break;
		case R.id.btn_delete:
			showDeleteDialog();		
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fields are refilled on every resume, after onCreate has looked up the views.
		setViewText();
	}
	private void setViewText() {
		m_TxtArea.setText(bean.getCity_cnName());
		m_TxtAddress.setText(bean.getStreet());
		m_TxtTelphone.setText(bean.getTelephone());
		m_fax.setText(bean.getFax());
		m_email.setText(bean.getEmail());
	}
	/**
	 * This screen finishes itself, so leaving the edit screen does not come back here; the
	 * transition override applies to this start-and-finish pair.
	 */
	private void toModity() {
		Intent intent = new Intent(this,AddofficeInfoActivity.class);
		intent.putExtra("flag", "modify");
		intent.putExtra("bean", bean);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.translatey_in, R.anim.scale_in);
	}
	private void showDeleteDialog() {
		View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
		 final Dialog dialog = new Dialog(OfficeInfoActivity.this,
				                    R.style.NOBackGroundDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 //此处要设置ContentView，不然会显示默认布局
		dialog.setContentView(view);
		setonListener(dialog,view);
		dialog.show();
	}
	private void setonListener(final Dialog dialog,View view) {
		Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record is removed from the lists before the screen closes; the dialog is
				// dismissed last.
				opData();
				OfficeInfoActivity.this.finish();
				dialog.dismiss();					
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
				
	}	 
	private void opData() {
		// Locally added records are matched by tag in addNewOfficeList, and a null tag matches
		// nothing. The list size taken before the loop shows whether anything was removed; if
		// nothing was, a short toast says the record does not exist.
		if(bean.isLocal()){
			//此处执行删除本地添加数据
			String tag = bean.getTag();
			int size = OfficeInfoClass.addNewOfficeList.size();
			for(int i=0;i<OfficeInfoClass.addNewOfficeList.size();i++){
				if((tag != null) && tag.equals(OfficeInfoClass.addNewOfficeList.get(i).getTag())){					 
					OfficeInfoClass.addNewOfficeList.remove(i);				
				}
			}
			if(OfficeInfoClass.addNewOfficeList.size() == size){
				ToastUtil.showShortToast(this, "当前信息不存在!");
			}
		}else{
			//从网络获取的信息，删除后记入删除列表
		    int id = bean.getOfficeId();
		    // Network records are matched by office id: each match is removed from netLawList and
		    // the bean is added to delLawbeanList, with no message when nothing matches.
		    for(int i=0;i<OfficeInfoClass.netLawList.size();i++){
		    	if(id == OfficeInfoClass.netLawList.get(i).getOfficeId()){
		    		OfficeInfoClass.delLawbeanList.add(bean);
		    		OfficeInfoClass.netLawList.remove(i);
		    	}
		    }
		}
	}
  
	 
}
