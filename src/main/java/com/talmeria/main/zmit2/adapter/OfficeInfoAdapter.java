/*
 * Shows OfficeBean entries as rows with city, street, telephone, fax and email. A ViewHolder
 * stored as each row's tag saves the view lookups when rows are reused. reFresh rewrites the list
 * object passed to the constructor in place and then redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.mainChina.R;

import java.util.Collection;
import java.util.List;

public class OfficeInfoAdapter extends BaseAdapter {
    private List<OfficeBean> list;
    private Context context;
    private OfficeInfoClass officeInfoClass;
    private LayoutInflater inflater;

    public OfficeInfoAdapter(List<OfficeBean> list, Context context) {
        this.list = list;
        this.context = context;
        officeInfoClass = OfficeInfoClass.getinstance();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the list, then adds collections first and netLawList after it. For collections [a, b]
     * and netLawList [c], the rows become a, b, c. collections must not be null; a null or empty
     * netLawList is skipped.
     */
    public void reFresh(Collection<? extends OfficeBean> netLawList,
                        Collection<? extends OfficeBean> collections) {
        list.clear();
        list.addAll(collections);
        if (netLawList != null && netLawList.size() > 0) {
            list.addAll(netLawList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so layout parameters from the item layout's root are
            // not applied.
            view = inflater.inflate(R.layout.lv_item_office, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        holder.mCity.setText(list.get(i).getCity_cnName());
        holder.mStreet.setText(list.get(i).getStreet());
        holder.mTelphone.setText(list.get(i).getTelephone());
        holder.mFax.setText(list.get(i).getFax());
        holder.mEmail.setText(list.get(i).getEmail());
        return view;
    }

    class ViewHolder {
        private TextView mCity;
        private TextView mStreet;
        private TextView mTelphone;
        private TextView mFax;
        private TextView mEmail;

        /**
         * Looks up the five text fields once per inflated row; getView then only sets their text.
         */
        public ViewHolder(View view) {
            mCity = (TextView) view.findViewById(R.id.tv_city);
            mStreet = (TextView) view.findViewById(R.id.tv_street);
            mTelphone = (TextView) view.findViewById(R.id.tv_tel);
            mFax = (TextView) view.findViewById(R.id.tv_fax);
            mEmail = (TextView) view.findViewById(R.id.tv_email);
        }
    }
}
