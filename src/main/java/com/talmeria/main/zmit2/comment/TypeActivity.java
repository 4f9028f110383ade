/*
 * Lets the caller pick one of eight category labels from a grid and returns the choice as a
 * result. Taps are handled by the button in each cell rather than by the grid. The button maps its
 * label to a short code and finishes with result code 6, carrying the label as "type" and the code
 * as "item".
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

public class TypeActivity extends MBaseActivity {
	private LinearLayout back;
	private GridView gridView;
	private List<String>list=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type);
		// List order is grid order; codes are chosen by label text in the click handler, so
		// reordering here leaves them unchanged.
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("烧烤");
		list.add("快餐");
		list.add("甜品");
		list.add("自助餐");
		list.add("其他");
		init();
		super.onCreate(savedInstanceState);
	}
	
	public void init()
	{
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		gridView=(GridView)findViewById(R.id.type);
		gridView.setAdapter(new MyAdapter());
		// Left empty; taps are taken by the Button inside each cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			
		});
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(TypeActivity.this).inflate(R.layout.type__item, null);
			Button tv=(Button)view.findViewById(R.id.typeitem_name);
			tv.setText(list.get(position));
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					String type=list.get(position);
					String item="";
		        	// Each of the eight labels has a branch; a label outside this chain would
		        	// return "item" as an empty string.
		        	if(type.equals("中餐"))
		        	{
		        		item="zc";
		        	}else if(type.equals("外卖"))
		        	{
		        		item="wm";
		        	}else if(type.equals("火锅"))
		        	{
		        		item="hg";
		        	}else if(type.equals("烧烤"))
		        	{
		        		item="sk";
		        	}else if(type.equals("自助餐"))
		        	{
		        		item="zzc";
		        	}else if(type.equals("其他"))
		        	{
		        		item="qt";
		        	}else if(type.equals("快餐"))
		        	{
		        		item="kc";
		        	}else if(type.equals("甜品"))
		        	{
		        		item="tp";
		        	}
					// The launching intent is reused as the result data, so its existing extras go
					// back along with "type" and "item" under result code 6.
					Intent intent=getIntent();
					intent.putExtra("type", type);
					intent.putExtra("item", item);
					setResult(6, intent);
					finish();
				}
				
			});
			return view;
		}
		
	}
}
