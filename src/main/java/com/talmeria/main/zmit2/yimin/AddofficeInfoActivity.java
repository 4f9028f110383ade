/*
 * Lets the user add a new office entry or edit an existing one, with a street address, telephone,
 * fax, email and a province/city region. When the intent extra "flag" is "modify", the form is
 * pre-filled from a serialized OfficeBean and the region is locked. Otherwise the region comes
 * from a bottom popup with two linked wheels, filled from a province/city XML asset. Saving writes
 * into the static lists of OfficeInfoClass: new entries go to addNewOfficeList, and edits update
 * the matching entries and are recorded in modifyBeanList.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.CityItemBean;
import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.main.zmit2.bean.ProvienceBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.util.ToastUtil;
import com.talmeria.widget.OnWheelChangedListener;
import com.talmeria.widget.WheelView;
import com.talmeria.widget.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class AddofficeInfoActivity extends MBaseActivity implements
		View.OnClickListener {
	private PopupWindow cityWindow;
	private TextView comm_title;
	private Button m_saveBtn;
	private LinearLayout comm_back;
	private TextView comm_save, m_areaTxt;
	private EditText m_address, m_telpehone, m_fax, m_email;
	private int mscreenWidth, mScreenHeight;
	/**
	 * Chinese province names, index-aligned with mProvinceDatas_Ename and with the province
	 * wheel's positions.
	 */
	protected String[] mProvinceDatas;
	// key - 省 value - 市
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	// key - 省英文名 value - 市对应的英文名
	private Map<String, String[]> mCitysEnameMap = new HashMap<String, String[]>();
	private String[] mProvinceDatas_Ename;
	private static final String TAG = "AddofficeInfoActivity";
	WheelView mViewProvience, mViewCity;
	TextView mBtnConfirm, mBtnCancle;
	/**
	 * The four mCurrent fields hold the region last picked on the wheels; saving copies them into
	 * the bean.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	private String mCurrentProviceEname;
	private String mCurrentCityEname;
	private OfficeBean bean;
	/**
	 * The value "modify" selects edit mode; any other value, including null when the extra is
	 * absent, means add mode.
	 */
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addoffice_info);
		// getStringExtra returns null when no "flag" extra was passed, so every later check tests
		// for null first.
		flag = getIntent().getStringExtra("flag");
		if (flag != null && flag.equals("modify")) {
			getDataFromLastpage();
		}
		initViews();
	}

	private void getDataFromLastpage() {
		// bean is set only in edit mode; every later use of it sits behind the same "modify"
		// check.
		bean = (OfficeBean) getIntent().getSerializableExtra("bean");
	}

	private void initViews() {
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mscreenWidth = dm.widthPixels; // 宽
		mScreenHeight = dm.heightPixels; // 高
		comm_back = (LinearLayout) findViewById(R.id.back_linear);
		comm_title = (TextView) findViewById(R.id.title);
		comm_save = (TextView) findViewById(R.id.free_advice);
		m_areaTxt = (TextView) findViewById(R.id.tv_area);
		m_address = (EditText) findViewById(R.id.et_address);
		m_telpehone = (EditText) findViewById(R.id.et_tel);
		m_fax = (EditText) findViewById(R.id.et_fax);
		m_email = (EditText) findViewById(R.id.et_email);
		m_saveBtn = (Button) findViewById(R.id.btn_save);
		if (flag != null && flag.equals("modify")) {
			comm_title.setText("修改办公室信息");
			// Only the Chinese city name is shown; the province and English names stay in the
			// bean.
			m_areaTxt.setText(bean.getCity_cnName());
			m_address.setText(bean.getStreet());
			m_telpehone.setText(bean.getTelephone());
			m_fax.setText(bean.getFax());
			m_email.setText(bean.getEmail());
		} else {
			comm_title.setText("添加办公室信息");
		}
		comm_save.setVisibility(View.GONE);

		if (flag != null && flag.equals("modify")) {
			// With the region locked the wheel popup never opens, so the mCurrent fields stay null
			// until modifyData copies them from bean.
			m_areaTxt.setClickable(false);
		} else {
			m_areaTxt.setClickable(true);
			m_areaTxt.setOnClickListener(this);
		}
		m_saveBtn.setOnClickListener(this);
		comm_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		getIntent();

		switch (v.getId()) {
		case R.id.tv_area:
			initAreaPopupWindow();
			break;
		case R.id.btn_save:
			if (flag != null && flag.equals("modify")) {
				// The tag holds the entry's position in lawBeanList as a string; parseInt throws
				// NumberFormatException if it is not numeric.
				String mPosition = bean.getTag(); // 选择条目的位置
				modifyData(Integer.parseInt(mPosition));
				finish();
			} else {
				// 添加办公室：由于空值的警告提示处理过多,写成一个函数,返回boolean值
				if (!hasEmptyInfo()) {
					OfficeBean bean = new OfficeBean();
					bean.setCity_EnName(mCurrentCityEname);
					bean.setCity_cnName(mCurrentCityName);
					bean.setCountry_EnName(mCurrentProviceEname);
					bean.setCountry_cnName(mCurrentProviceName);
					bean.setStreet(m_address.getText().toString());
					bean.setTelephone(m_telpehone.getText().toString());
					bean.setFax(m_fax.getText().toString());
					bean.setEmail(m_email.getText().toString());
					bean.setIsLocal(true);
					// Inserting at index 0 puts the newest office first in the list.
					OfficeInfoClass.addNewOfficeList.add(0, bean);// 将新添加的办公室信息加入数据列表中
					finish();
				}
			}
			break;
		case R.id.back_linear:
			finish();
			break;
		default:
			break;
		}
	}
	private OfficeBean modifyData(int index) {
		// An empty or literal "null" English province name also counts as no wheel selection, so
		// the region is taken from the bean being edited.
		if (mCurrentProviceEname==null||mCurrentProviceEname.equals("")||mCurrentProviceEname.equals("null")) {
			mCurrentCityName = bean.getCity_cnName();	
			mCurrentCityEname = bean.getCity_EnName();
			mCurrentProviceName = bean.getCountry_cnName();
			mCurrentProviceEname = bean.getCountry_EnName();
		}
		// This local bean hides the field; it is the entry in lawBeanList at the tapped position.
		OfficeBean bean = OfficeInfoClass.lawBeanList.get(index); // 被点击的条目的内容bean
		OfficeBean modifyBean = null; // 修改后内容bean
		OfficeBean ofb;
		boolean isHave = false;
		// Locally added entries have no server id, so they are matched by tag; every entry with an
		// equal tag is updated, since the loop does not stop at the first match.
		if (bean.isLocal()) {// 如果是新添加的bean
			for (int j = 0; j < OfficeInfoClass.addNewOfficeList.size(); j++) {
				if (bean.getTag()
						.equals(OfficeInfoClass.addNewOfficeList.get(j).getTag())) {
					modifyBean = OfficeInfoClass.addNewOfficeList.get(j);
					setInfo(modifyBean);
				}
			}
		} else {// 如果是和网络数据对应的bean
			// Server entries are matched by officeId; the last match found in netLawList becomes
			// modifyBean.
			for (int j = 0; j < OfficeInfoClass.netLawList.size(); j++) {
				// 如果在网络数据中能找到对应的beanId{修改网络返回的数据
				if (bean.getOfficeId() == OfficeInfoClass.netLawList.get(j)
						.getOfficeId()) {
					modifyBean = OfficeInfoClass.netLawList.get(j);
					setInfo(modifyBean);
				}
			}
			// modifyBeanList collects edited server entries. If one with the same officeId is
			// already there, it is updated in place and the loop stops; otherwise modifyBean is
			// appended below, so repeated edits of one office do not add extra entries.
			for (int j = 0; j < OfficeInfoClass.modifyBeanList.size(); j++) {
				if (bean.getOfficeId() == OfficeInfoClass.modifyBeanList.get(j)
						.getOfficeId()) {
					ofb = OfficeInfoClass.modifyBeanList.get(j);
					setInfo(ofb);
					isHave = true;
					break;
				} else
					isHave = false;
			}
			if (!isHave) {
				OfficeInfoClass.modifyBeanList.add(modifyBean);
			} else {
				Log.i("ishave", "--->已存在,修改属性!");
			}

		}
		return bean;
	}

	/**
	 * Overwrites the region from the mCurrent fields and the text fields from the form, changing
	 * the object in place so every list that holds it sees the edit.
	 */
	private OfficeBean setInfo(OfficeBean modifyBean) {
		modifyBean.setCity_EnName(mCurrentCityEname);
		modifyBean.setCity_cnName(mCurrentCityName);
		modifyBean.setCountry_EnName(mCurrentProviceEname);
		modifyBean.setCountry_cnName(mCurrentProviceName);
		modifyBean.setStreet(m_address.getText().toString());
		modifyBean.setTelephone(m_telpehone.getText().toString());
		modifyBean.setFax(m_fax.getText().toString());
		modifyBean.setEmail(m_email.getText().toString());
		return bean;
	}

	/**
	 * Checks the fields in a fixed order (address, region, telephone, fax, email), shows a toast
	 * for the first empty one only, and returns true; it returns false only when all five have
	 * text.
	 */
	private boolean hasEmptyInfo() {// 提交：由于空值的警告提示处理过多,写成一个函数,返回boolean值
		boolean empty = true;
		if (m_address.getText().toString() == null
				|| m_address.getText().toString().equals("")) {
			ToastUtil.showShortToast(this, "请输入详细地址!");
		} else if (m_areaTxt.getText().toString() == null
				|| m_areaTxt.getText().toString().equals("")) {
			ToastUtil.showShortToast(this, "请选择所在地区!");
		} else if (m_telpehone.getText().toString() == null
				|| m_telpehone.getText().toString().equals("")) {
			ToastUtil.showShortToast(this, "请输入联系电话!");
		} else if (m_fax.getText().toString() == null
				|| m_fax.getText().toString().equals("")) {
			ToastUtil.showShortToast(this, "请输入传真!");
		} else if (m_email.getText().toString() == null
				|| m_email.getText().toString().equals("")) {
			ToastUtil.showShortToast(this, "请输入邮箱!");
		} else {
			empty = false;
		}
		return empty;
	}

	private void initAreaPopupWindow() {
		// This overlay is shown while the popup is open and hidden again in the dismiss listener.
		final View view_bg = findViewById(R.id.zmit_id_change_framelay_above);
		view_bg.setVisibility(View.VISIBLE);
		View cityView = getLayoutInflater().inflate(R.layout.city_choice, null);
		// The height is a third of the screen, e.g. 1920 px gives 640 px. Passing true makes the
		// popup focusable.
		cityWindow = new PopupWindow(cityView, ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight / 3, true);
		cityWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#f7f7f7")));
		cityWindow.setAnimationStyle(R.style.bottom_popwindow);
		cityWindow.showAtLocation((View) findViewById(R.id.mit_id_change_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// With outside touches enabled, a tap outside the popup dismisses it, which runs the
		// dismiss listener.
		cityWindow.setOutsideTouchable(true);
		cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cityWindow.dismiss();
				view_bg.setVisibility(View.GONE);
			}
		});
		// The order matters: setUpData calls updateProvience, which needs both wheels already
		// found and the listeners added.
		setUpViews(cityView);
		setUpListener();
		setUpData();
	}

	private void setUpViews(View view) {
		mViewProvience = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mBtnConfirm = (TextView) view.findViewById(R.id.btn_pop_confirm);
		mBtnCancle = (TextView) view.findViewById(R.id.btn_pop_cancle);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvience.addChangingListener(new WhellChangeListener());
		// 添加change事件
		mViewCity.addChangingListener(new WhellChangeListener());
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The English names stay in the fields and reach the bean only when the user
				// saves.
				m_areaTxt.setText(mCurrentCityName);
				cityWindow.dismiss();
			}
		});

		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityWindow.dismiss();
			}
		});
	}

	private void setUpData() {
		// The XML is parsed again each time the popup opens; put replaces the arrays stored under
		// the same province keys.
		initProvinceDatas();
		mViewProvience
				.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvience.setVisibleItems(6);
		mViewCity.setVisibleItems(6);
		// Starts the city wheel at the first province's cities and refreshes the current names
		// from the wheel positions.
		updateProvience();
	}

	private void initProvinceDatas() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			// XmlParserHandler collects the parsed provinces, each with its list of cities.
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvienceBean> provinceList = handler.getDataList();
			// The defaults point to the first province and its first city, so the fields hold a
			// region before any wheel moves.
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				mCurrentProviceEname = provinceList.get(0).getEname();
				List<CityItemBean> cityList = provinceList.get(0).getList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					mCurrentCityEname = cityList.get(0).getEname();
				}
			}
			mProvinceDatas = new String[provinceList.size()];
			mProvinceDatas_Ename = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();
				mProvinceDatas_Ename[i] = provinceList.get(i).getEname();
				List<CityItemBean> cityList = provinceList.get(i).getList();
				// The Chinese and English city arrays are built in the same loop, so index j means
				// the same city in both maps.
				String[] cityNames = new String[cityList.size()];
				String[] cityEnames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					cityEnames[j] = cityList.get(j).getEname();
				}
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
				mCitysEnameMap.put(provinceList.get(i).getEname(), cityEnames);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both wheels share this listener; it compares the wheel's identity to decide whether the
	 * province or the city changed.
	 */
	class WhellChangeListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == mViewProvience) {
				updateProvience();
			} else if (wheel == mViewCity) {
				updateCites();
			}
		}
	}

	// 位移选择区域，省级对应显示市级
	private void updateProvience() {
		// The wheel position indexes both province arrays; for example, position 2 gives
		// mProvinceDatas[2] and mProvinceDatas_Ename[2].
		int pCurrent = mViewProvience.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceEname = mProvinceDatas_Ename[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// A single empty item keeps the city wheel from having no entries when a province has
			// no city array.
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// The city index goes back to 0 because the old index may not exist in the new province;
		// for example, index 5 would be out of range for a province with 3 cities.
		mViewCity.setCurrentItem(0);
		updateCites();
	}

	/**
	 * 根据当前选中的市，更新当前市的中英文名
	 */
	private void updateCites() {
		int pCurrent = mViewCity.getCurrentItem();
		// The Chinese map is keyed by the Chinese province name and the English map by the English
		// one, but both use the same city index because their arrays were built in parallel.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		mCurrentCityEname = mCitysEnameMap.get(mCurrentProviceEname)[pCurrent];
	}
}
