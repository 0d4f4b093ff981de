/*
 * Shows a paged list of posts fetched by POST, each with a date line, text and up to nine
 * thumbnails in a three-by-three grid, and lets the user open a post's pictures or share it.
 * onCreateView builds the list once and starts the first load. getData sends page and offset, and
 * the reply reaches hupdate through the handler. hupdate parses the JSON into contentData, sorts
 * it and turns load-more on or off. getItemView binds rows from contentData using the image sizes
 * set in onCreateView, and it tags the tappable views. onClick reads those tags to open the
 * picture screen or the share dialog.
 */
package com.ellavel.smsb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.WeiBoPicActivity;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyPlatformActionListener;
import com.ellavel.smsb.utils.MyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoFragment extends BaseListFragment implements View.OnClickListener{
	/**
	 * Backing list for the adapter, shared by the handlers, getItemView and onClick; row positions
	 * index straight into it.
	 */
	private List<DataEntity> contentData;
	private String tag = "";
	/**
	 * Parses the server's "yyyy.MM.dd" dates; format2 re-renders them as month and day only,
	 * without the year or a leading zero on the month.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat format2 = new SimpleDateFormat("M-dd");
	
	/**
	 * Factory method: the tag is passed through the arguments bundle so that onCreateView can read
	 * it back.
	 */
	public static WeiBoFragment getInstance(String tag){
		WeiBoFragment fragment = new WeiBoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	
	private FrameLayout fr;
	private LinearLayout linearLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated frame is cached in fr, so a recreated view reuses the same list, data and
		// scroll state instead of loading again.
		if (null == fr) {
			Bundle bun = getArguments();
			if (bun != null) {
				// 根据版本区分调用方法
				if(android.os.Build.VERSION.SDK_INT < 12){
					// The two-argument getString is not used below API 12, so there tag
					// keeps whatever the bundle holds, possibly null, instead of falling back to
					// "".
					tag = bun.getString("tag");
				}else{
					tag = bun.getString("tag", "");
				}
			}
			linearLayout = new LinearLayout(getActivity());
			fr = (FrameLayout) inflater.inflate(R.layout.xlistview_forviewpager,
					null);
			fr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			baseXList = (XListView) fr.findViewById(R.id.schedule_main_listView);
			contentData = new ArrayList<DataEntity>();
			setXListViewParam(contentData,tag);
			// The load-more footer is added before any data arrives; hupdate and hinitNodata later
			// add or remove it.
			baseXList.addFooterView(baseXList.mFooterView);
			float dip_15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			float dip_10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			
			// Thumbnail side is the screen width minus 15dp padding on each side and two 10dp
			// gaps, divided by four. Example: 1080px wide at density 3 gives (1080 - 90 - 60) / 4
			// = 232px.
			int imgWidth = (int)((PerfHelper.getIntData("p_width") - 2 * dip_15 - 2 * dip_10) / 4);
			
			morePicParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
			morePicParams.leftMargin = (int)dip_10;
			
			onePicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			onePicParams.leftMargin = (int)dip_10;
			
			// The handler must exist before initData, because initData posts DATA_START to it at
			// once.
			initHandler();
			initLoadingLayout(fr,true);
			action = "getweibo";
			initData(action);
			linearLayout.addView(fr);
		} else {
			// fr is removed from its old parent first, because a view can have only one parent and
			// addView would throw otherwise.
			linearLayout.removeAllViews();
			linearLayout = new LinearLayout(getActivity());
			linearLayout.addView(fr);
		}
		return linearLayout;
	}
	
	@Override
	protected void initData(String action) {
		// DATA_START reaches hstart, which does nothing here.
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	@Override
	protected void getData(String action) {
		super.getData(action);
		// Paging values are appended to the parameters prepared by the base class, then the
		// request runs and its result message goes to the handler.
		netParams.add(new BasicNameValuePair("page", "" + page));
		netParams.add(new BasicNameValuePair("offset", "" + offset));
		String url = "http://api.example/api_v2.php";
		Message msg = getDataByPost(url, action, netParams,false);
		handler.sendMessage(msg);
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		initData(action);
	}
	
	@Override
    public void onLoadMore() {
		// Next page is derived from how many items are already held. Example: with offset 20 and
		// 40 items, page becomes 3.
		page = contentData.size() / offset + 1;
		initData(action);
	}
	
	@Override
	public void hstart(Message msg) {

	}
	
	@Override
	public void hnetWorkFail(Message msg) {
		// The full-screen error layout with a retry click is used only when the first page failed
		// and nothing is shown yet. Otherwise the current items stay, and a toast appears only if
		// this fragment is visible to the user.
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if(getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置",getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void hnodata(Message msg) {
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNodata();
			loadingClick(action);
		} else {
			if(getUserVisibleHint())
				Util.Toasts("暂无数据",getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void herror(Message msg) {
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if(getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置",getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void hupdate(Message msg) {
		// Parses the reply's "list" array into contentData; a JSON error is only printed, and the
		// footer and adapter updates below still run.
		String json = (String) msg.obj;
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("list")) {
				JSONArray cataListArray = jsonObj.getJSONArray("list");
				if (null != cataListArray && cataListArray.length() > 0) {
					// The old items are cleared only when page 1 returns a non-empty list, so a
					// refresh that brings nothing keeps what was shown.
					if (page == 1) {
						contentData.clear();
					}
					for (int i = 0; i < cataListArray.length(); i++) {
						JSONObject entityObj = cataListArray.getJSONObject(i);
						DataEntity myEntity = new DataEntity();
						myEntity.id = entityObj.optString("id");
						myEntity.des = entityObj.optString("content");
						myEntity.quote = entityObj.optString("quote");
						myEntity.sa = entityObj.optString("keyword");
						String adddate = entityObj.optString("adddate");
						if (!TextUtils.isEmpty(adddate)) {
							try {
								// If parsing fails, the raw server string is kept as the date.
								adddate = format2.format(format1.parse(adddate));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						myEntity.adddate = adddate;
						myEntity.timestamp = entityObj.optString("timestamp");
						// A post without "piclist" has no pictures; the posts after it still load.
						JSONArray picListArray = entityObj.optJSONArray("piclist");
						if(null != picListArray && picListArray.length() > 0){
							myEntity.tuList = new ArrayList<DataEntity>();
							for(int j = 0; j < picListArray.length(); j++){
								JSONObject picObj = picListArray.getJSONObject(j);
								DataEntity picEntity = new DataEntity();
								
								// Each picture keeps the full file URL in icon and the thumbnail
								// URL in sa; rows show sa, and sharing uses icon.
								picEntity.icon = picObj.optString("file");
								picEntity.sa = picObj.optString("thumb");
								picEntity.title = picObj.optString("title");
								picEntity.des = picObj.optString("des");
								picEntity.extra_1 = picObj.optString("size");
								picEntity.extra_2 = picObj.optString("width");
								picEntity.extra_3 = picObj.optString("height");
								
								myEntity.tuList.add(picEntity);
							}
						}
						contentData.add(myEntity);
						// The list is re-sorted after every add, newest first by timestamp: the
						// formatted "M-dd" dates have no year and do not sort as text.
						Collections.sort(contentData, new Comparator<DataEntity>() {

							@Override
							public int compare(DataEntity lhs, DataEntity rhs) {
								return rhs.timestamp.compareTo(lhs.timestamp);
							}
						});
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Load-more stays on only while the item count is a multiple of 20, meaning the last page
		// may have been full. With 0 items this branch adds the footer, but the DATA_NODATA_INIT
		// message sent below reaches hinitNodata, which removes it again.
		if (contentData.size() % 20 == 0) {
			if (baseXList.getFooterViewsCount() < 1) {
				baseXList.addFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(true);
			}
		} else {
			if (baseXList.getFooterViewsCount() > 0) {
				baseXList.removeFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(false);
			}
		}
		baseXList.completeRefresh();
		myAdapter.notifyDataSetChanged();
		if (contentData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		} else {
			hintLoadingLayout();
		}
	}
	
	@Override
	public void hinitNodata(Message msg) {
		// Unlike hnodata, this always shows the empty layout and drops the load-more footer.
		showLoadingLayoutNodata();
		loadingClick(action);
		baseXList.removeFooterView(baseXList.mFooterView);
	}

	@Override
	protected Message getDataByPost(String url, String action, List<BasicNameValuePair> param, boolean isFirst) {
		// The blocking POST runs here; sendMessage turns the JSON string into the message that
		// getData posts to the handler.
		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(json,isFirst);
	}
	
	/**
	 * Caches a row's views. imgList holds the nine images row by row, so index i is in row i / 3
	 * and column i % 3, matching layoutList.
	 */
	private static class ViewHolder{
		private TextView fromT;
		private TextView contentT;
		private List<LinearLayout> layoutList;
		private List<ImageView> imgList;
		private TextView shareLayout;
		private LinearLayout imgLayout1;
		private ImageView img11;
		private ImageView img12;
		private ImageView img13;

		private LinearLayout imgLayout2;
		private ImageView img21;
		private ImageView img22;
		private ImageView img23;

		private LinearLayout imgLayout3;
		private ImageView img31;
		private ImageView img32;
		private ImageView img33;
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_weibo, null);
			
			holder.layoutList = new ArrayList<LinearLayout>();
			holder.imgList = new ArrayList<ImageView>();
			
			holder.fromT = (TextView)convertView.findViewById(R.id.item_weibo_from);
			holder.contentT = (TextView)convertView.findViewById(R.id.item_weibo_content);
			holder.shareLayout = (TextView)convertView.findViewById(R.id.item_weibo_share_layout);
			
			holder.layoutList.add(holder.imgLayout1 = (LinearLayout)convertView.findViewById(R.id.item_weibo_img_layout_1));
			holder.layoutList.add(holder.imgLayout2 = (LinearLayout)convertView.findViewById(R.id.item_weibo_img_layout_2));
			holder.layoutList.add(holder.imgLayout3 = (LinearLayout)convertView.findViewById(R.id.item_weibo_img_layout_3));
			
			holder.imgList.add(holder.img11 = (ImageView)convertView.findViewById(R.id.item_weibo_img_11));
			holder.imgList.add(holder.img12 = (ImageView)convertView.findViewById(R.id.item_weibo_img_12));
			holder.imgList.add(holder.img13 = (ImageView)convertView.findViewById(R.id.item_weibo_img_13));
			holder.imgList.add(holder.img21 = (ImageView)convertView.findViewById(R.id.item_weibo_img_21));
			holder.imgList.add(holder.img22 = (ImageView)convertView.findViewById(R.id.item_weibo_img_22));
			holder.imgList.add(holder.img23 = (ImageView)convertView.findViewById(R.id.item_weibo_img_23));
			holder.imgList.add(holder.img31 = (ImageView)convertView.findViewById(R.id.item_weibo_img_31));
			holder.imgList.add(holder.img32 = (ImageView)convertView.findViewById(R.id.item_weibo_img_32));
			holder.imgList.add(holder.img33 = (ImageView)convertView.findViewById(R.id.item_weibo_img_33));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		DataEntity entity = contentData.get(position);
		holder.fromT.setText(entity.adddate + "  来自  微博weibo.com");
		
		if(TextUtils.isEmpty(entity.des)){
			holder.contentT.setVisibility(View.GONE);
		}else{
			holder.contentT.setVisibility(View.VISIBLE);
			holder.contentT.setText(entity.des);
		}
		
		// A post without a picture list is handled as having zero pictures.
		int picSize = entity.tuList == null ? 0 : entity.tuList.size();
		int imgSize = holder.imgList.size();
		if(picSize == 0){
			for(int i = 0; i < 3; i++){
				holder.layoutList.get(i).setVisibility(View.GONE);
			}
		}else if(picSize == 1){
			holder.imgLayout1.setVisibility(View.VISIBLE);
			holder.imgLayout2.setVisibility(View.GONE);
			holder.imgLayout3.setVisibility(View.GONE);
			for (int i = 0; i < imgSize; i++) {
				ImageView img = holder.imgList.get(i);
				if(i == 0){
					DataEntity picEntity = entity.tuList.get(0);
					img.setVisibility(View.VISIBLE);
					img.setLayoutParams(onePicParams);
					
					ThisApplication.getImageLoader().displayImage(picEntity.sa, holder.imgList.get(i), ThisApplication.optionOnDisk);
				}else{
					img.setVisibility(View.GONE);
					// Clearing the bitmap stops a recycled row from showing an image from an
					// earlier post.
					img.setImageBitmap(null);
				}
			}
		}else if(picSize == 4){
			// 四张图按 2x2 排列，跳过第一行第三个位置
			for (int i = 0; i < imgSize; i++) {
				ImageView img = holder.imgList.get(i);
				if(i < 5 && i != 2){
					// Pictures 0 to 3 go into view cells 0, 1, 3 and 4, so view index i maps to
					// picture i below 2 and to i - 1 from 3 on.
					DataEntity picEntity = entity.tuList.get(i < 2 ? i : i - 1);
					img.setVisibility(View.VISIBLE);
					img.setLayoutParams(morePicParams);
					
					ThisApplication.getImageLoader().displayImage(picEntity.sa, holder.imgList.get(i), ThisApplication.optionOnDisk);
				}else{
					img.setVisibility(View.GONE);
					img.setImageBitmap(null);
				}
			}
			holder.imgLayout1.setVisibility(View.VISIBLE);
			holder.imgLayout2.setVisibility(View.VISIBLE);
			holder.imgLayout3.setVisibility(View.GONE);
		}else{
			// For other counts, pictures fill the cells in order. A row is shown when its first
			// cell has a picture. Example: 5 pictures show rows 0 and 1, and row 2 is hidden
			// because cell 6 is empty.
			for (int i = 0; i < imgSize; i++) {
				ImageView img = holder.imgList.get(i);
				if (i < picSize) {
					DataEntity picEntity = entity.tuList.get(i);
					img.setVisibility(View.VISIBLE);
					img.setLayoutParams(morePicParams);
					
					ThisApplication.getImageLoader().displayImage(picEntity.sa, holder.imgList.get(i), ThisApplication.optionOnDisk);

					if(i % 3 == 0){
						holder.layoutList.get(i / 3).setVisibility(View.VISIBLE);
					}
				} else {
					img.setVisibility(View.GONE);
					img.setImageBitmap(null);
					
					if(i % 3 == 0){
						holder.layoutList.get(i / 3).setVisibility(View.GONE);
					}
				}
			}
		}
		
		for (int k = 0; k < picSize; k++) {
			// This is the inverse of the four-picture mapping above: picture k at 2 or more sits
			// in view cell k + 1.
			int viewIndex = (picSize == 4 && k >= 2) ? k + 1 : k;
			holder.imgList.get(viewIndex).setOnClickListener(this);
			// The tag holds the row position and the picture index, which onClick splits on the
			// comma.
			holder.imgList.get(viewIndex).setTag(position + "," +k);
		}
		
		// The share view carries only the row position, as an Integer; onClick tells it apart from
		// the images because it is not an ImageView.
		holder.shareLayout.setTag(Integer.valueOf(position));
		holder.shareLayout.setOnClickListener(this);
		
		return convertView;
	}
	
	private LinearLayout.LayoutParams morePicParams;
	private LinearLayout.LayoutParams onePicParams;
	
	@Override
	public void onClick(View v) {

		if(v instanceof ImageView){
			String[] split = ((String)v.getTag()).split(",");
			int position = Integer.parseInt(split[0]);
			// The picture index is passed on as a string extra, together with the post's whole
			// picture list as parcelables.
			String imgPosition = split[1];
			
			Intent intent = new Intent(getActivity(), WeiBoPicActivity.class);
			ArrayList<DataEntity> picList = contentData.get(position).tuList;
			
			intent.putExtra("position", "" + imgPosition);
			intent.putParcelableArrayListExtra("data", picList);
			
			startActivity(intent);
		}else{
			int position = (Integer)v.getTag();
			DataEntity entity = contentData.get(position);
			showShare(entity);
		}
	}
	
	private void showShare(DataEntity dEntity) {
		// The share link is this 32-character prefix plus the post id, and it is used for both the
		// copy action and the share text.
		String url = "http://api.example/share.php?id=" + dEntity.id;
        OnekeyShare oks = new OnekeyShare();
        
        // 自定义添加复制链接
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_copy);
        String label = "复制链接";
        View.OnClickListener listener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	// On API 10 and lower, the older android.text.ClipboardManager is used, and on
	        	// newer levels android.content.ClipboardManager; both receive the same URL and
	        	// show the same toast.
	        	if(android.os.Build.VERSION.SDK_INT <= 10){
	        		ClipboardManager clpman = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	        		clpman.setText(url);
	        		Toast.makeText(getActivity(), "复制链接成功" , Toast.LENGTH_SHORT).show();
	        	}else{
	        		android.content.ClipboardManager clpman = (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	        		clpman.setText(url);
	        		Toast.makeText(getActivity(), "复制链接成功" , Toast.LENGTH_SHORT).show();
	        	}
	        }
       };
       oks.setCustomerLogo(logo, logo, label, listener);
       
        String des = dEntity.des;
        if(!TextUtils.isEmpty(des)){
        	int urlLength = url.length();
        	// The post text is cut so that text plus URL stay within 135 characters, plus the
        	// two-space separator. Example: a 3-digit id makes the URL 35 characters long, so at
        	// most 100 characters of text are kept.
        	int subStrLength = des.length() > (135 - urlLength) ? (135 - urlLength) : des.length();
        	String shareStr = des.substring(0, subStrLength) + "  " + url; 
        	
    		// The title is the first 10 characters of the text, or the whole text if it is
    		// shorter.
    		oks.setTitle(des.substring(0, des.length() <= 10 ? des.length() : 10));
        	oks.setText(shareStr);
        }else{
        	oks.setText(url);
        }
        
        if(null != dEntity.tuList && dEntity.tuList.size() > 0){
        	// Only the first picture's full-size URL is attached to the share.
        	oks.setImageUrl(dEntity.tuList.get(0).icon);
        }
        
        // Share results are reported through the fragment's handler.
        oks.setCallback(new MyPlatformActionListener(handler));

        // 启动分享GUI
        oks.show(getActivity());
	}
}
