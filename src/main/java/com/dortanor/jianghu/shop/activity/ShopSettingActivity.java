/*
 * Shows the current shop's stored profile and lets the user edit it or replace its two pictures.
 * onCreate opens the local database and takes the shop id from the current state. showContent then
 * fills the text fields from the shop row, its sort row and, if present, its first Wifi row.
 * onSetting hands each text field to a separate editor screen and closes this one. A picture tap
 * opens a take-or-pick dialog, and the chosen file comes back through onActivityResult, which
 * posts a reduced copy to the server and previews it; the server's reply is written back into the
 * local shop row.
 */
package com.dortanor.jianghu.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.common.TAStringUtils;
import com.ta.util.bitmap.TAResizerBitmapHandler;
import com.ta.util.db.TASQLiteDatabase;
import com.ta.util.http.RequestParams;
import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.c2sever.AsyncHttpHelper;
import com.dortanor.jianghu.c2sever.Field;
import com.dortanor.jianghu.c2sever.ResultResolver;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.entity.ShopSort;
import com.dortanor.jianghu.entity.Wifi;
import com.dortanor.jianghu.utils.DBUtils;
import com.dortanor.jianghu.utils.JSONParser;
import com.dortanor.jianghu.utils.PhotoUtils;
import com.dortanor.jianghu.utils.TDialogUtils;
import com.dortanor.jianghu.utils.Util;
import com.dortanor.jianghu.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShopSettingActivity extends BaseActivity{
	/**
	 * Request codes passed to the picture dialog and matched in onActivityResult; the head codes
	 * upload under the key doorpic and the logo codes under logo.
	 */
	private final int SHOP_HEAD_TAKE_PHOTO = 5,SHOP_HEAD_PICK_PHOTO = 6;
	private final int SHOP_LOGO_TAKE_PHOTO = 7,SHOP_LOGO_PICK_PHOTO = 8;
	private ImageView shopHeadIv,shopDetailIv;
	private TextView shopNameTv,shopTypeTv,shopAddressTv,shopContactTv,shopIntroTv,shopWifiTv;
	/**
	 * Kept as text because it is joined straight into the where clauses, e.g. shop id 12 gives
	 * id=12, and is also sent as the shopid parameter.
	 */
	private String shopId;
	private TASQLiteDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_settings);
		mDatabase = DBUtils.getDatabase(this);
		shopId = String.valueOf(DBUtils.getCurrentState(mDatabase).getShopId());
		initView();
		showContent();
	}
	private void showContent() {
		// Expects the current shop to have a local row and uses only the first match; the sort
		// lookup below makes the same assumption about its row.
		List<JhShop> shops=mDatabase.query(JhShop.class, false, "id="+shopId, null, null, null, null);
		JhShop shop=shops.get(0);
		String fullName=shop.getFullname();
		shopNameTv.setText(fullName);
		int sortId=shop.getSortid();
		List<ShopSort> sortList=mDatabase.query(ShopSort.class, false, "id="+sortId, null, null, null, null);
		ShopSort shopSort=sortList.get(0);
		String shopType=shopSort.getName();
		shopTypeTv.setText(shopType);
		String address=shop.getAddress();
		// A blank value leaves the layout's own text in place instead of clearing it; contact and
		// intro are handled the same way.
		if(!TAStringUtils.isBlank(address)){
			shopAddressTv.setText(address);
		}
		String contact=shop.getContact();
		if(!TAStringUtils.isBlank(contact)){
			shopContactTv.setText(contact);
		}
		String intro=shop.getIntroduce();
		if(!TAStringUtils.isBlank(intro)){
			shopIntroTv.setText(intro);
		}
		// The Wifi table may not exist yet, so it is checked before querying, and only the first
		// network stored for this shop is shown.
		if(mDatabase.hasTable(Wifi.class)){
			List<Wifi> wifiList=mDatabase.query(Wifi.class, false,"shopid="+ shopId,  null, null, null, null);
			if(wifiList!=null&&!wifiList.isEmpty()){
				shopWifiTv.setText(wifiList.get(0).getSsid());
			}
	
		}
		
	}
	private void initView() {
		shopNameTv=(TextView)findViewById(R.id.tv_shop_name);
		shopTypeTv=(TextView)findViewById(R.id.tv_shop_type);
		shopAddressTv=(TextView)findViewById(R.id.tv_address);
		shopContactTv=(TextView)findViewById(R.id.tv_contact);
		shopIntroTv=(TextView)findViewById(R.id.tv_shop_intro);
		shopWifiTv=(TextView)findViewById(R.id.tv_shop_wifi);
		shopHeadIv=(ImageView)findViewById(R.id.iv_add_shop_head);
		shopDetailIv=(ImageView)findViewById(R.id.iv_add_shop_detail);
	}
	/**
	 * Click handler for the setting rows. The two text fields reuse one input screen, which is
	 * told what to edit by a title, a hint and a key made from Field.Shop.PRE plus the field name.
	 * The other rows open their own screens with an empty bundle.
	 */
	public void onSetting(View v){
		Bundle bundle=new Bundle();
			switch (v.getId()) {
			case R.id.rl_business_address:
				bundle.putString("title", "地址");
				bundle.putString("hint", "请输入地址");
				bundle.putString("key", Field.Shop.PRE+"address");
				ViewUtils.toActivity(this, InputTextActivity.class, bundle);
				break;
			case R.id.rl_business_contact:
				ViewUtils.toActivity(this, ShopContactActivity.class, bundle);
				break;
			case R.id.rl_business_intro:
				bundle.putString("title", "经营简介");
				bundle.putString("hint", "请输入公司简介");
				bundle.putString("key", Field.Shop.PRE+"introduce");
				ViewUtils.toActivity(this, InputTextActivity.class, bundle);
				break;
			case R.id.rl_business_wifi:
				ViewUtils.toActivity(this, ShopWifiActivity.class, bundle);
				break;
			case R.id.rl_business_map:
				ViewUtils.toActivity(this, MarkShopPositionActivity.class, bundle);
				break;
			default:
				break;
			}
		// Runs after every click, including an unmatched id, so this screen closes whichever row
		// was tapped.
		finish();
	}
	/**
	 * Each image view has its own pair of request codes, so the result can tell which picture to
	 * replace.
	 */
	public void addShopPicture(View v){
		switch (v.getId()) {
		case R.id.iv_add_shop_head:
			TDialogUtils.showDialog(
					this,
					TDialogUtils.setParams("上传门头图片", "拍照", "选择照片",
							SHOP_HEAD_TAKE_PHOTO, SHOP_HEAD_PICK_PHOTO));
			break;
		case R.id.iv_add_shop_detail:
			TDialogUtils.showDialog(
					this,
					TDialogUtils.setParams("上传封面图片", "拍照", "选择照片",
							SHOP_LOGO_TAKE_PHOTO, SHOP_LOGO_PICK_PHOTO));
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser dialog is dismissed on every result, including a cancelled one; only
		// RESULT_OK goes on to upload and preview.
		TDialogUtils.dismissDialog();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SHOP_HEAD_TAKE_PHOTO:{
				String photoPath = PhotoUtils.getPhotoPathBy(this, data);
				// The upload starts before the preview is decoded, and the preview is a separate
				// 500 by 500 sampled decode of the same file.
				uploadImg("doorpic",photoPath);
				Bitmap bitmap=TAResizerBitmapHandler.decodeSampledBitmapFromFile(photoPath, 500, 500);
				shopHeadIv.setImageBitmap(bitmap);
				
				break;
			}
			case SHOP_HEAD_PICK_PHOTO:{
				String photoPath = PhotoUtils.getPhotoPathBy(this, data);
				uploadImg("doorpic",photoPath);
				Bitmap bitmap=TAResizerBitmapHandler.decodeSampledBitmapFromFile(photoPath, 500, 500);
				shopHeadIv.setImageBitmap(bitmap);
				break;
			}
				
			case SHOP_LOGO_TAKE_PHOTO:{
				String photoPath = PhotoUtils.getPhotoPathBy(this, data);
				uploadImg("logo",photoPath);
				Bitmap bitmap=TAResizerBitmapHandler.decodeSampledBitmapFromFile(photoPath, 500, 500);
				shopDetailIv.setImageBitmap(bitmap);
				break;
			}
				
			case SHOP_LOGO_PICK_PHOTO:{
				String photoPath = PhotoUtils.getPhotoPathBy(this, data);
				uploadImg("logo",photoPath);
				Bitmap bitmap=TAResizerBitmapHandler.decodeSampledBitmapFromFile(photoPath, 500, 500);
				shopDetailIv.setImageBitmap(bitmap);
				break;
			}
			
			default:
				break;
			}

		}
	}
	/**
	 * Decodes the file at up to 800 by 600 and saves it under the app path, using the key as its
	 * name. The saved file is posted as a part named by the key, together with shopid, to
	 * shop/updateInfo.
	 */
	private void uploadImg(String key,String imgPath) {
		Bitmap bitmap=TAResizerBitmapHandler.decodeSampledBitmapFromFile(imgPath, 800, 600);
		RequestParams params = new RequestParams();
		// If saving the bitmap fails, the user is told and nothing is posted.
		try {
			String path = Util.saveMyBitmap(bitmap,getAPP_PATH(),key);
			params.put(key, new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			showToast("图片保存失败，请重试");
			return;
		}
		params.put("shopid", shopId);
		AsyncHttpHelper.getInstance(this).setUrl("shop", "updateInfo").setReqParams(params)
				.jsonParser(new ResultResolver() {
					@Override
					public void success(Object data,int status) {
						// Reads the fields named by Field.Shop.toStrings from the reply's data
						// object into a map keyed by field name.
						HashMap<String,String> map=JSONParser.parseMap(Field.Shop.toStrings(), ((JSONObject) data).optJSONObject("data"));
						// Copies both returned fields into the current shop's row (id shopId).
						List<JhShop> shops=mDatabase.query(JhShop.class, false, "id="+shopId, null, null, null, null);
						JhShop shop=shops.get(0);
						shop.setDoorpic(map.get("doorpic"));
						shop.setLogo(map.get("logo"));
						mDatabase.update(shop, "id="+shopId);		
					}

					@Override
					public void failure(int status) {
						
					}
		}).post();
	}
}
