/*
 * Builds a home screen with a header pager of top stories and a grid of columns, and keeps a local
 * column table in step with the server. onCreateView inflates the layout once into fr and starts a
 * POST with action "home". The handler then passes the reply to hupdate. hupdate parses "catalist"
 * and writes the columns to MyDataBaseHelper. It then rebuilds the grid from the database through
 * getByDb and fills the header from "top". getGGCont runs after every hupdate. It fetches ads on a
 * new thread and posts back to the handler, which puts them in front of the top stories in
 * headerData.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.activity.ColumnActivity;
import com.ellavel.smsb.activity.NewsListActivity;
import com.ellavel.smsb.activity.WebActivity;
import com.ellavel.smsb.adapter.Grid_Re_Adapter;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.constants.Main_Column_State;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.entity.Main_IconEntity;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.smsb.view.HeaderPagerFramelayout;
import com.ellavel.smsb.view.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ReFragment extends BaseListFragment {
	/**
	 * The root view is inflated once and kept across onCreateView calls. When it is non-null, the
	 * view tree has already been built and is only given a new wrapper.
	 */
	private FrameLayout fr;
	/**
	 * The wrapper returned to the fragment manager. It is replaced on each later onCreateView so
	 * that fr gets a fresh parent.
	 */
	private LinearLayout linearLayout;
	private HeaderPagerFramelayout header;
	private MyGridView gridView;
	private Grid_Re_Adapter gridAd;
	/**
	 * The grid's backing list, which Grid_Re_Adapter shares by reference. After getByDb it ends
	 * with one extra entity built from "default".
	 */
	private List<Main_IconEntity> columnData;
	/**
	 * headerData feeds the pager, with any ads first and then the top stories. ggData holds the
	 * ads currently inside headerData so the next ad batch can take them out.
	 */
	private List<DataEntity> headerData,ggData;
	private String tag = "";

	/**
	 * Same as the two-argument form with an empty tag.
	 */
	public static ReFragment getInstance(String sa) {
		return getInstance("", sa);
	}

	public static ReFragment getInstance(String tag, String sa) {
		ReFragment fragment = new ReFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);		
		bundle.putString("sa", sa);	
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call reads the arguments and builds views. Later calls skip straight to
		// re-parenting fr.
		if(fr == null){
			Bundle bun = getArguments();
			if (bun != null) {
				// Below SDK 12 the one-argument getString is used, so tag and sa can be
				// null there. Newer versions fall back to an empty string.
				if (Build.VERSION.SDK_INT < 12) {
					tag = bun.getString("tag");
					sa = bun.getString("sa");
				} else {
					tag = bun.getString("tag", "");
					sa = bun.getString("sa", "");
				}
			}
			linearLayout = new LinearLayout(getActivity());
			fr = (FrameLayout) inflater.inflate(R.layout.fragment_re, null);
			fr.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			fr.scrollTo(0, 0);
			header = (HeaderPagerFramelayout) fr.findViewById(R.id.re_header);
			gridView = (MyGridView) fr.findViewById(R.id.re_gridview);
			gridView.setFocusable(false);
			gridView.setFocusableInTouchMode(false);
			headerData = new ArrayList<DataEntity>();
			ggData=new ArrayList<DataEntity>();
			initHandler();
			initLoadingLayout(fr, true);
			columnData = new ArrayList<Main_IconEntity>();
			gridAd = new Grid_Re_Adapter(columnData, getActivity(), 3);
			gridView.setAdapter(gridAd);
			gridView.setOnItemClickListener(this);
			// "home" is the action used by initData, getData and the retry in loadingClick.
			action = "home";
			initData(action);
			linearLayout.addView(fr);
		}else {
			// fr must be detached from its old wrapper before addView. Android refuses to add a
			// view that still has a parent.
			linearLayout.removeAllViews();
			linearLayout = new LinearLayout(getActivity());
			linearLayout.addView(fr);
		}

		return linearLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Reloads when the page becomes visible and the grid is still empty. columnData is null
		// before the first onCreateView, so the null check keeps an early call from doing
		// anything.
		if (isVisibleToUser) {
			if (columnData != null && columnData.size() == 0)
				initData(action);
		}
	}

	@Override
	protected void initData(String action) {
		// DATA_START is queued before the base load starts, so the loading layout appears first.
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (header != null) {
			header.notifyDataSetChanged();
		}
	}

	@Override
	protected void getData(String action) {
		super.getData(action);
		// Posts netParams, as left by super.getData, with the current action. The resulting
		// Message is sent to the handler, which dispatches it to the h* callbacks.
		Message result = getDataByPost("http://cms.newsapp.example/api_v2.php", action, netParams,
				false);
		handler.sendMessage(result);// 将Msg加入到线程队列。
	}

	/**
	 * 从数据库中查询出栏目信息 并展示在gridview中
	 */
	private void getByDb() {
		// The grid is always rebuilt from the database and not from the parsed reply.
		// selectMainAll("1") decides which columns appear. The appended "default" entity becomes
		// the last cell, and onItemClick opens ColumnActivity for an item whose title is
		// "default".
		columnData.clear();
		columnData.addAll(MyDataBaseHelper.getInstance().selectMainAll("1"));
		columnData.add(new Main_IconEntity("default"));
		gridAd.notifyDataSetChanged();
		hintLoadingLayout();

	}

	@Override
	public void hstart(Message msg) {
		showLoadingLayout();
	}

	@Override
	public void hnetWorkFail(Message msg) {
		// On the first page with no header items yet, the full-screen network error with retry is
		// shown. Otherwise the current content stays, and a toast appears only if the page is
		// visible.
		if (page == 1 && headerData.size() == 0) {
			loadingClick(action);
			showLoadingLayoutNetWorkError();
		} else {
			if (getUserVisibleHint()) {
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			}
			hintLoadingLayout();
		}
	}

	@Override
	public void hnodata(Message msg) {
		hintLoadingLayout();
	}

	@Override
	public void herror(Message msg) {
		if (getUserVisibleHint()) {
			Util.Toasts("网络异常，请检查网络配置", getActivity());
		}
		hintLoadingLayout();
	}

	@Override
	public void hupdate(Message msg) {
		// The reply is a JSON string in msg.obj. All parsing happens inside "list". Nothing is
		// rebuilt when "list" is absent, but the header and the ad fetch still run below.
		String json = (String) msg.obj;
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject listObj = jsonObj.optJSONObject("list");
			if (listObj != null) {
				JSONArray cataListArray = listObj.optJSONArray("catalist");
				if (cataListArray != null && cataListArray.length() > 0) {
					// The old columns are cleared only when the reply carries at least one column.
					// An empty or absent "catalist" leaves the grid list untouched.
					columnData.clear();
					int i = 0;
					// 活动json对象存入list（栏目）
					for (i = 0; i < cataListArray.length(); i++) {
						JSONObject entityObj = cataListArray.getJSONObject(i);
						Main_IconEntity myEntity = new Main_IconEntity();
						myEntity.sa = entityObj.optString("sa");
						myEntity.title = entityObj.optString("title");
						myEntity.icon_path = entityObj.optString("icon");
						// The cached icon file for this path is removed so the image loader
						// fetches it again.
						ThisApplication.getImageLoader().getDiskCache()
								.remove(myEntity.icon_path);
						myEntity.isfixed = entityObj.optString("isfixed");
						myEntity.extra1=new Date().getTime()+"";
						columnData.add(myEntity);
					}
					// 判断信息有没有被存入表
					if (MyDataBaseHelper.getInstance()
							.selectMainAllSize() == 0) {
						// 存入信息
						int size = columnData.size();
						for (i = 0; i < size; i++) {
							Main_IconEntity myEntity = columnData.get(i);
							myEntity.id=i+"";
							Main_Column_State state = "1"
									.equals(myEntity.isfixed) ? Main_Column_State.SHOW
									: Main_Column_State.HIDE;
							MyDataBaseHelper.getInstance().changeMainIcon(
									myEntity, state);
						}
						PerfHelper.setInfo("launched", true);// 标记已安装过
					} else {
						List<Main_IconEntity> dbList = MyDataBaseHelper
								.getInstance().selectMainAll(null);
						for (i = 0; i < columnData.size(); i++) {
							Main_IconEntity myEntity = columnData.get(i);
							// 表中没有的栏目分配新的id
							if(!MyDataBaseHelper.getInstance().isMainAdd(myEntity)){
								// A column the table lacks gets id dbList.size()+i+1. For example,
								// with 10 stored rows, a new column at index 2 gets "13".
								myEntity.id = dbList.size() + i + 1+"";
							}
							// Shown when defaultShow or isfixed is "1", otherwise hidden. Known
							// columns are rewritten with this state too.
							Main_Column_State state = ("1".equals(myEntity.defaultShow) || "1"
									.equals(myEntity.isfixed)) ? Main_Column_State.SHOW
									: Main_Column_State.HIDE;
							MyDataBaseHelper.getInstance().changeMainIcon(
									myEntity, state);

						}
						// Each stored column whose sa is not in the reply is marked DELETE. The
						// lists are compared by sa with a nested scan.
						for(Main_IconEntity main_IconEntity : dbList){
							boolean candelete=true;
							for(Main_IconEntity columnEntity : columnData){
								if(main_IconEntity.sa.equals(columnEntity.sa)){
									candelete=false;
									break;
								}
							}
							if(candelete){
								MyDataBaseHelper.getInstance().changeMainIcon(main_IconEntity, Main_Column_State.DELETE);
							}
						}
					}

				}
				// "top" replaces the header stories only when it has at least one item. Otherwise
				// the previous stories stay.
				if (listObj.has("top")) {
					JSONArray topArray = listObj.getJSONArray("top");
					if (topArray != null && topArray.length() > 0) {
						headerData.clear();
						int i = 0;
						for (i = 0; i < topArray.length(); i++) {
							JSONObject entityObj = topArray.getJSONObject(i);
							DataEntity myEntity = new DataEntity();
							myEntity.id = entityObj.optString("id");
							myEntity.title = entityObj.optString("title");
							myEntity.quote = entityObj.optString("quote");
							myEntity.des = entityObj.optString("des");
							myEntity.icon = entityObj.optString("thumb");
							myEntity.adddate = entityObj.optString("adddate");
							myEntity.timestamp = entityObj
									.optString("addtime");
							myEntity.extra_1 = entityObj
									.optString("commentnum");
							headerData.add(myEntity);
						}

					}
				}
				// getByDb runs whenever "list" exists, even without "catalist", so the grid always
				// reflects the table.
				getByDb();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The pager height is p_width*427/640 in integer math. For example, 1080 gives 461160/640
		// = 720. With no items the header collapses to 0x0.
		if (!headerData.isEmpty()) {
			header.removeAllViews();
			header.setData(headerData);
			header.setDesGone();
			header.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ArticleActivity.class);
					// Each pager page carries its DataEntity as the view tag. This listener opens
					// every item as an article.
					intent.putExtra("aid", ((DataEntity) (v.getTag())).id);
					intent.putExtra("entity", (DataEntity) (v.getTag()));
					startActivity(intent);
					Util.activity_In(getActivity());
				}
			});
			header.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, PerfHelper.getIntData("p_width")
							* 427 / 640));
		} else {
			header.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}
		// The ad request runs after every update, including when parsing threw.
		getGGCont();
		
	}

	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		loadingClick(action);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes columnData directly, so the grid and the list must stay the same
		// length.
		String title = columnData.get(position).title;
		Intent newsIntent = null;
		if ("default".equals(title)) {
			newsIntent = new Intent(getActivity(), ColumnActivity.class);
			// The request code 1252 is matched in onActivityResult to reload the grid from the
			// database after columns are edited.
			startActivityForResult(newsIntent, 1252);
		} else {
			newsIntent = new Intent(getActivity(), NewsListActivity.class);
			newsIntent.putExtra("title", title);
			newsIntent.putExtra("sa", columnData.get(position).sa);
			startActivity(newsIntent);
		}
		Util.activity_In(getActivity());
	}

	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		// The POST blocks until it returns. sendMessage wraps the JSON, and isFirst is passed
		// through to it.
		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(json, isFirst);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The grid reloads only when ColumnActivity returns RESULT_OK for request 1252.
		if (resultCode == Activity.RESULT_OK) {
			if (1252 == requestCode) {
				getByDb();
			}
		}
	}
	

	private void getGGCont() {
		// Each call starts a new thread for the blocking GET. headerData and the header view are
		// touched only inside the Runnable posted to handler.
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String strUrl="http://ads.newsapp.example/adms/?c=show&gps=29.565016,106.579039&pix=1080x1815&platform=5&pid=10130&mobile=android&uid=11111&type=2&lastupdate=";
				String result = Util.commonHttpGet(strUrl);
				System.out.println("gg-----------:"+result);
				try {
					JSONObject object = new JSONObject(result);
					// Only a reply whose "code" is "1" is used. Any JSON failure is swallowed, and
					// the header keeps its current content.
					if (object.optString("code").equals("1")) {
						JSONArray array = object.getJSONArray("list");
						// Every ad in this reply gets the reply-level id. The per-item id goes to
						// extra_1, which the click listener passes to WebActivity as "url".
						String ggId=object.getString("id");
						// The ads of this answer; they join headerData on the UI thread.
						final List<DataEntity> ads = new ArrayList<DataEntity>();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject entityObj = array.getJSONObject(i);
								DataEntity myEntity = new DataEntity();
								myEntity.id=ggId;
								myEntity.title = entityObj.optString("title");
								myEntity.des = entityObj.optString("des");
								myEntity.icon = "http://ads.newsapp.example/adms"+entityObj.optString("picname");
								// The quote "smsbgg" marks an entity as an ad. The click listener
								// below checks for it.
								myEntity.quote="smsbgg";
								myEntity.extra_1 = entityObj.optString("id");
								ads.add(myEntity);
							}
						}
						if(!ads.isEmpty()){
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Ads go in front of the top stories, so the pager shows them
									// first; the ads shown before are taken out.
									headerData.removeAll(ggData);
									ggData = ads;
									headerData.addAll(0, ggData);
									if (!headerData.isEmpty()) {
										//广告的点击事件
										header.removeAllViews();
										header.setData(headerData);
										header.setDesGone();
										// This listener replaces the one set in hupdate. Ads open
										// WebActivity with tag "gg", and other items open
										// ArticleActivity. Only the article path calls
										// activity_In.
										header.setClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												DataEntity entity=(DataEntity)v.getTag();
												if("smsbgg".equals(entity.quote)){
													Intent i = new Intent(getActivity(), WebActivity.class);
													i.putExtra("url", entity.extra_1);
													i.putExtra("tag", "gg");
													startActivity(i);
												}else{
													Intent intent = new Intent(getActivity(),
															ArticleActivity.class);
													intent.putExtra("aid", entity.id);
													intent.putExtra("entity", entity);
													startActivity(intent);
													Util.activity_In(getActivity());
												}
											}
										});
										header.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT, PerfHelper.getIntData("p_width")
														* 427 / 640));
									} else {
										header.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
									}
								}
							});
							
						}
					}
				} catch (JSONException e) {
				}
			}
		});
		thread.start();
	}
}
