/*
 * Lets the user type a keyword, fetches matching keywords with their result counts through
 * LogicProxy on a background thread, and lists them in a PullListView. Each text change runs
 * loadData on a new thread. loadData posts either the parsed list, tagged with its keyword, as
 * what 1, or an error as what 0 to the handler on the main thread. Pressing Enter or tapping a row
 * closes this screen and opens IconSearchActivity with flag "Search".
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.SearchResultAdapter;
import com.talmeria.main.zmit2.bean.SearchResultBean;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMerchantActivity extends Activity {
	private PullListView pullListView;
	private Button cancel;
	private SearchResultAdapter adapter;
	private LogicProxy logicProxy = new LogicProxy();
	private ArrayList<SearchResultBean> dataList, dataListMore;
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private ClearEditText mClearEditText;
	/**
	 * Latest text of the search box, written by the text watcher on the main thread. The handler
	 * reads it to reject replies for older text, and the Enter handler sends it as the keyword;
	 * until the user types, it keeps this initial value.
	 */
	private String keyword = "中国";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_search);
		initViews();
	}

	
	private void initViews() {
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		pullListView = (PullListView) findViewById(R.id.pulllistview);
		pullListView.onUpRefreshComplete();
		pullListView.onRefreshComplete();
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit starts its own thread, deleting included, so fast typing leaves
				// several requests in flight. An emptied box searches for the empty string.
				keyword = s.toString();
				searchForKeyWord(keyword);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

		mClearEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down half of Enter acts, so one press opens IconSearchActivity
				// once; other keys return false and reach the edit box as usual.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					Intent intent = new Intent(SearchMerchantActivity.this,
							IconSearchActivity.class);
					intent.putExtra("name", keyword);
					intent.putExtra("flag", "Search");
					finish();
					startActivity(intent);
					result = true;
				}
				else
				{
					result = false;
				}
				
				return result;
			}
		});

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(SearchMerchantActivity.this,IconSearchActivity.class);
				// The row's own keyword is sent, not the typed text, and "type" is set to an empty
				// string; the Enter path sends no "type" extra.
				intent.putExtra("name", ((SearchResultBean)arg0.getAdapter().getItem(arg2)).getKeyword());
				intent.putExtra("flag", "Search");
				intent.putExtra("type", "");
				finish();
				startActivity(intent);
			}
			
		});
	}

	protected void searchForKeyWord(final String key) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				loadData(key);
			}
			
		}).start();

	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper and all
	 * list and toast updates happen there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Results for a keyword that is no longer current are dropped.
				if (!keyword.equals(msg.getData().getString("keywords"))) {
					break;
				}
				dataList = (ArrayList<SearchResultBean>) msg.obj;
				// The first accepted reply creates the adapter, and later replies only refresh it
				// with the new list.
				if (adapter == null) {
					adapter = new SearchResultAdapter(
							SearchMerchantActivity.this, dataList, handler);
					pullListView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				break;
			case 0:
				Toast.makeText(SearchMerchantActivity.this, "error",
						Toast.LENGTH_LONG).show();
				// loadData records its error in a local variable of each call, so this reset only
				// clears the field.
				mWSError = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Results are collected in dataListMore and copied into dataList only when no error is
	 * recorded. On failure, the list shown is left as it is.
	 */
	private void loadData(String keywords) {
		// These locals hide the fields of the same names, so each worker thread builds its own
		// lists and the dataList field changes only in the handler.
		ArrayList<SearchResultBean> dataList = new ArrayList<SearchResultBean>();
		ArrayList<SearchResultBean> dataListMore = new ArrayList<SearchResultBean>();
		WSError mWSError = null;
		try {
			JSONObject result = logicProxy.searchResult("searchResult",
					keywords, StaticString.ENNAME);
			Log.i("Searchresult", "--->result:" + result.toString());
			String data = result.getString("data");
			// Empty data yields one bean with count 0 for the searched text: searching "abc" with
			// no data shows a single "abc" row with count 0. For an empty keyword the list stays
			// empty.
			if (!data.equals("")) {
				JSONArray jsonArrayGroup = new JSONArray(data);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					SearchResultBean bean = new SearchResultBean();
					JSONObject jobject = jsonArrayGroup.getJSONObject(i);
					bean.setKeyword(jobject.getString("keywords"));
					// A missing or mistyped field throws JSONException here, which abandons the
					// whole array, so an error is posted instead of a partial list.
					bean.setCount(jobject.getInt("search_results"));
					dataListMore.add(bean);
				}
			}else{
				SearchResultBean bean = new SearchResultBean();
					bean.setCount(0);
					bean.setKeyword(keywords);
					if (!keywords.equals("")) {
						dataListMore.add(bean);
					}
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError == null) {
			dataList.clear();
			dataList.addAll(dataListMore);
			Message msg = handler.obtainMessage(1, dataList);
			msg.getData().putString("keywords", keywords);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

}
