/*
 * Shows one image set, picked from a JSON list passed in the launching intent, with one image per
 * page. initView reads the "json" and "position" extras. parseJson turns each "list" item into a
 * DataEntity with its images in tuList, selects the item at the position index as dEntity, and
 * gives the pager a FragmentAdapter over that item's images. changeIndex keeps the title, the
 * description, the "n/total" counter and curIndex in step with the page shown, and showShare uses
 * curIndex to choose the image to share. A single tap slides the top and bottom bars in or out,
 * and the favourite icon adds dEntity to or removes it from the collection table.
 */
package com.ellavel.smsb.activity;

import android.content.ClipboardManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.zoom.GestureImageView;
import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.fragment.PicDetailFragment;
import com.ellavel.smsb.utils.MyPlatformActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集详情页
 * 
 */
public class PicActivity extends BaseActivity implements View.OnClickListener, GestureImageView.OnPageChangeCallback{

	/**
	 * Raw JSON text of all sets, saved and restored under the "json" key.
	 */
	private String json;
	private ImageDetailViewPager pager;
	/**
	 * Every parsed set, in "list" order; curPosition is an index into this list.
	 */
	private List<DataEntity> contentData;
	private TextView titleText,numText,desText;//图片标题，页码，图片描述
	private ImageView  favImg, shareImg;
	private RelativeLayout titleLayout;
	private LinearLayout bottomLayout;
	private ScrollView contentScroll;
	/**
	 * Id of the selected set, used as the c_id key when its favourite state is checked or changed.
	 */
	private String pid;
	private ViewTreeObserver vto;
	private String url;//分享链接
	private int curIndex;//分享图片的索引值
	private String curPosition;//当前图集索引
	
	/**
	 * The set whose images are paged. It is chosen in parseJson and read by the adapter,
	 * changeIndex, sharing and the favourite button.
	 */
	public DataEntity dEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when no JSON is held yet and there is saved state, reading the same keys
		// that onSaveInstanceState writes.
		if(json==null&&savedInstanceState!=null){
			json=savedInstanceState.getString("json");
			curPosition = savedInstanceState.getString("position");
		}
		setContentView(R.layout.activity_pic);
		ShareSDK.initSDK(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both values are strings; curPosition keeps its text form and is parsed to an index only
		// in parseJson.
		outState.putString("json", json);
		outState.putString("position", curPosition);
		super.onSaveInstanceState(outState);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		// The extras are read on each call, so they replace any values restored in onCreate.
		json = getIntent().getStringExtra("json");
		curPosition = getIntent().getStringExtra("position");
		
		pager = (ImageDetailViewPager) findViewById(R.id.pic_pager);
		titleText = (TextView) findViewById(R.id.pic_title);
		numText = (TextView) findViewById(R.id.pic_num);
		desText = (TextView) findViewById(R.id.pic_des);
		favImg = (ImageView) findViewById(R.id.pic_fav);
		shareImg = (ImageView) findViewById(R.id.pic_share);
		titleLayout = (RelativeLayout) findViewById(R.id.pic_titlelayout);
		bottomLayout = (LinearLayout) findViewById(R.id.pic_bottomlayout);
		contentScroll = (ScrollView) findViewById(R.id.pic_scroll);
		contentData = new ArrayList<DataEntity>();
		vto = desText.getViewTreeObserver();
		initListener();
		initHandler();
		initLoadingLayout(true);
		// parseJson needs pager, the text views and contentData set up above, because it fills
		// contentData, sets the adapter and calls changeIndex.
		parseJson(json);
		if (PerfHelper.getBooleanData("picmode")){
		}
		// Of these callbacks only the single tap acts: it toggles the title and bottom bars.
		pager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
			
			@Override
			public void onSingleTapConfirmed() {			
			hidetitle();
			}
			
			@Override
			public void onRightOption(boolean onRightOption) {			
				
			}
			
			@Override
			public void onLongPress() {
				
			}
			
			@Override
			public void onLeftOption(boolean onLeftOption) {
				
			}
			
			@Override
			public void onDoubleTap() {
				
			}
		});

		// With no selected set id, the favourite icon keeps its image from the layout.
		if(!TextUtils.isEmpty(pid)){
			if(MyDataBaseHelper.getInstance().isCollected(pid)){
				favImg.setImageResource(R.drawable.faved_icon_l);
			}else{
				favImg.setImageResource(R.drawable.fav_w);
			}
		}
	}
	private void initListener(){
		favImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
			// Share opens the share panel. Favourite flips the collection state of the selected
			// set and reports the result in a centred custom toast.
			if(v==shareImg){
			showShare();
		}else if(v==favImg){
			Toast t = new Toast(this);
			View toast=LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
			TextView tv = (TextView) toast.findViewById(R.id.toast_tv);
			t.setGravity(Gravity.CENTER, 0, 0);
			// The database decides the current state, so the icon and the message follow what is
			// stored rather than the icon currently shown.
			if(MyDataBaseHelper.getInstance().isCollected(pid)){
				// The id is quoted with sqlEscapeString before going into the where clause; for
				// example, pid 42 gives c_id = '42'.
				MyDataBaseHelper.getInstance().deleteByWhere("table_collect", "c_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(pid)));
				favImg.setImageResource(R.drawable.fav_w);
				tv.setText("已取消收藏");
			}else{
				// Stores the whole selected set entity, whose extra_1 holds the full JSON text.
				MyDataBaseHelper.getInstance().setFaved(dEntity);
				favImg.setImageResource(R.drawable.faved_icon_l);
				tv.setText("已收藏");
			}
			t.setView(toast);
			t.setDuration(Toast.LENGTH_SHORT);
			t.show();
		}
	}
	
	 /**
	  * Builds a share panel with an extra copy-link button. The shared text combines the app name
	  * with the current image's title and description, and the picture is the current image.
	  */
	 private void showShare() {
			 OnekeyShare oks = new OnekeyShare();
			 Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_copy);
			 String label = "复制链接";
			 // The copy button reads the url field, set below to the image now showing.
			 View.OnClickListener listener = new View.OnClickListener() {
			 	public void onClick(View v) {
			 	// 复制链接到剪贴板
			 	ClipboardManager clpman = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			 	clpman.setText(url);
			 	Toast.makeText(PicActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
			 }};
			 oks.setCustomerLogo(logo, logo, label, listener);
			oks.setTitle(dEntity.title);
			// Picks the image at curIndex, the page last reported to changeIndex; on page 3 this
			// is tuList.get(2).icon.
			url = dEntity.tuList.size() > 0 ? dEntity.tuList.get(curIndex).icon : null;
			String titleStr = titleText.getText().toString();
			String desStr = desText.getText().toString();
			// With app name A, title T and description D this gives "#A#   T   D".
			String shareStr = "#"+getString(R.string.app_name) +"#" + "   "+ titleStr + "   "+ desStr;
			oks.setText(shareStr);
			if(url !=null && url.length()>0){
				// Addresses starting with http are used as they are; any other value is treated as
				// a path on the media upload host and prefixed with that host.
				if(url.startsWith("http")){
					oks.setImageUrl(url); 
				}else{
					oks.setImageUrl("http://media.example/upload"+url); 
				}
			}
		 	 // 总体分享事件回调
		 	 oks.setCallback(new MyPlatformActionListener(handler));
		 	 oks.show(this);
	 }
	/**
	 * Each "list" item becomes a DataEntity, and the images in its "filelist" go into tuList. A set
	 * with no or an empty "filelist" keeps an empty tuList and shows no pages.
	 */
	private void parseJson(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.has("list")){
				JSONArray cataListArray = jsonObj.getJSONArray("list");
				if(cataListArray!=null && cataListArray.length()>0){
					JSONObject entityObj;
					// Old entries are cleared only when the new list has items.
					contentData.clear();
					for(int i = 0 ; i < cataListArray.length() ; i++){
						entityObj = cataListArray.getJSONObject(i);
						DataEntity myEntity = new DataEntity();
						myEntity.id = entityObj.optString("id");
						myEntity.title = entityObj.optString("title");
						myEntity.des = entityObj.optString("des");
						myEntity.adddate = entityObj.optString("adddate");
						myEntity.timestamp = entityObj.optString("timestamp");
						// Each set keeps the full JSON text in extra_1 and the type marker "pic"
						// in extra_7.
						myEntity.extra_1 = json;
						myEntity.extra_7 = "pic";
						JSONArray fileListArray = entityObj.optJSONArray("filelist");
						if(fileListArray!=null && fileListArray.length()>0){
							JSONObject fileObj;
							// Image entries copy the set id, map "file" to icon, and keep size,
							// width and height as strings in extra_1 to extra_3.
							myEntity.tuList = new ArrayList<DataEntity>();
							for(int j = 0 ; j < fileListArray.length() ; j++){
								fileObj = fileListArray.getJSONObject(j);
								DataEntity fileEntity = new DataEntity();
								fileEntity.id = myEntity.id;
								fileEntity.title = fileObj.optString("title");
								fileEntity.des = fileObj.optString("des");
								fileEntity.icon = fileObj.optString("file");
								fileEntity.adddate = fileObj.optString("adddate");
								fileEntity.extra_1 = fileObj.optString("size");
								fileEntity.extra_2 = fileObj.optString("width");
								fileEntity.extra_3 = fileObj.optString("height");
								fileEntity.extra_7 = "pic";
								myEntity.tuList.add(fileEntity);								
							}
						}
						contentData.add(myEntity);
					}
				}
				
				// The position extra is a decimal index into contentData: "0" selects the first
				// set and "2" the third. The same string is also stored on the entity in extra_2.
				dEntity = contentData.get(Integer.parseInt(curPosition));
				dEntity.extra_2 = curPosition;
				pid = dEntity.id;

				// The adapter is set only after dEntity is chosen, because getCount and getItem
				// read dEntity.tuList.
				pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
				if (dEntity.tuList.size() > 0) {
					// Shows the labels for the first page straight away.
					changeIndex(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void changeIndex(int index) {
		curIndex = index;
		DataEntity entity = dEntity.tuList.get(index);
		titleText.setText(entity.title);
		desText.setText(entity.des);
		numText.setText(index + 1 +"/"+ dEntity.tuList.size());
	}
	
	/**
	 * Builds one PicDetailFragment per image of dEntity; FragmentStatePagerAdapter drops pages as
	 * they leave and re-creates them when they return.
	 */
	class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			DataEntity entity = dEntity.tuList.get(position);
			// Each fragment gets the image path and the pager itself.
			return PicDetailFragment.newInstance(entity.icon,pager);
		}

		@Override
		public int getCount() {
			// A set whose "filelist" was empty has an empty tuList and shows no pages.
			return dEntity.tuList == null ? 0 : dEntity.tuList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PicDetailFragment fragment = (PicDetailFragment) object;
			// Cancels the fragment's own work before the base class removes it; any exception from
			// the removal is printed instead of thrown.
			fragment.cancelWork();
			try{
				super.destroyItem(container, position, object);
			}catch(Exception e){
				e.printStackTrace();
			}			
		}

		/**
		 * Builds a tag of the form "android:switcher:<viewId>:<index>"; view id 7 and index 2 give
		 * "android:switcher:7:2".
		 */
		public String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
		}
	}
	/**
	 * Toggles both bars together, deciding only by the title bar's visibility.
	 */
	public void hidetitle(){
		// Offsets are fractions of each view's own height, over 500 ms. a1 slides the title down
		// from one height above, a2 slides it up out of view, a3 slides the bottom bar up from one
		// height below, and a4 slides it down out of view.
		Animation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		a1.setDuration(500);
		Animation a2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);
		a2.setDuration(500);
		
		Animation a3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		a3.setDuration(500);
		Animation a4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
		a4.setDuration(500);
		// INVISIBLE rather than GONE keeps the space of the bars in the layout.
		if(titleLayout.getVisibility()==View.INVISIBLE){
			titleLayout.setAnimation(a1);
			titleLayout.setVisibility(View.VISIBLE);
			bottomLayout.setAnimation(a3);
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			titleLayout.setAnimation(a2);
			titleLayout.setVisibility(View.INVISIBLE);
			bottomLayout.setAnimation(a4);
			bottomLayout.setVisibility(View.INVISIBLE);
		}
		
	}

}
