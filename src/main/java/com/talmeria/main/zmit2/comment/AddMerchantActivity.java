/*
 * Collects a new shop's details, turns its address into coordinates and posts it to the server.
 * Each form row opens InputActivity, TypeActivity or the map screen, and onActivityResult routes
 * the returned text into the matching view by request code. A location request fills an empty
 * address field from the device's position. Pressing confirm checks the required fields, shows a
 * loading dialog and geocodes the address; the geocode callback calls submit, whose worker thread
 * posts a result code to handler on the UI thread. Coordinates and the city pass through static
 * fields of StaticString.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.map.GaoDeAddMerchantActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商户
 */
public class AddMerchantActivity extends MBaseActivity implements OnClickListener {

	private TextView timeEt, enNameTv, cnNameTv, addressTv, photoNumberTv;
	private RelativeLayout tell_relaLayout, time_relaLayout, add_item, yes, cancel, cnName_realLayout, enName_elaLayout, address_relaLayout;
	private TextView timeTv, add_type;
	private ImageView add_iv;
	/**
	 * Snapshots of the form's text views, taken when cancel or confirm is pressed; the worker
	 * thread in submit reads these rather than the views.
	 */
	private String time, enName, cnName, address, number, type,item;

	private LogicProxy lc = new LogicProxy();
	/**
	 * Written by loadData on the worker thread and read by handler for message 0, so it must be
	 * set before that message is sent.
	 */
	private WSError mWSError = null;
	/**
	 * Recreated on each confirm press; loadData stores the server's shop_id in it and handler case
	 * 1 reads it back.
	 */
	private MerchantBean bean;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Kept in a field so onDestroy can unregister the same listener it registered.
	 */
	private AMapLocationListener locListener;
	private TipsFactory tipsFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		tipsFactory = TipsFactory.getInstance();
		// A new shop starts without a point: none is kept from the shop added before.
		StaticString.merchantLat = 0;
		StaticString.merchantLng = 0;
		init();
	}

	/** 页面初始化 */
	public void init() {
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// Must be obtained before getAddress() below, which requests updates through it.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		yes = (RelativeLayout) findViewById(R.id.yes);
		yes.setOnClickListener(this);
		cnName_realLayout = (RelativeLayout) findViewById(R.id.cnName_real);
		cnName_realLayout.setOnClickListener(this);
		enName_elaLayout = (RelativeLayout) findViewById(R.id.enName_rela);
		enName_elaLayout.setOnClickListener(this);
		address_relaLayout = (RelativeLayout) findViewById(R.id.address_real);
		address_relaLayout.setOnClickListener(this);
		addressTv = (TextView) findViewById(R.id.add_addredd);
		add_iv = (ImageView) findViewById(R.id.add_iv);
		add_iv.setOnClickListener(this);
		tell_relaLayout = (RelativeLayout) findViewById(R.id.tell_real);
		tell_relaLayout.setOnClickListener(this);
		time_relaLayout = (RelativeLayout) findViewById(R.id.time_real);
		time_relaLayout.setOnClickListener(this);
		add_item = (RelativeLayout) findViewById(R.id.add_item);
		add_item.setOnClickListener(this);
		timeTv = (TextView) findViewById(R.id.add_time);
		timeTv.setOnClickListener(this);
		enNameTv = (TextView) findViewById(R.id.add_nameEn);
		cnNameTv = (TextView) findViewById(R.id.add_nameCn);
		addressTv = (TextView) findViewById(R.id.add_addredd);
		Log.e("msg","staticString alladdress:----->"+StaticString.allAddress);
		// The no-argument overload starts device location; getAddress(String) is the separate
		// geocoding step used on confirm.
		getAddress();
		photoNumberTv = (TextView) findViewById(R.id.add_photonum);
		photoNumberTv.setOnClickListener(this);
		add_type = (TextView) findViewById(R.id.add_type);
		timeEt = (TextView) findViewById(R.id.add_time);
		timeEt.setOnClickListener(this);
		tipTv = (TextView) findViewById(R.id.tip_left);
		tipTv1 = (TextView) findViewById(R.id.tip_left1);
	}

	/** 初始化定位,定位当前经纬度 **/
	public void getAddress() {
		// Per the AMap arguments, updates come from the "lbs" provider at most every 100000 ms and
		// after a move of 100 m.
		aMapLocManager.requestLocationData("lbs", 100000L, 100.0F, locListener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// The && short-circuits, so the error code is read only on a non-null fix; error
				// code 0 marks success.
				if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
					StaticString.lat = amapLocation.getLatitude();
					StaticString.lng = amapLocation.getLongitude();
					StaticString.getAddress(AddMerchantActivity.this, StaticString.lat, StaticString.lng);
					Log.e("msg","getAddress-->StaticString.allAddress-->"+StaticString.allAddress);
					// Filled only while empty, so an address typed or picked on the map is never
					// replaced by a later fix.
					if (addressTv.getText().length() == 0) {
						addressTv.setText(StaticString.allAddress);
					}
				} else {
					// On failure the shared coordinates are zeroed and the city text is set to the
					// failure label.
					StaticString.lat = 0.0;
					StaticString.lng = 0.0;
					StaticString.LocationCITY = "定位失败";
					ToastUtil.showLngToast(AddMerchantActivity.this, "定位失败，请开启权限");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (aMapLocManager != null) {
			// The listener is removed before the proxy is destroyed, so no fix reaches the views
			// of a finished screen.
			aMapLocManager.removeUpdates(locListener);
			aMapLocManager.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			time = timeEt.getText().toString();
			enName = enNameTv.getText().toString();
			cnName = cnNameTv.getText().toString();
			address = addressTv.getText().toString();
			number = photoNumberTv.getText().toString();
			type = add_type.getText().toString();
			// Leaves at once only when all six fields are empty; if even one is set, e.g. just a
			// phone number, the confirm dialog is shown instead.
			if (time.equals("") && enName.equals("") && cnName.equals("") && address.equals("") && number.equals("") && type.equals("")) {
				finish();
			} else {
				View view = LayoutInflater.from(this).inflate(R.layout.addcancel, null);
				final Dialog dialog = new Dialog(this, R.style.dialog);
				dialog.setContentView(view);
				dialog.show();
				Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
				Button yes = (Button) view.findViewById(R.id.dialog_ok);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});
			}
			break;
		case R.id.yes:
			time = timeEt.getText().toString();
			enName = enNameTv.getText().toString();
			cnName = cnNameTv.getText().toString();
			address = addressTv.getText().toString();
			number = photoNumberTv.getText().toString();
			type = add_type.getText().toString();
			bean = new MerchantBean();
			// Only the Chinese name, type and address are required; English name, phone and hours
			// may be empty.
			if (cnName.equals("") || type.equals("") || address.equals("")) {
				showLongToast("请编辑必选信息,否则不能添加");
			} else {
				tipsFactory.showLoadingDialog(this);
				// Geocoding runs asynchronously; its listener writes StaticString.merchantLat and
				// merchantLng and then sends the shop (submit).
				getAddress(address);
			}
			break;
		case R.id.cnName_real:
			cnName = cnNameTv.getText().toString();
			// Request codes pick the result branch: 1 Chinese name, 2 English name, 3 map address,
			// 4 phone, 5 hours, 6 type, 7 typed address.
			Intent cn_intent = new Intent(this, InputActivity.class);
			cn_intent.putExtra("flag", 1);
			cn_intent.putExtra("input", cnName);
			startActivityForResult(cn_intent, 1);
			break;
		case R.id.enName_rela:
			enName = enNameTv.getText().toString();
			Intent en_intent = new Intent(this, InputActivity.class);
			en_intent.putExtra("flag", 2);
			en_intent.putExtra("input", enName);
			startActivityForResult(en_intent, 2);
			break;
		case R.id.address_real:
			Intent intent7 = new Intent(this, InputActivity.class);
			intent7.putExtra("flag", 7);
			// Unlike the other rows, the current text goes under the "address" key instead of
			// "input".
			intent7.putExtra("address", addressTv.getText().toString());
			startActivityForResult(intent7, 7);
			break;
		case R.id.add_iv:
			Intent address_intent = new Intent(this, GaoDeAddMerchantActivity.class);
			address_intent.putExtra("address", addressTv.getText().toString());
			startActivityForResult(address_intent, 3);
			break;
		case R.id.tell_real:
			number = photoNumberTv.getText().toString();
			Intent tell_intent = new Intent(this, InputActivity.class);
			tell_intent.putExtra("flag", 4);
			tell_intent.putExtra("input", number);
			startActivityForResult(tell_intent, 4);
			break;
		// Tapping the phone text itself opens the same editor with the same code as its row.
		case R.id.add_photonum:
			number = photoNumberTv.getText().toString();
			Intent tell_intent1 = new Intent(this, InputActivity.class);
			tell_intent1.putExtra("flag", 4);
			tell_intent1.putExtra("input", number);
			startActivityForResult(tell_intent1, 4);
			break;

		case R.id.time_real:
			time = timeEt.getText().toString();
			Intent time_intent = new Intent(this, InputActivity.class);
			time_intent.putExtra("flag", 5);
			time_intent.putExtra("input", time);
			startActivityForResult(time_intent, 5);
			break;
		// Tapping the hours text does the same as the hours row, code 5.
		case R.id.add_time:
			time = timeEt.getText().toString();
			Intent time_intent1 = new Intent(this, InputActivity.class);
			time_intent1.putExtra("flag", 5);
			time_intent1.putExtra("input", time);
			startActivityForResult(time_intent1, 5);
			break;
		case R.id.add_item:
			Intent intent2 = new Intent(this, TypeActivity.class);
			startActivityForResult(intent2, 6);
			break;
		default:
			break;
		}

	}
	private TextView tipTv;
	private TextView tipTv1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs the result code to equal the request code and data to be present;
		// anything else is ignored.
		if (requestCode == 6 && resultCode == 6 && data != null) {
			Bundle bundle = data.getExtras();
			String type = bundle.getString("type");
			// item is not shown; it is kept and sent as the last argument of the addShop request.
			item = bundle.getString("item");
			tipTv1.setVisibility(View.INVISIBLE);
			add_type.setText(type);
		} else if (requestCode == 1 && resultCode == 1 && data != null) {
			String content = data.getExtras().getString("content");
			// The hint beside the Chinese name is hidden once a name is returned and shown again
			// if the name comes back empty.
			if (!content.equals("")) {
				tipTv.setVisibility(View.INVISIBLE);
			}else {
				tipTv.setVisibility(View.VISIBLE);
			}
			cnNameTv.setText(content);
		} else if (requestCode == 2 && resultCode == 2 && data != null) {
			String content = data.getExtras().getString("content");
			enNameTv.setText(content);
		} else if (requestCode == 3 && resultCode == 3 && data != null) {
			// The map screen returns its address under "address"; the text editor uses "content".
			String content = data.getExtras().getString("address");
			addressTv.setText(content);
		} else if (requestCode == 4 && resultCode == 4 && data != null) {
			String content = data.getExtras().getString("content");
			photoNumberTv.setText(content);
		} else if (requestCode == 5 && resultCode == 5 && data != null) {
			String content = data.getExtras().getString("content");
			timeEt.setText(content);
		} else if (requestCode == 7 && resultCode == 7 && data != null) {
			String content = data.getExtras().getString("content");
			addressTv.setText(content);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the worker thread started by submit, so it only posts codes to handler and never
	 * touches views.
	 */
	private void loadData(String name, String enName, String location, String contact, String business_time, String city_type,String type) {
		int resultCode = 0;
		// Cleared first so an error left over from an earlier attempt is not reported again.
		mWSError = null;
		try {
			// The coordinates go as text, e.g. 0.0 becomes "0.0" when neither the map nor
			// geocoding supplied a point.
			JSONObject result = lc.addMerchant("addShop", name, enName, location, contact, business_time, city_type,type,String.valueOf(StaticString.merchantLat), String.valueOf(StaticString.merchantLng));
			resultCode = result.getInt("result");
			// optInt yields 0 when the response has no shop_id.
			bean.setShop_id(result.optInt("shop_id"));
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
		// An error takes priority; otherwise the server's result code is forwarded, e.g. 5
		// produces the "already exists" toast.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else if (resultCode == 1) {
			handler.sendEmptyMessage(1);
		} else if (resultCode == 2) {
			handler.sendEmptyMessage(2);
		} else if (resultCode == 3) {
			handler.sendEmptyMessage(3);
		} else if (resultCode == 4) {
			handler.sendEmptyMessage(4);
		} else if (resultCode == 5) {
			handler.sendEmptyMessage(5);
		} else if (resultCode == 6) {
			handler.sendEmptyMessage(6);
		}

	}

	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast(mWSError.getMessage());
				break;
			case 1:
				showShortToast("添加成功");
				Intent intent1 = new Intent(AddMerchantActivity.this, AddMerchantSuccessActivity.class);
				intent1.putExtra("shop_id", bean.getShop_id());
				intent1.putExtra("name", cnName);
				startActivity(intent1);
				finish();
				break;
			// Not logged in: opens the login screen but keeps this one open, so the entered data
			// remains.
			case 4:
				showShortToast("未登陆");
				Intent intent3 = new Intent(AddMerchantActivity.this, LoginActivity.class);
				intent3.putExtra("postcontent", 12345);
				startActivity(intent3);
				break;
			case 5:
				showShortToast("对应商户已经存在");
				break;
			case 6:
				showShortToast("插入商户失败");
				break;
			default:
				break;
			}
			// Every handled message, including codes 2 and 3 that have no case, closes the loading
			// dialog opened on confirm.
			tipsFactory.dismissLoadingDialog();
		};
	};

	/** 获取输入的经纬度 **/
	public void getAddress(final String address) {

		GeocodeSearch geocoderSearch = null;
		new Geocoder(this);
		Log.e("msg","GeocodeQuery--->address"+address);
		// The search is limited to the city kept in StaticString.CITY.
		GeocodeQuery query = new GeocodeQuery(address, StaticString.CITY);// 第一个参数表示地址，第二个参数表示查询城市
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.getFromLocationNameAsyn(query);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
				// Only rCode 0 with a non-empty list sets coordinates, taking the first match.
				// Every other outcome keeps the point picked on the map (0, 0 when none was picked).
				if (rCode == 0) {
					if (geocodeResult.getGeocodeAddressList().size()!=0) {
						GeocodeAddress lapLonAddress = geocodeResult.getGeocodeAddressList().get(0);
						LatLonPoint lapLonPoint = lapLonAddress.getLatLonPoint();
						StaticString.merchantLat = lapLonPoint.getLatitude();
						StaticString.merchantLng = lapLonPoint.getLongitude();
					}
				}
				// Called on every outcome, so the shop is sent even when geocoding finds nothing.
				submit();
			}
		});
	}

	/**
	 * Starts a new thread per call; it sends the field snapshots taken on confirm, with
	 * StaticString.ENNAME as the city_type argument.
	 */
	private void submit() {
		new Thread(){
			public void run() {
				loadData(cnName, enName, address, number, time,StaticString.ENNAME,item);
			};
		}.start();
	}

}
