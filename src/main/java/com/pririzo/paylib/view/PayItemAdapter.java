/*
 * Binds a list of PayItemInfo entries to rows of the payment-method list. Entries with id 3 use
 * their own row layout that shows only an icon, while the rest show an icon and a name in the
 * entry's own font. Each row's list id is the entry's id, and PayDialog passes that id to doPay
 * when the row is tapped.
 */
package com.pririzo.paylib.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.core.util.FontUtil;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.config.PayItemInfo;

import java.util.List;

public class PayItemAdapter extends BaseAdapter {

    /**
     * Kept as passed in, with row order following this list.
     */
    private List<PayItemInfo> mData;
    private Activity ctx;
    public PayItemAdapter(List<PayItemInfo> data,Activity context){
        this.mData = data;
        this.ctx = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // PayDialog's click listener receives this value as the payment id.
        return mData.get(position).getId();
    }

    /**
     * Id 3 has its own row layout, so the list recycles its rows apart from the others.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is id 3 and type 0 is every other id; this must agree with getViewTypeCount and
        // with the layout choice in getView.
        return mData.get(position).getId() == 3 ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PayItemInfo payInfo = mData.get(position);
        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            // The layout follows the same id-3 test as getItemViewType, so a recycled row always
            // matches its type.
            if(payInfo.getId() != 3) {
                int id = ResUtils.getResourseId(ctx, "layout", "yh_pay_item");
                view = LayoutInflater.from(ctx).inflate(id, viewGroup, false);
            }else{
                int id = ResUtils.getResourseId(ctx, "layout", "yh_pay_item1");
                view = LayoutInflater.from(ctx).inflate(id, viewGroup, false);
            }
            holder.img = (ImageView) findView(view,"pay_item_icon");
            holder.name = (TextView) findView(view,"pay_item_name");
            view.setTag(holder);
        }else{
            // Reused rows keep the holder that was stored when they were first inflated; the list
            // hands back only a row of the same view type.
            holder = (ViewHolder)view.getTag();
        }

        // The icon is set as the background from the entry's resource id.
        holder.img.setBackgroundResource(payInfo.getIconID());
        // Rows with id 3 never get name text or a font.
        if(payInfo.getId() != 3) {
            Typeface typeFace = FontUtil.getTypeface(payInfo.getFontName(), ctx);
            holder.name.setTypeface(typeFace);
            holder.name.setText(payInfo.getName());
        }
        return view;
    }

    private View findView(View view, String name){
        return view.findViewById(ResUtils.getResourseId(ctx,"id",name));
    }

    static class ViewHolder {
        ImageView img;
        TextView name;

    }
}
