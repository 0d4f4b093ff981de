/*
 * Shows a paged list of picture sets fetched by POST with the action "picture", one row per set
 * showing its title, description, image count and first image, and opens PicActivity when a row is
 * tapped. The base class drives each request: initData sends DATA_START and then getData adds page
 * and offset before the POST, whose reply is handed to handler. hupdate turns the reply into
 * contentData, which getItemView and onItemClick both index by row, so the list rows and
 * contentData must stay in step. The view tree is built once per instance and reused by later
 * onCreateView calls.
 */
package com.ellavel.smsb.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Dp2Px;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.PicActivity;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuFragment extends BaseListFragment {

	/**
	 * Category key read from the arguments; it also forms the "tu"+tag key passed to
	 * setXListViewParam.
	 */
	private String tag = "";
	private LinearLayout linearLayout;
	private Random random = new Random();
	private FrameLayout contentView;
	/**
	 * One DataEntity per picture set, in list order; cleared only when a page 1 reply holds at
	 * least one set.
	 */
	private List<DataEntity> contentData;
	/**
	 * Row image sizes, computed once in initLayoutParams from the stored p_width value.
	 */
	private LinearLayout.LayoutParams bigParams, horParams, verParams, verRightParams, smallParams, smallRightParams;

	/**
	 * Only the tag goes into the arguments, so sa reads as empty, or as null below API 12.
	 */
	public static TuFragment getInstance(String tag) {
		TuFragment mFragment = new TuFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	/**
	 * Also passes sa, which onCreateView copies into the inherited field of that name.
	 */
	public static TuFragment getInstance(String tag, String sa) {
		TuFragment mFragment = new TuFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("sa", sa);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is kept across view recreation, so setup and the first load run once per
		// instance, and later calls only rewrap the existing list.
		if (contentView == null) {
			Bundle bun = getArguments();
			if (bun != null) {
				// Bundle.getString with a default exists only from API 12, so older devices read
				// without one and may get null.
				if (Build.VERSION.SDK_INT < 12) {
					tag = bun.getString("tag");
					sa = bun.getString("sa");
				} else {
					tag = bun.getString("tag", "");
					sa = bun.getString("sa", "");
				}
			}
			linearLayout = new LinearLayout(getActivity());
			contentView = (FrameLayout) inflater.inflate(R.layout.xlistview_forviewpager, null);
			contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			baseXList = (XListView) contentView.findViewById(R.id.schedule_main_listView);
			baseXList.setBackgroundColor(Color.parseColor("#eeeeee"));
			contentData = new ArrayList<DataEntity>();
			setXListViewParam(contentData, "tu" + tag);
			baseXList.setOnItemClickListener(this);
			initHandler();
			initLoadingLayout(contentView, true);
			initLayoutParams();
			// The base request methods send this action with every page request.
			action = "picture";
			initData(action);
			linearLayout.addView(contentView);
		} else {
			// contentView must leave its old wrapper first, because Android refuses to add a view
			// that still has a parent.
			linearLayout.removeAllViews();
			linearLayout = new LinearLayout(getActivity());
			linearLayout.addView(contentView);
		}
		return linearLayout;
	}

	/**
	 * Example with w of 720 px and s of 2 px: big is 720x720, hor is 720x335 (720*300/640 is 337,
	 * less 2), ver is 358x581 (360*514/318), and small is 358x292 (360*260/318 is 294, less 2).
	 * inSampleSize 8 decodes images at one eighth of each side, and ARGB_4444 uses two bytes per
	 * pixel.
	 */
	private void initLayoutParams() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		PicShowUrOption = ThisApplication.baseDiskBuilder.bitmapConfig(Bitmap.Config.ARGB_4444).decodingOptions(options).build();
		int s = Dp2Px.dip2px(getActivity(), 1.0F);
		int w = PerfHelper.getIntData("p_width");
		bigParams = new LinearLayout.LayoutParams(w, w);
		horParams = new LinearLayout.LayoutParams(w, w * 300 / 640 - s);
		verRightParams = verParams = new LinearLayout.LayoutParams(w / 2 - s, w / 2 * 514 / 318);
		verRightParams.setMargins(s, 0, 0, 0);
		smallRightParams = smallParams = new LinearLayout.LayoutParams(w / 2 - s, w / 2 * 260 / 318 - s);
		smallRightParams.setMargins(s, 0, 0, 0);
	}

	@Override
	protected void initData(String action) {
		// DATA_START goes through the handler before the base class starts the request; hstart
		// below does nothing with it.
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	@Override
	protected void getData(String action) {
		super.getData(action);
		// Page number and page size are added after the base getData has run.
		netParams.add(new BasicNameValuePair("page", page + ""));
		netParams.add(new BasicNameValuePair("offset", offset + ""));
		// getDataByPost wraps the reply string in a Message, and the base class's handler
		// processes it.
		Message msg = getDataByPost("http://api.cms.example/api_v2.php", action, netParams, false);
		handler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		page = 1;
		initData(action);
	}

	@Override
	public void onLoadMore() {
		// Next page is worked out from the rows held: with offset 20 and 40 rows, page becomes 3.
		page = contentData.size() / offset + 1;
		initData(action);
	}

	@Override
	public void hstart(Message msg) {
	}

	@Override
	public void hnetWorkFail(Message msg) {
		// While nothing is shown yet, the whole screen switches to the error layout and
		// loadingClick is passed the action. Otherwise the rows stay, and a toast appears only
		// while the fragment is visible to the user.
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if (getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void hnodata(Message msg) {
		// Same split as hnetWorkFail, but with the no-data layout and message.
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNodata();
			loadingClick(action);
		} else {
			if (getUserVisibleHint())
				Util.Toasts("暂无数据", getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void herror(Message msg) {
		// Handled the same way as a network failure.
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if (getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void hupdate(Message msg) {
		// msg.obj carries the raw reply text of the POST.
		String str = (String) msg.obj;

		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.has("list")) {
				JSONArray cataListArray = jsonObj.getJSONArray("list");
				// An empty or missing list adds no rows, so the footer check below sees the same
				// count as before.
				if (cataListArray != null && cataListArray.length() > 0) {
					// A page 1 reply replaces the list, so a refresh does not append the sets a
					// second time.
					if (page == 1) {
						contentData.clear();
					}
					for (int i = 0; i < cataListArray.length(); i++) {
						JSONObject entityObj = cataListArray.getJSONObject(i);
						DataEntity myEntity = new DataEntity();
						myEntity.id = entityObj.optString("id");
						myEntity.title = entityObj.optString("title");
						myEntity.des = entityObj.optString("des");
						myEntity.adddate = entityObj.optString("adddate");
						myEntity.timestamp = entityObj.optString("timestamp");
						myEntity.extra_1 = str;// 用extra_1保存图集的全部json字符串
						myEntity.extra_2 = i + "";// 图集在本页json中的索引
						myEntity.extra_7 = "pic";
						// A set without filelist keeps an empty tuList; the sets after it still load.
						JSONArray fileListArray = entityObj.optJSONArray("filelist");
						if (fileListArray != null && fileListArray.length() > 0) {
							myEntity.tuList = new ArrayList<DataEntity>();
							for (int j = 0; j < fileListArray.length(); j++) {
								JSONObject fileObj = fileListArray.getJSONObject(j);
								DataEntity fileEntity = new DataEntity();
								// Each image keeps its set's id, and its size, width and height go
								// into extra_1 to extra_3 as strings.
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
			}
		} catch (JSONException e) {
			// Sets parsed before a JSON error stay in contentData, and the list below is still
			// refreshed with them.
			e.printStackTrace();
		}
		// A count that is a multiple of 20 is taken as a full last page, so more may exist: 40
		// rows keeps the footer and load-more on, while 37 removes them. An empty list also counts
		// as a multiple of 20.
		if (contentData.size() % 20 == 0) {
			if (baseXList.getFooterViewsCount() < 1) {
				baseXList.addFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(true);
			}
		} else {
			if (baseXList.getFooterViewsCount() > 0) {
				baseXList.removeFooterView(baseXList.mFooterView);
			}
			baseXList.setPullLoadEnable(false);
		}
		baseXList.completeRefresh();
		myAdapter.notifyDataSetChanged();
		// With no rows after parsing, DATA_NODATA_INIT is sent instead of hiding the loading
		// layout.
		if (contentData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		} else {
			hintLoadingLayout();
		}
	}

	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		loadingClick(action);
		baseXList.removeFooterView(baseXList.mFooterView);
	}

	@Override
	protected Message getDataByPost(String url, String action, List<BasicNameValuePair> param, boolean fromCache) {
		// The POST runs in this call through MyUtils.commonHttpPost, with the action as its last
		// argument; fromCache is only passed on to sendMessage.
		String str = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(str, fromCache);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView may wrap the adapter in a HeaderViewListAdapter when it has headers or
		// footers, so the real BaseAdapter is unwrapped first.
		BaseAdapter b = null;
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter ha = (HeaderViewListAdapter) parent.getAdapter();
			b = (BaseAdapter) ha.getWrappedAdapter();
		} else {
			b = (BaseAdapter) parent.getAdapter();
		}
		// position counts header rows; with one header, a tap at position 3 reads contentData
		// index 2.
		int newP = position - baseXList.getHeaderViewsCount();
		DataEntity d = contentData.get(newP);
		// A set with no images has nothing to open, so a toast is shown instead.
		if (d.tuList == null || d.tuList.size() == 0) {
			MyUtils.Toasts("无此图集");
			return;
		}
		Intent intent = new Intent(getActivity(), PicActivity.class);
		// PicActivity gets the whole page JSON and the set's index in it, as stored by hupdate.
		intent.putExtra("json", d.extra_1);
		intent.putExtra("position", d.extra_2);
		startActivity(intent);
		Util.activity_In(getActivity());
		// On the first open the set is marked read, and the tapped row is rebound by passing its
		// own view as convertView, so the grey title shows without a full list refresh.
		if (!MyDataBaseHelper.getInstance().getReaded(contentData.get(newP).id)) {
			MyDataBaseHelper.getInstance().setReaded(contentData.get(newP).id);
			b.getView(position - baseXList.getHeaderViewsCount(), view, parent);
		}
	}

	/**
	 * Holds a row's child views so that findViewById runs once per inflated row; it is stored in
	 * the row view's tag.
	 */
	public static class ViewHolder {
		LinearLayout imgLayout1, imgLayout2;
		ImageView img11, img12, img21, img22;
		TextView title, num, des;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		TuFragment.ViewHolder holder;
		// A new row starts in the single-image layout: img11 at full size, with the second row and
		// img12 hidden.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tu_listitem, null);
			holder.imgLayout1 = (LinearLayout) convertView.findViewById(R.id.tu_img_layout1);
			holder.imgLayout2 = (LinearLayout) convertView.findViewById(R.id.tu_img_layout2);
			holder.img11 = (ImageView) convertView.findViewById(R.id.tu_img_img11);
			holder.img12 = (ImageView) convertView.findViewById(R.id.tu_img_img12);
			holder.img21 = (ImageView) convertView.findViewById(R.id.tu_img_img21);
			holder.img22 = (ImageView) convertView.findViewById(R.id.tu_img_img22);

			holder.title = (TextView) convertView.findViewById(R.id.tu_img_title);
			holder.num = (TextView) convertView.findViewById(R.id.tu_img_num);
			holder.des = (TextView) convertView.findViewById(R.id.tu_img_des);

			holder.img11.setBackgroundResource(R.drawable.default_big);
			holder.img11.setLayoutParams(bigParams);
			holder.imgLayout2.setVisibility(View.GONE);
			holder.img12.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataEntity de = contentData.get(position);
		holder.title.setText(de.title);
		// Read sets get a grey title and unread ones a dark title, looked up per id in
		// MyDataBaseHelper.
		if (MyDataBaseHelper.getInstance().getReaded(de.id)) {
			holder.title.setTextColor(Color.parseColor("#949494"));
		} else {
			holder.title.setTextColor(Color.parseColor("#202020"));
		}
		holder.des.setText(de.des);
		// A set with no images clears any image left from a recycled row and resets the
		// single-image layout, with the count shown as 0.
		if (de.tuList == null || de.tuList.size() == 0) {
			holder.num.setText("0");
			ImageLoader.getInstance().displayImage(null, holder.img11, ThisApplication.optionOnDisk);
			holder.img11.setBackgroundResource(R.drawable.default_big);
			holder.img11.setLayoutParams(bigParams);
			holder.imgLayout2.setVisibility(View.GONE);
			holder.img12.setVisibility(View.GONE);
		} else {
			holder.num.setText(de.tuList.size() + "");
			// Only the first image is shown, at the size the row already has.
			ImageLoader.getInstance().displayImage(de.tuList.get(0).icon, holder.img11, ThisApplication.optionOnDisk);
		}
		return convertView;
	}

	/**
	 * Lays out up to two rows of up to two images, with num1 in the top row and num2 in the bottom
	 * row, sized by the type parseSize returns. All slots are first made visible with small
	 * placeholders, then the chosen case hides the unused ones. tuList must hold at least
	 * num1+num2 entries, because the bottom row reads from index num1.
	 */
	private void getImageView(TuFragment.ViewHolder holder, int num1, int num2, ArrayList<DataEntity> tuList) {
		int type = parseSize(num1, num2);
		holder.imgLayout2.setVisibility(View.VISIBLE);
		holder.img12.setVisibility(View.VISIBLE);
		holder.img22.setVisibility(View.VISIBLE);
		holder.img12.setBackgroundResource(R.drawable.default_icon_small);
		holder.img11.setBackgroundResource(R.drawable.default_icon_small);
		holder.img21.setBackgroundResource(R.drawable.default_icon_small);
		holder.img22.setBackgroundResource(R.drawable.default_icon_small);
		switch (type) {
		case BIG:
			holder.img11.setBackgroundResource(R.drawable.default_big);
			holder.img11.setLayoutParams(bigParams);
			holder.imgLayout2.setVisibility(View.GONE);
			holder.img12.setVisibility(View.GONE);
			break;
		case HOR:
			holder.img11.setBackgroundResource(R.drawable.tu_h_bg);
			holder.img21.setBackgroundResource(R.drawable.tu_h_bg);
			holder.img11.setLayoutParams(horParams);
			holder.img21.setLayoutParams(horParams);
			holder.img12.setVisibility(View.GONE);
			holder.img22.setVisibility(View.GONE);
			break;
		case VER:
			holder.img11.setLayoutParams(verParams);
			holder.img12.setLayoutParams(verRightParams);
			holder.imgLayout2.setVisibility(View.GONE);
			break;
		case ANY:
			// In the mixed case a row with one image spans the width and a row with two splits it:
			// num1 2 and num2 1 give two small images on top and one wide image below.
			if (num1 == 1) {
				holder.img11.setBackgroundResource(R.drawable.tu_h_bg);
				holder.img11.setLayoutParams(horParams);
				holder.img12.setVisibility(View.GONE);
			} else {
				holder.img11.setLayoutParams(smallParams);
				holder.img12.setLayoutParams(smallRightParams);
			}
			if (num2 == 1) {
				holder.img21.setBackgroundResource(R.drawable.tu_h_bg);
				holder.img21.setLayoutParams(horParams);
				holder.img22.setVisibility(View.GONE);
			} else {
				holder.img21.setLayoutParams(smallParams);
				holder.img22.setLayoutParams(smallRightParams);
			}
			break;
		}
		for (int i = 0; i < num1; i++) {
			if (i == 0) {
				ImageLoader.getInstance().displayImage(tuList.get(0).icon, holder.img11, ThisApplication.optionOnDisk);
			} else {
				ImageLoader.getInstance().displayImage(tuList.get(1).icon, holder.img12, ThisApplication.optionOnDisk);
			}
		}
		// Example with num1 2 and num2 1: img11 and img12 show tuList 0 and 1, and img21 shows
		// tuList 2.
		for (int i = 0; i < num2; i++) {
			if (i == 0) {
				ImageLoader.getInstance().displayImage(tuList.get(num1 + 0).icon, holder.img21, ThisApplication.optionOnDisk);
			} else {
				ImageLoader.getInstance().displayImage(tuList.get(num1 + 1).icon, holder.img22, ThisApplication.optionOnDisk);
			}
		}
	}

	/**
	 * Layout kinds returned by parseSize.
	 */
	private final static int BIG = 1, HOR = 2, VER = 3, ANY = 4;

	/**
	 * Maps row counts to a layout: (1,0) is one big image, (1,1) two wide rows, (2,0) two tall
	 * images side by side, and any other pair the mixed layout.
	 */
	private int parseSize(int size1, int size2) {
		int type;
		if (size1 == 1 && size2 == 0) {
			type = BIG;
		} else if (size1 == 1 && size2 == 1) {
			type = HOR;
		} else if (size1 == 2 && size2 == 0) {
			type = VER;
		} else {
			type = ANY;
		}
		return type;
	}

	/**
	 * Display options built in initLayoutParams from ThisApplication.baseDiskBuilder, with
	 * eighth-size decoding and ARGB_4444.
	 */
	public DisplayImageOptions PicShowUrOption;
}
