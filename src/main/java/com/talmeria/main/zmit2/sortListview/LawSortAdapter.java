/*
 * Adapter for a letter-sorted lawyer list with section headers. For each row, getView takes the
 * row's letter code from getSectionForPosition and asks getPositionForSection for the first row
 * with that code; only that row shows the letter header. The list must already be sorted by sort
 * letter, for example with PinyinComparatorLaw, so that each letter forms one block.
 * getPositionForSection scans the whole list, so each row costs a linear pass.
 */
package com.talmeria.main.zmit2.sortListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.main.zmit2.bean.LawBean;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.mainChina.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lawyer rows sorted by letter (row layout "lawyer"): the letter heads the first row of its
 * section; each row shows the photo, name, law firm and the cities of the offices.
 */
public class LawSortAdapter extends BaseAdapter implements SectionIndexer {
	private List<User> list;
	private final Context mContext;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_person)
			.showImageOnFail(R.drawable.default_person).build();

	public LawSortAdapter(Context mContext, List<User> list) {
		this.mContext = mContext;
		// The list is held, not copied. Changes to it appear only after notifyDataSetChanged or
		// updateListView.
		this.list = list;
	}

	/** Shows list from now on. */
	public void updateListView(List<User> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.lawyer, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.icon = (ImageView) view.findViewById(R.id.img_lawery_icon);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_lawyer_name);
			viewHolder.tvOffice = (TextView) view.findViewById(R.id.tv_officename);
			viewHolder.tvCity = (TextView) view.findViewById(R.id.tv_city);
			// The holder is stored as the tag so recycled rows skip the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		User lawyer = list.get(position);
		int section = getSectionForPosition(position);
		// Recycled rows need the explicit GONE; otherwise a header from an earlier use of the row
		// would stay visible.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(lawyer.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(lawyer.getLawName());
		viewHolder.tvOffice.setText(lawyer.getOffice());
		StringBuilder cities = new StringBuilder();
		// The set keeps only the first occurrence of each city. For example, offices in Beijing,
		// Shanghai, Beijing give "Beijing Shanghai".
		Set<String> seenCities = new HashSet<String>();
		List<LawBean> offices = lawyer.getLawBeanList();
		for (int i = 0; offices != null && i < offices.size(); i++) {
			String city = offices.get(i).getCity_cnName();
			if (city != null && seenCities.add(city)) {
				cities.append(cities.length() > 0 ? " " : "").append(city);
			}
		}
		viewHolder.tvCity.setText(cities.toString());
		String icon = lawyer.getLawIconUrl();
		// The default photo is set explicitly so that a recycled row does not keep the previous
		// lawyer's picture.
		if (icon != null && icon.length() > 0) {
			ImageLoader.getInstance().displayImage(icon, viewHolder.icon, options);
		} else {
			viewHolder.icon.setImageResource(R.drawable.default_person);
		}
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		ImageView icon;
		TextView tvName;
		TextView tvOffice;
		TextView tvCity;
	}

	/** The character code of the sort letter of the row at position. */
	public int getSectionForPosition(int position) {
		// Precondition: every sort letter is non-empty, or charAt(0) throws. The character is used
		// as stored; for example, "B" gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** The first row whose sort letter has the given character code, or -1. */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first match, which with sorted data is the start of
		// that letter's block. Each row's letter is upper-cased before comparing, so section 66
		// matches "B".
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
