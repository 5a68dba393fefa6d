/*
 * Shows a list of category strings in a RecyclerView, one inflated text row per item, and passes a
 * tap on a row's text to the one registered listener together with the row's position. The adapter
 * works on the caller's list directly, so replaceData and addData change that same list and then
 * tell the view what changed.
 */
package com.dortanor.jianghu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortanor.jianghu.R;

import java.util.ArrayList;

public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.CategoryTextViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<String> mItems;
    private OnItemClickListener mListener;

    public CategoryRecyclerViewAdapter(Context context,ArrayList<String> items) {
        mInflater = LayoutInflater.from(context);
        // Stores the caller's list reference rather than a copy, so later edits through
        // replaceData or addData are also seen by whoever passed the list in.
        mItems = items;
    }

    //new Holder返回把Layout设置进去
    @Override
    public CategoryTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryTextViewHolder(mInflater.inflate(R.layout.goods_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryTextViewHolder holder, final int position) {
        holder.mTextView.setText(mItems.get(position));

        // A new click listener is set on every bind, so a recycled holder drops the listener from
        // its earlier item and reports the position it was last bound to.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("recyclerView", position + "----位置----");
                mListener.onItemClick(holder.mTextView, position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Clears before copying, so data must be a different list from the one held; passing the held
     * list itself leaves the adapter empty.
     */
    public void replaceData(ArrayList<String> data) {
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(String item) {
        mItems.add(item);
        // The new item is appended, so its position is size minus one; adding to a list of 3 items
        // notifies position 3.
        notifyItemInserted(mItems.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class CategoryTextViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        public CategoryTextViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder, and binding only sets its text and
            // listener.
            mTextView = (TextView) itemView.findViewById(R.id.tv_goods_category);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
