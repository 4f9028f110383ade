/*
 * Loads one category of a shop's photos each time the fragment resumes and shows them in a grid.
 * onResume reads the shop from the activity's "bean" extra and runs load on a worker thread. load
 * posts the parsed list as what 0, or stores an error text and posts what 1. The handler builds
 * the adapter on the first list and refreshes it afterwards; subclasses change only type().
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.NewPhotoAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.PhotoBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All photos of the shop in the "bean" extra of the photo screen (IconActivity), two a row; a tap
 * shows them full screen. DishFragment and EvnFragment show one category of them.
 */
public class AllFragment extends Fragment {

	/**
	 * The one page size sent with the request; no further page is asked for.
	 */
	private static final int PAGE_SIZE = 60;

	private LogicProxy lc = new LogicProxy();
	private NewPhotoAdapter adapter;
	private GridView gridView;
	private TextView tipTv;
	private String error;

	/** The category asked for: "all", "dish" or "env". */
	protected String type() {
		return "all";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo, null);
		gridView = (GridView) v.findViewById(R.id.gv_photo);
		tipTv = (TextView) v.findViewById(R.id.tv_no_data_tip);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// again after a photo was uploaded
		final MerchantBean bean = (MerchantBean) getActivity().getIntent().getSerializableExtra("bean");
		new Thread(new Runnable() {
			public void run() {
				// A missing bean sends shop id 0.
				load(bean == null ? 0 : bean.getShop_id());
			}
		}).start();
	}

	private void load(int shopId) {
		try {
			JSONObject result = lc.requestIcon("getShopPhotos", shopId, 0, PAGE_SIZE, type());
			String data = result.getString("data");
			ArrayList<PhotoBean> list = new ArrayList<PhotoBean>();
			// An empty string or the text "null" in data means no photos.
			JSONArray array = data.length() == 0 || "null".equals(data) ? new JSONArray()
					: new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PhotoBean photo = new PhotoBean();
				photo.setImg_id(o.getInt("img_id"));
				photo.setUrl(o.getString("url"));
				photo.setImg_name(o.getString("img_name"));
				photo.setType(o.getString("type"));
				list.add(photo);
			}
			handler.sendMessage(handler.obtainMessage(0, list));
		} catch (JSONException e) {
			error = "数据解析失败，请稍后重试";
			handler.sendEmptyMessage(1);
		} catch (WSError e) {
			// The fragment may already be detached here, in which case null is passed as the
			// context.
			error = e.getTip(getActivity() == null ? null : getActivity().getApplicationContext());
			handler.sendEmptyMessage(1);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The answer can arrive after the fragment left its activity; views and context are
			// then left alone.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 1) {
				tipTv.setText(error);
				tipTv.setVisibility(View.VISIBLE);
				return;
			}
			ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) msg.obj;
			tipTv.setText("还没有照片，快来上传第一张吧");
			// The empty-list text replaces any earlier error text and is visible only when the
			// list is empty.
			tipTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			if (adapter == null) {
				adapter = new NewPhotoAdapter(getActivity(), list, handler);
				gridView.setAdapter(adapter);
			} else {
				adapter.refresh(list);
			}
		}
	};
}
