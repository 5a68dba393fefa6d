/*
 * Creates a new goods entry for a shop, or edits an existing one. onCreate loads the shop's goods
 * sorts from the local database into the parallel arrays categories and goodsSortIds. In edit mode
 * it also requests the goods by id, and success fills the form from the reply. The user picks a
 * cover, extra pictures, a sort from a popup menu and a label. The picture paths or URLs are kept
 * in pictureMap. saveContent validates through checkContent and then posts either an add or an
 * update. Every reply returns to success with ADD_GOODS, EDIT_GOODS or UPDATE_GOODS, which picks
 * the branch to run.
 */
package com.dortanor.jianghu.shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.common.TAStringUtils;
import com.ta.util.bitmap.TAResizerBitmapHandler;
import com.ta.util.db.TASQLiteDatabase;
import com.ta.util.http.RequestParams;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.CurrentState;
import com.dortanor.jianghu.entity.GoodsSort;
import com.dortanor.jianghu.mywidget.MyPopupMenu;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.PhotoUtils;
import com.dortanor.jianghu.utils.TDialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsActivity extends BaseActivity implements MyPopupMenu.OnMenuItemClickListener,ResultResolver{
	/**
	 * Holds the result of the last checkContent run; it is reset to true there and cleared by any
	 * missing input.
	 */
	private boolean isAdd = true;
	
	// 商品名称
	private EditText goodsNameEt;
	private String goodsName;
	
	// 商品价格
	private EditText goodsPriceEt;
	private String goodsPrice;
	
	// 商品分类
	private TextView goodsCategoryTv;
	private String goodsCategory;
	private MyPopupMenu popupMenu;
	private FrameLayout popupMenuContainer;
	
	// 商品介绍
	private EditText goodsIntroEt;
	private String goodsIntro;
	
	// 商品封面照片
	private static final int GOODS_HEAD_TAKE_PHOTO = 0;
	/**
	 * Cover codes 0 and 1 both lead to setGoodsHead in onActivityResult, and codes 2 and 3 below
	 * both lead to setGoodsImg.
	 */
	private static final int GOODS_HEAD_PICK_PHOTO = 1;
	private ImageView goodsHeadImgIv;
	// 商品照片
	private static final int GOODS_IMG_PICK_PHOTO = 2;
	private static final int GOODS_IMG_TAKE_PHOTO = 3;
	/**
	 * Set when an extra picture is added or a goodspic URL is loaded; checkContent fails while it
	 * is false.
	 */
	private boolean isAddHeadImg = false;
	/**
	 * Set when a cover is chosen or an extra picture is loaded for editing; while it is false,
	 * checkContent marks the add-picture entry with an error.
	 */
	private boolean isAddImg = false;
	/**
	 * Gives the next pictureMap key for an extra picture. It starts at 1 and grows by one per
	 * picture added.
	 */
	private int imgCount = 1;
	private LinearLayout goodsImgContainer;
	private TextView addGoodsImgTv;
	
	// 商品标签
	private ImageView label1Iv;
	private ImageView label2Iv;
	private ImageView label3Iv;
	private ImageView label4Iv;
	private String goodsLabel;
	
	// 数据库
	private TASQLiteDatabase mDB;
	
	// 店铺id
	private int shopId;
	
	/**
	 * ADD_GOODS or EDIT_GOODS. The default EDIT_GOODS means that without extras the screen opens
	 * in edit mode. UPDATE_GOODS is only used as the request code when saving an edit.
	 */
	private int actionType = EDIT_GOODS;
	private static final int ADD_GOODS = 1;
	private static final int EDIT_GOODS = 2;
	private static final int UPDATE_GOODS = 3;
	
	private int goodsId = 16;
	// 保存商品图片路径
	private Map<Integer, String> pictureMap = new HashMap<Integer, String>();
	/**
	 * categories[i] and goodsSortIds[i] describe the same sort, so one popup position indexes both
	 * arrays.
	 */
	private String[] categories;
	private int[] goodsSortIds;
	/**
	 * Sent as sortid. It stays 0 until a menu item is picked or setGoodsSort matches the loaded
	 * sort.
	 */
	private int goodsChoosedSortId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_goods);
		
		mDB = DBUtils.getDatabase(this);
		NavigationBar naviBar = (NavigationBar) findViewById(R.id.navi_bar);
		naviBar.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button also reports RESULT_OK, so the caller gets the same result
				// whether or not anything was saved.
				AddGoodsActivity.this.setResult(RESULT_OK);
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			if (bundle.containsKey("actionType")) {
				actionType = bundle.getInt("actionType");
			}
			if (bundle.containsKey("goodsId")) {
				goodsId = bundle.getInt("goodsId");
			}
			if (bundle.containsKey("shopId")) {
				shopId = bundle.getInt("shopId");
			} else {
				// shopId falls back to the stored current state when the extra is missing.
				shopId = DBUtils.getCurrentState(mDB).getShopId();
			}
		}
		
		initView();
		CurrentState currentState = DBUtils.getCurrentState(mDB);
		// These values are read again from the stored current state, so they replace any shopId or
		// goodsId taken from the extras above.
		shopId = currentState.getShopId();
		goodsId = currentState.getGoodsId();
		Log.i("Http AddGoods", "shopid="+shopId);
		
		// The order of the query result fixes the order of both the menu items and goodsSortIds.
		// With no rows, both arrays are empty and the menu has no items.
		List<GoodsSort> goodsSortList = mDB.query(GoodsSort.class, false, "shopid="+shopId, null, null, null, null);
		Log.i("Http AddGoods", "goodsSortList="+goodsSortList);
		categories = new String[goodsSortList.size()];
		goodsSortIds = new int[goodsSortList.size()];
		int i = 0;
		for (GoodsSort goodsSort: goodsSortList) {
			categories[i] = goodsSort.getName();
			goodsSortIds[i] = goodsSort.getId();
			i++;
		}
		
		if (actionType==EDIT_GOODS) {
			// The sort arrays are filled before this request, so setGoodsSort can search them when
			// the reply arrives.
			doPost(EDIT_GOODS);
		}
	}
	
	private void initView() {
		// 商品名称
		goodsNameEt = (EditText) findViewById(R.id.et_goods_name);
		// 商品价格
		goodsPriceEt = (EditText) findViewById(R.id.et_goods_price);
		// 商品分类
		goodsCategoryTv = (TextView) findViewById(R.id.tv_goods_category);
		// popupMenu is created only in onChoose, so this branch does nothing during onCreate.
		if (popupMenu != null) {
			goodsCategoryTv.setText(popupMenu.getSelectItem());
		}
		
		// 商品介绍
		goodsIntroEt = (EditText) findViewById(R.id.et_goods_intro);
		
		// 商品封面照片
		goodsHeadImgIv = (ImageView) findViewById(R.id.iv_goods_head_image);
		addGoodsImgTv = (TextView) findViewById(R.id.tv_add_goods_img);
		goodsImgContainer = (LinearLayout) findViewById(R.id.ll_img_container);
		
		// 商品标签
		label1Iv = (ImageView) findViewById(R.id.iv_label1_check);
		label2Iv = (ImageView) findViewById(R.id.iv_label2_check);
		label3Iv = (ImageView) findViewById(R.id.iv_label3_check);
		label4Iv = (ImageView) findViewById(R.id.iv_label4_check);
		
		// 弹出菜单
		popupMenuContainer = (FrameLayout) findViewById(R.id.poup_menu_container);
		// The container's foreground starts fully transparent, at alpha 0 out of 255.
		popupMenuContainer.getForeground().setAlpha(0);
	}
	
	/**
	 * The request code chosen here is passed on to helper.post, and success switches on the same
	 * three codes.
	 */
	private void doPost(int method){
		switch (method) {
			case ADD_GOODS:
				addGoodsPost(ADD_GOODS);
				break;
			case EDIT_GOODS:
				editGoodsPost(EDIT_GOODS);
				break;
			case UPDATE_GOODS:
				updateGoodsPost(UPDATE_GOODS);
				break;
			default:
				showToast("没有执行操作类型，即是添加商品还是编辑商品，actionType=0");
				break;
		}
	}
	
	/**
	 * Each pictureMap entry is sent as goodspic1, goodspic2 and so on, numbered in the map's
	 * iteration order rather than by key. For example, keys 0 and 1 become goodspic1 and
	 * goodspic2. A file that cannot be opened is logged and skipped, but it still uses up its
	 * number.
	 */
	private void addGoodsPost(int method){
		AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
		helper.setUrl("goods", "add");
		
		RequestParams params = new RequestParams();
		params.put("shopid", shopId+"");
		params.put("sortid", goodsChoosedSortId+"");
		int i = 1;
		for (Map.Entry<Integer, String> entry : pictureMap.entrySet()) {
			File file = new File(entry.getValue());
			try {
				params.put("goodspic" + i, file);
				Log.i("Http AddGoods", "goodspic" + i);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			i++;
		}
		
		// These fields hold the values read by the last checkContent call, which saveContent runs
		// before posting.
		params.put("gd.goodsname", goodsName);
		params.put("gd.price", goodsPrice);
		params.put("gd.introduce", goodsIntro);
		params.put("gd.tag", goodsLabel);
		params.put("gd.state", "1");
		helper.setReqParams(params);
		helper.jsonParser(this);
		helper.post(method);
	}
	
	private void editGoodsPost(int method){
		AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
		// A goodsId of 0 sends no request and only shows a toast.
		if (goodsId!=0) {
			helper.setUrl("goods", "queryByid");
			helper.setParams("id", goodsId);
			// success reads the reply as a List of Maps and looks up these same keys.
			helper.jsonListParser(new String[]{"id", "goodsname", "goodspic1", "goodspic2", "goodspic3", "goodspic4", "goodspic5", "goodspic6",
					"price", "tag", "introduce", "goodssort"}, this);
			helper.post(method);
		} else {
			showToast("goodsId=0传值失败");
		}
	}
	
	/**
	 * Builds the same request as addGoodsPost, except that the goods is named by id rather than
	 * the shop by shopid, and the edit endpoint is used.
	 */
	private void updateGoodsPost(int method){
		AsyncHttpHelper helper = AsyncHttpHelper.getInstance(this);
		helper.setUrl("goods", "edit");
		
		RequestParams params = new RequestParams();
		params.put("id", goodsId+"");
		params.put("sortid", goodsChoosedSortId+"");
		int i = 1;
		Log.i("Http AddGoods Update", "pictureMap="+pictureMap);
		for (Map.Entry<Integer, String> entry : pictureMap.entrySet()) {
			File file = new File(entry.getValue());
			try {
				params.put("goodspic" + i, file);
				Log.i("Http AddGoods", "goodspic" + i);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			i++;
		}
		
		params.put("gd.goodsname", goodsName);
		params.put("gd.price", goodsPrice);
		params.put("gd.introduce", goodsIntro);
		params.put("gd.tag", goodsLabel);
		params.put("gd.state", "1");
		helper.setReqParams(params);
		helper.jsonParser(this);
		helper.post(method);
	}
	

	@Override
	public void success(Object data, int method) {
		Log.i("Http AddGoods", "data="+data.toString()+",status="+method);
		switch(method) {
		case ADD_GOODS:
			showToast("添加成功，请继续添加商品!");
			// Resets the form for the next item: imgCount returns to 1, the add-image entry is
			// shown again and the next goods needs its own pictures.
			setDefaultData();
			pictureMap.clear();
			imgCount = 1;
			isAddImg = false;
			isAddHeadImg = false;
			View addMoreView = findViewById(R.id.tv_add_goods_img);
			addMoreView.setVisibility(View.VISIBLE);
			break;
		case EDIT_GOODS:
			try {
				List<Map<String, String>> list = null;
				// A reply that is not a List leaves list null, so only a toast is shown; an empty
				// list would throw at get(0).
				if (data instanceof List) {
					list = (List<Map<String, String>>) data;
				}
				if (list==null) {
					showToast("没有数据");
					return;
				}
				
				Map<String, String> goods = list.get(0);
				// The goodspic1 URL is stored under key 1 and shown in the cover view.
				if (goods.containsKey("goodspic1")) {
					String url = goods.get("goodspic1");
					pictureMap.put(1, url);
					// 显示封面图片
					ImageLoader.getInstance().displayImage(url, goodsHeadImgIv);
					isAddHeadImg = true;
				}
				// 商品名称
				goodsNameEt.setText(goods.get("goodsname"));
				
				// 商品价格
				goodsPriceEt.setText(goods.get("price"));
				
				// 商品介绍
				goodsIntroEt.setText(goods.get("introduce"));
				
				// 商品分类
				String goodssort = goods.get("goodssort");
				// goodssort is itself a JSON object string, and its id restores the category. A
				// missing or malformed value throws JSONException, which skips the tag and picture
				// steps that follow.
				JSONObject jsonObject = new JSONObject(goodssort);
				String sort_id = jsonObject.getString("id");
				Log.i("Http AddGoods", "sortId="+sort_id);
				setGoodsSort(sort_id);
				
				// 商品标签
				setTag(goods.get("tag"));
				
				// 商品图片
				showImageView(2, goods.get("goodspic2"));
				showImageView(3, goods.get("goodspic3"));
				showImageView(4, goods.get("goodspic4"));
				showImageView(5, goods.get("goodspic5"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case UPDATE_GOODS:
			showToast("更新成功");
			// A successful update closes the screen and returns RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * A failed request is ignored and the form is left as it is.
	 */
	@Override
	public void failure(int method) {
		
	}
	
	/**
	 * 选择商品图片或商品分类
	 * 
	 * @param view
	 */
	public void onChoose(View view) {
		// These handlers are called from the layout's click attributes. The two codes passed with
		// each dialog are the ones onActivityResult switches on.
		switch (view.getId()) {
		case R.id.iv_goods_head_image:
			TDialogUtils.showDialog(this, TDialogUtils.setParams("上传商品封面图片", "拍照",
					"选择照片", GOODS_HEAD_TAKE_PHOTO, GOODS_HEAD_PICK_PHOTO));
			break;
		case R.id.tv_goods_category:
				goodsCategoryTv.setError(null);
				
				// 显示分类弹出菜单
				popupMenu = new MyPopupMenu(this, popupMenuContainer,
						goodsCategoryTv);
				popupMenu.setMenuData(categories);
				popupMenu.setOnItemClickListener(this);
				popupMenu.showMenu();
			break;
		case R.id.tv_add_goods_img:
			addGoodsImgTv.setError(null);
			TDialogUtils.showDialog(this, TDialogUtils.setParams("上传商品图片",
					"拍照", "选择照片", GOODS_IMG_TAKE_PHOTO, GOODS_IMG_PICK_PHOTO));
			break;
		default:
			break;

		}
	}
	
	/**
	 * 选择商品标签,即是标签1到标签4.
	 * 
	 * @param view
	 */
	public void selectLabel(View view) {
		// The label's own text becomes goodsLabel and is sent as gd.tag; checkLabel only moves the
		// check mark.
		goodsLabel = ((TextView) view).getText().toString();
		switch (view.getId()) {
		case R.id.tv_label1:
			checkLabel(1);
			break;
		case R.id.tv_label2:
			checkLabel(2);
			break;
		case R.id.tv_label3:
			checkLabel(3);
			break;
		case R.id.tv_label4:
			checkLabel(4);
			break;
		default:
			break;

		}
	}
	
	/**
	 * All four marks are hidden first, then the one for labelId is shown, so at most one label is
	 * marked. A value outside 1 to 4 leaves all four hidden.
	 */
	public void checkLabel(int labelId) {
		label1Iv.setVisibility(View.INVISIBLE);
		label2Iv.setVisibility(View.INVISIBLE);
		label3Iv.setVisibility(View.INVISIBLE);
		label4Iv.setVisibility(View.INVISIBLE);
		showToast("显示" + labelId);
		switch (labelId) {
		case 1:
			label1Iv.setVisibility(View.VISIBLE);
			break;
		case 2:
			label2Iv.setVisibility(View.VISIBLE);
			break;
		case 3:
			label3Iv.setVisibility(View.VISIBLE);
			break;
		case 4:
			label4Iv.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void saveContent(View view) {
		// 检查输入的内容
		if (checkContent()) {
			String content = "你输入的内容是：" + goodsName + "," + goodsPrice + ","
					+ goodsCategory + "," + goodsIntro + "," + goodsLabel;
			showToast(content);
			// ADD_GOODS posts a new goods and EDIT_GOODS posts UPDATE_GOODS; any other actionType
			// posts nothing.
			if (actionType==ADD_GOODS) {
				doPost(ADD_GOODS);
			}
			if (actionType==EDIT_GOODS) {
				doPost(UPDATE_GOODS);
				Log.i("Http AddGoods", "actionType="+actionType);
			}
		}
	}
	
	/**
	 * 重置商品封面和输入内容
	 */
	private void setDefaultData(){
		// The category text, goodsLabel and goodsChoosedSortId are left unchanged, so the next
		// goods starts with the previous sort and label.
		Drawable goodsHeadImg = this.getResources().getDrawable(R.mipmap.goods_head_img);
		goodsHeadImgIv.setImageDrawable(goodsHeadImg);
		// 商品名称
		goodsNameEt.setText("");
		
		// 商品价格
		goodsPriceEt.setText("");
		
		// 商品介绍
		goodsIntroEt.setText("");
		
		goodsImgContainer.removeAllViews();
	}
	
	/**
	 * 检查输入的内容
	 * 
	 * @return true:全部填写，false：至少有一项没填写
	 */
	private boolean checkContent() {
		// 设置提醒信息
		String requiredFieldError = this.getString(R.string.error_field_required);
		String requiredChoiceError = "必选项";

		isAdd = true;

		// Reset errors.
		goodsNameEt.setError(null);
		goodsPriceEt.setError(null);
		goodsCategoryTv.setError(null);
		goodsIntroEt.setError(null);
		addGoodsImgTv.setError(null);

		goodsName = goodsNameEt.getText().toString();
		goodsIntro = goodsIntroEt.getText().toString();
		goodsPrice = goodsPriceEt.getText().toString();
		goodsCategory = goodsCategoryTv.getText().toString();
		
		// Every check runs even after one fails, so all empty inputs get their error mark at once.
		if (!isAddHeadImg) {
			isAdd = false;
		}
		// 检查商品名称
		if (TAStringUtils.isBlank(goodsName)) {
			goodsNameEt.setError(requiredFieldError);
			isAdd = false;
		}

		// 检查商品价格
		if (TAStringUtils.isBlank(goodsPrice)) {
			goodsPriceEt.setError(requiredFieldError);
			isAdd = false;
		}

		// 检查商品分类
		if (TAStringUtils.isBlank(goodsCategory)) {
			goodsCategoryTv.setError(requiredChoiceError);
			isAdd = false;
		}

		// 检查介绍
		if (TAStringUtils.isBlank(goodsIntro)) {
			goodsIntroEt.setError(requiredFieldError);
			isAdd = false;
		}
		
		// 是否上传商品图片
		if (!isAddImg) {
			addGoodsImgTv.setError(requiredChoiceError);
			// isAddImg is false in this branch, so this clears isAdd.
			isAdd = isAddImg;
		}

		return isAdd;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser dialog is dismissed before the result is checked, so a cancelled pick also
		// closes it.
		TDialogUtils.dismissDialog();
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case GOODS_HEAD_PICK_PHOTO:
			setGoodsHead(data);
			break;
		case GOODS_HEAD_TAKE_PHOTO:
			setGoodsHead(data);
			break;
		case GOODS_IMG_PICK_PHOTO:
			setGoodsImg(data);
			break;
		case GOODS_IMG_TAKE_PHOTO:
			setGoodsImg(data);
			break;
		}
	}
	
	/**
	 * The picked photo is decoded through TAResizerBitmapHandler with 300 and 100, saved through
	 * PhotoUtils, and the saved path is stored under key imgCount. For example, with imgCount 1
	 * the picture goes to key 1 and imgCount becomes 2.
	 */
	private void setGoodsImg(Intent data) {
		if (imgCount <= 5) {

			String imgUrl = PhotoUtils.getPhotoPathBy(this, data);
			Bitmap bitmap = TAResizerBitmapHandler.decodeSampledBitmapFromFile(
					imgUrl, 300, 100);
			// The text after the last '/' names the saved copy. A path with no '/' keeps the whole
			// string, because lastIndexOf returns -1 and the substring then starts at 0.
			String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
			String savePath = PhotoUtils.saveMyBitmap(imageName, bitmap);
	
			pictureMap.put(imgCount, savePath);
			ImageView v = new ImageView(this);
			v.setImageBitmap(bitmap);
			v.setPadding(0, 10, 0, 10);
			goodsImgContainer.addView(v);
			isAddHeadImg = true;
			imgCount++;
		}
		// Starting from 1, the fourth added picture raises imgCount to 5, and the add entry is
		// then hidden.
		if (imgCount == 5) {
			View addMoreView = findViewById(R.id.tv_add_goods_img);
			addMoreView.setVisibility(View.GONE);
		}
	}

	/**
	 * This uses the same decode and save steps as setGoodsImg, but stores the path under key 0, so
	 * a second cover choice overwrites the first.
	 */
	private void setGoodsHead(Intent data) {
		String imgUrl = PhotoUtils.getPhotoPathBy(this, data);
		Bitmap bitmap = TAResizerBitmapHandler.decodeSampledBitmapFromFile(
				imgUrl, 300, 100);
		String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		String savePath = PhotoUtils.saveMyBitmap(imageName, bitmap);
		
		pictureMap.put(0, savePath);
		goodsHeadImgIv.setImageBitmap(bitmap);
		isAddImg = true;
	}

	@Override
	public void onItemClick(int position) {
		goodsCategoryTv.setText(popupMenu.getSelectItem());
		// The menu was filled from categories in goodsSortIds order, so the position picks the
		// matching sort id.
		goodsChoosedSortId = goodsSortIds[position];
	}
	
	/**
	 * A null or empty URL adds no view and leaves imgCount unchanged. For example, if only
	 * goodspic2 and goodspic3 are present, imgCount goes from 1 to 3.
	 */
	private void showImageView(int pictureIndex, String imageUrl) {
        if (imageUrl != null && !"".equals(imageUrl)) {
            ImageView view = new ImageView(this);
            ImageLoader.getInstance().displayImage(imageUrl, view);
            view.setPadding(0, 10, 0, 10);
            goodsImgContainer.addView(view);
            isAddHeadImg = true;
            pictureMap.put(pictureIndex, imageUrl);
            imgCount++;
            isAddImg = true;
        }
        if (imgCount == 5) {
            View closeView = findViewById(R.id.tv_add_goods_img);
            closeView.setVisibility(View.GONE);
        }
    }
	
	/**
	 * The three known tag texts mark labels 1 to 3. Any other tag, including null, leaves the
	 * marks as they are, and goodsLabel is not set here.
	 */
	private void setTag(String tag) {
        if ("店长推荐".equals(tag)) {
            checkLabel(1);
        }
        if ("新品".equals(tag)) {
            checkLabel(2);
        }
        if ("特惠商品".equals(tag)) {
            checkLabel(3);
        }
    }
	
	/**
	 * Each entry checked before the match clears the text. The match sets the category name and
	 * goodsChoosedSortId and ends the loop. If nothing matches, the text ends empty and
	 * goodsChoosedSortId keeps its earlier value. A non-numeric id makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void setGoodsSort(String sort_id){
        if (sort_id != null && !"".equals(sort_id)) {
            int sortId = Integer.parseInt(sort_id);
            Log.i("Http AddGoods", "sort_id="+sortId);

            for (int i = 0; i < goodsSortIds.length; i++) {
                if (goodsSortIds[i] == sortId) {
                	String sort = categories[i];
                    goodsChoosedSortId = sortId;
                    goodsCategoryTv.setText(sort);
                    break;
                }else {
                	goodsCategoryTv.setText("");
				}
            }
        } else {
        	goodsCategoryTv.setText("");
        }
    }
}
