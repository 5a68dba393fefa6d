/*
 * Fills rows of a search result list from maps of strings, keeping each row's views in a holder
 * stored as the row's tag so they are looked up only once. Each row reads the keys id, fullname,
 * pointx, pointy, distance, feedbackrate and contact. It wires two taps: the location area opens
 * ShopInMapActivity with the shop id and coordinates, and the phone area starts a call. When the
 * coordinates or the phone number are missing, a toast is shown instead. The context passed in
 * must be a BaseActivity, since it is cast at construction and later used to start activities and
 * show toasts.
 */
package com.dortanor.jianghu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.shop.activity.ShopInMapActivity;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class SearchResultListViewAdapter extends SimpleAdapter {
    private LatLng currentLocation;
    private final BaseActivity baseActivity;
    /**
     * Caches the views of one row so that findViewById runs only when a row is first inflated, not
     * on every scroll.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvDistance;
        RatingBar rbStar;
        LinearLayout llLocation,llTel;
    }

    public SearchResultListViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // Throws ClassCastException at construction if the context is not a BaseActivity.
        baseActivity= (BaseActivity) context;
        Log.i("HttpSearchResultListViewAdapter","data="+data.toString());
    }

    public Object getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder is attached as the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = View.inflate(baseActivity, R.layout.activity_search_result_as_list_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.rbStar = (RatingBar) convertView.findViewById(R.id.rv_star);
            holder.llLocation= (LinearLayout) convertView.findViewById(R.id.ll_location);
            holder.llTel= (LinearLayout) convertView.findViewById(R.id.ll_tel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast is unchecked: the maps are read as holding String values, and a value of
        // another type fails where it is assigned to a String.
        Map<String, String> dataItem= (Map<String, String>) getItem(position);
        final String shopId=dataItem.get("id");
        holder.tvName.setText(dataItem.get("fullname"));
        final String sPointx=dataItem.get("pointx");
        final String sPointy=dataItem.get("pointy");
        holder.tvDistance.setText(dataItem.get("distance"));
        String star=dataItem.get("feedbackrate");
        // When feedbackrate is missing or empty, the rating bar is not touched for this row.
        if (star!=null&& !"".equals(star)) {
            float  shopStar= Float.parseFloat(star);
            // feedbackrate is read as a fraction and scaled to five stars, so "0.8" gives a rating
            // of 4.0. A non-numeric value throws NumberFormatException here.
            holder.rbStar.setRating(5*shopStar);
        }
        // The click handlers use the final locals captured at bind time, so a tap always acts on
        // the item this row was last bound to.
        holder.llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both coordinates must be non-null and non-empty before the map screen is opened;
                // they are passed on as strings, unparsed.
                if (sPointx!=null && !"".equals(sPointx)&&sPointy!=null && !"".equals(sPointy)) {
                    Bundle arguments =new Bundle();
                    arguments.putString("shopId",shopId);
                    arguments.putString("pointx",sPointx);
                    arguments.putString("pointy",sPointy);
                    ViewUtils.toActivity(baseActivity, ShopInMapActivity.class,arguments);
                }else {
                    ViewUtils.showToast("没有获取到经纬度,无法定位",baseActivity);
                }

            }
        });
        final String phone=dataItem.get("contact");
        holder.llTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone!=null && !"".equals(phone)) {
                    // ACTION_CALL dials right away rather than opening the dialer, so on Android
                    // the app needs the CALL_PHONE permission for this to start.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                    baseActivity.startActivity(intent);
                }else {
                    ViewUtils.showToast("没有联系电话,无法拨打",baseActivity);
                }
            }
        });

        return convertView;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }
}
