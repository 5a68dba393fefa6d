/*
 * Adapts a list of category maps into a two-level expandable list: each group map gives "sortname"
 * for its header row and a "goods" list of item maps for its child rows. Child rows are recycled
 * through a ViewHolder kept in the view's tag. Each child row shows the image, name, price,
 * recommendation label, star rating and monthly sales. Its cart button builds a ShoppingCart
 * record from the bound item and stores it through the DAO created in the constructor. Group ids
 * are positions, and child ids are parsed from each item's "id".
 */
package com.dortanor.jianghu.shop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.dao.impl.ShoppingCartDaoImpl;
import com.dortanor.jianghu.entity.ShoppingCart;
import com.dortanor.jianghu.utils.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * 商品详情界面 扩展列表ListView 适配器
 * 
 * 
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	private BaseActivity baseActivity;
	/**
	 * Each element is one group, and getChildrenCount, getChild and getChildId all read its
	 * "goods" value as a List of child maps, so every group needs that key.
	 */
	private List<Map<String, Object>> dataList; // 父项的数据源
	/**
	 * Created once with the activity as context and shared by every cart button's click listener.
	 */
	private ShoppingCartDaoImpl dao;

	/**
	 * 构造器
	 * 
	 * @param baseActivity
	 *            上下文
	 * @param dataList
	 *            数据源
	 */
	public ExpandableListViewAdapter(BaseActivity baseActivity,
			List<Map<String, Object>> dataList) {
		super();
		this.baseActivity = baseActivity;
		this.dataList = dataList;
		dao = new ShoppingCartDaoImpl(baseActivity);
	}

	@Override
	public int getGroupCount() {
		return dataList.size(); // 父项的数量
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) dataList.get(groupPosition).get("goods")).size(); // 子项的数量
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition); // 返回父项的数据
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<Map<String, Object>> childData = (List<Map<String, Object>>) dataList
				.get(groupPosition).get("goods");
		return childData.get(childPosition); // 返回子项数据
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		List<Map<String, Object>> childData = (List<Map<String, Object>>) dataList
				.get(groupPosition).get("goods");
		String goodsId = childData.get(childPosition).get("id").toString();
		// An empty "id" string leaves the id at 0; non-numeric text makes parseLong throw
		// NumberFormatException.
		long id = 0;
		if (goodsId != null && !"".equals(goodsId)) {
			id = Long.parseLong(goodsId);
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled header keeps its layout and only its
		// category text is rewritten.
		if (convertView == null) {
			convertView = View.inflate(baseActivity,
					R.layout.fragment_goods_message_eplist_parent_item_layout,
					null);
		}
		TextView categoryName = (TextView) convertView
				.findViewById(R.id.tv_category_name);
		categoryName
				.setText(dataList.get(groupPosition).get("sortname").toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated row and stored as the tag, so recycled rows skip
		// the findViewById calls.
		if (convertView == null) {
			convertView = View
					.inflate(
							baseActivity,
							R.layout.fragment_goods_message_eplist_children_item_layout,
							null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_item_goods_icon);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tv_item_goods_name);
			holder.tvRecommend = (TextView) convertView
					.findViewById(R.id.tv_is_recommand);
			holder.rbStar = (RatingBar) convertView
					.findViewById(R.id.rb_item_star);
			holder.tvSellNum = (TextView) convertView
					.findViewById(R.id.tv_shell_num);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_item_goods_price);
			holder.btnCart = (ImageButton) convertView
					.findViewById(R.id.btn_item_add_cart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The divider is not held in the ViewHolder, so it is looked up again on every bind.
		View divider = convertView.findViewById(R.id.view_divider); // 分割线
		// Reset to visible first because a recycled row may have been a last child with its
		// divider hidden.
		divider.setVisibility(View.VISIBLE); // 默认显示分割线
		if (isLastChild) {
			divider.setVisibility(View.GONE); // 如果是最后一条数据，不显示分割线
		}
		// Values are read as Strings below, so the child map's values must be strings for the
		// casts to hold.
		final Map<String, String> child = (Map<String, String>) getChild(
				groupPosition, childPosition); // 子项数据
		// 显示图片
		ImageLoader.getInstance().displayImage(child.get("goodspic"), holder.imgIcon);
		holder.tvGoodsName.setText(child.get("goodsname"));
		holder.tvPrice.setText("￥" + child.get("price"));
		// Only the exact string "true" gives the recommended label; any other value, including
		// null, gives the other label.
		if ("true".equals(child.get("isrecommend"))) {
			holder.tvRecommend.setText("店长推荐");
		} else {
			holder.tvRecommend.setText("不推荐");
		}

		String rate = child.get("feedbackrate");
		if (rate != null && !"".equals(rate)) {
			// "feedbackrate" is a 0–1 ratio scaled to five stars, e.g. "0.8" gives 4.0. If it is
			// empty, the bar shows no stars.
			float goodsRatio = Float.parseFloat(rate);
			holder.rbStar.setRating(goodsRatio * 5.0f);
		} else {
			holder.rbStar.setRating(0);
		}
		holder.tvSellNum.setText("月售" + child.get("sellcount") + "份");
		// A fresh listener replaces the old one on every bind, so a recycled button acts on the
		// child bound now, captured as the final map.
		holder.btnCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This toast is shown on every click, before the id and price checks below.
				ViewUtils.showToast("点击有效,加入购物车成功", baseActivity);
				ShoppingCart shoppingCart = new ShoppingCart();
				String id = child.get("id");
				// A record is stored only when both id and price are non-empty; for example id
				// "12" and price "8.5" give goods_id 12, price 8.5, buy_num 1 and the current time
				// in milliseconds.
				if (id != null && !"".equals(id)) {
					int goodsid = Integer.parseInt(id);
					shoppingCart.setGoods_id(goodsid);
					shoppingCart.setName(child.get("goodsname"));
					shoppingCart.setImg(child.get("goodspic"));
					String price = child.get("price");
					if (price != null && !"".equals(price)) {
						shoppingCart.setPrice(Double.parseDouble(price));
						shoppingCart.setDate(System.currentTimeMillis());
						shoppingCart.setBuy_num(1);
						dao.add(shoppingCart);
					} else {
						ViewUtils.showToast("price=null,请检查", baseActivity);
					}
				} else {
					ViewUtils.showToast("goodsid=null", baseActivity);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ViewHolder {
		ImageView imgIcon; // 商品的图标
		TextView tvGoodsName; // 商品名
		TextView tvRecommend; // 是否推荐
		RatingBar rbStar; // 星级别
		TextView tvSellNum; // 月售份数
		TextView tvPrice; // 价格
		ImageButton btnCart; // 加入购物车
	}

}
