/*
 * Shows the article titles of one newspaper page, chosen with 24 radio buttons labelled "01版" to
 * "24版". Each page is fetched by POST with action "newspaperlist", the newspaper id and the page
 * key. Results are cached in dataMap, so a page is fetched again only until it has returned
 * articles. The page key travels inside the action string as "action,page". getData splits it off
 * and stores it in the result Message, so hupdate can file a late reply under the right page.
 * Titles already opened are drawn grey using the read flags in MyDataBaseHelper.
 */
package com.ellavel.smsb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Dp2Px;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * id is the newspaper id, taken from preferences or else from the activity's "id" extra. tag
	 * is the page last sent for fetching, compared with sa to decide whether loading screens
	 * apply.
	 */
	private String id, tag;
	private List<DataEntity> data;
	/**
	 * Holds non-empty article lists keyed by page, "01".."09" and "10".."24".
	 */
	private Map<String, List<DataEntity>> dataMap;
	private RadioGroup group;
	private LinearLayout linearLayout;

	public static ReadFragment getInstance(String tag) {
		ReadFragment fragment = new ReadFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, buttons and listeners are built only on the first call. Later calls return the
		// same layout.
		if (linearLayout == null) {
			Bundle bun = getArguments();
			if (bun != null) {
				tag = (bun.getString("tag") == null) ? "" : bun
						.getString("tag");
			}

			dataMap = new HashMap<String, List<DataEntity>>();
			id = PerfHelper.getStringData("newspaperid");
			if (TextUtils.isEmpty(id)) {
				id = getActivity().getIntent().getStringExtra("id");
			}
			// Both keys start at the first page, so the tag read from the arguments is overwritten
			// here.
			sa = "01";
			tag = "01";
			linearLayout = new LinearLayout(getActivity());
			linearLayout = (LinearLayout) inflater.inflate(
					R.layout.fragment_read, null);
			data = new ArrayList<DataEntity>();
			baseListView = (ListView) linearLayout
					.findViewById(R.id.read_listView);
			group = (RadioGroup) linearLayout.findViewById(R.id.read_rd_group);
			group.removeAllViews();
			android.widget.RadioGroup.LayoutParams params = new android.widget.RadioGroup.LayoutParams(
					Dp2Px.dip2px(getActivity(), 44), -1);
			params.weight = 1;
			for (int i = 0; i < 24; i++) {
				RadioButton ra = new RadioButton(getActivity());
				ra.setBackgroundResource(R.drawable.radio_btn_bottom_bg);
				ra.setTextColor(getResources().getColor(
						R.drawable.radiobtn_textcolor));
				ra.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				ra.setGravity(Gravity.CENTER);
				ra.setButtonDrawable(getResources().getDrawable(
						R.drawable.transparent));
				// Pages 1 to 9 get a "0" prefix and a String tag: i=0 gives "01版" and "01". Pages
				// 10 to 24 get an Integer tag, which String.valueOf turns into "10".."24".
				if (String.valueOf(i + 1).length() == 1) {
					ra.setText("0" + (i + 1) + "版");
					ra.setTag("0" + (i + 1));
				} else {
					ra.setText((i + 1) + "版");
					ra.setTag(i + 1);
				}
				ra.setLayoutParams(params);
				group.addView(ra);
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				((RadioButton) group.getChildAt(i))
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// A cached page is shown at once. Otherwise tag follows sa, and a
								// fetch starts for that page.
								if (isChecked) {
									sa = String.valueOf(buttonView.getTag());
									if (dataMap.containsKey(sa)) {
										data.clear();
										data.addAll(dataMap.get(sa));
										myAdapter.notifyDataSetChanged();
										hintLoadingLayout();
									} else {
										tag = sa;
										initData(action);
									}
								}

							}
						});
			}

			myAdapter = new BaseListFAdapter<DataEntity>(data);
			baseListView.setAdapter(myAdapter);
			baseListView.setOnItemClickListener(this);
			initHandler();
			initLoadingLayout(linearLayout, true);
			// action must be set before the first button is checked, because that check fires the
			// listener and starts the fetch of page "01".
			action = "newspaperlist";
			((RadioButton) group.getChildAt(0)).setChecked(true);
		}

		return linearLayout;
	}

	@Override
	protected void initData(String actions) {
		handler.sendEmptyMessage(Constant.DATA_START);
		// Appends the selected page, for example "newspaperlist,01". getData depends on this
		// comma.
		super.initData(actions + "," + sa);
	}

	@Override
	protected void getData(String action) {
		// Splits "newspaperlist,05" into cursa "05" and action "newspaperlist".
		String cursa = action.split(",")[1];
		action = action.split(",")[0];
		super.getData(action);
		netParams.add(new BasicNameValuePair("id", id));
		netParams.add(new BasicNameValuePair("sa", cursa));
		Message result = getDataByPost("http://cms.newsapp.example/api_v2.php", action, netParams,
				false);
		// The page this request was for rides in the Message, because sa may change before the
		// reply is handled.
		Bundle bun = new Bundle();
		bun.putString("cursa", cursa);
		result.setData(bun);
		handler.sendMessage(result);
	}

	@Override
	public void hstart(Message msg) {
		// The loading screen appears only while the page last requested is still the selected one.
		if (tag.equals(sa)) {
			showLoadingLayout();
		}

	}

	@Override
	public void hnetWorkFail(Message msg) {
		if (tag.equals(sa)) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		}
	}

	@Override
	public void hnodata(Message msg) {
		if (tag.equals(sa)) {
			showLoadingLayoutNodata();
			loadingClick(action);
		}
	}

	@Override
	public void herror(Message msg) {
		if (tag.equals(sa)) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After destroy, data is null, and hupdate returns early for replies that arrive late.
		dataMap.clear();
		dataMap = null;
		data.clear();
		data = null;
	}

	@Override
	public void hupdate(Message msg) {
		if (data == null) {
			return;
		}
		String json = (String) msg.obj;
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("list")) {
				JSONArray list = obj.getJSONArray("list");
				if (list != null && list.length() > 0) {
					List<DataEntity> mapData = new ArrayList<DataEntity>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject listObj = (JSONObject) list.get(i);
						DataEntity myEntity = new DataEntity();
						myEntity.id = listObj.optString("id");
						myEntity.title = listObj.optString("title");
						myEntity.des = listObj.optString("des");
						myEntity.quote = listObj.optString("quote");
						myEntity.icon = listObj.optString("thumb");
						myEntity.sa = listObj.optString("keyword");
						myEntity.adddate = listObj.optString("adddate");
						myEntity.timestamp = listObj.optString("timestamp");
						myEntity.extra_1 = listObj.optString("commentnum");
						mapData.add(myEntity);
					}
					String cursa = msg.getData().getString("cursa");
					// Only a non-empty result fills the cache, and it replaces the visible list only
					// while its page is still the selected one. An empty page is not cached and is
					// requested again on the next selection.
					if (mapData.size() > 0) {
						dataMap.put(cursa, mapData);
						if (cursa.equals(sa)) {
							data.clear();
							data.addAll(mapData);
							myAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			// The loading layout is hidden after every reply, whether parsing worked or not.
			hintLoadingLayout();
		}
	}

	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		loadingClick(action);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataEntity nat = data.get(position);
		Intent intent = new Intent(getActivity(), ArticleActivity.class);
		intent.putExtra("aid", nat.id);
		intent.putExtra("entity", nat);
		getActivity().startActivity(intent);
		Util.activity_In(getActivity());
		// The read flag is written only once. Calling getView on the clicked row re-runs
		// getItemView, which greys that title at once.
		if (!MyDataBaseHelper.getInstance().getReaded(nat.id)) {
			MyDataBaseHelper.getInstance().setReaded(nat.id);
			myAdapter.getView(position, view, parent);
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_readtext, null);
			textView = (TextView) convertView.findViewById(R.id.read_text);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}

		DataEntity entity = data.get(position);
		// Titles are numbered from 1: position 0 shows "1." plus the title.
		textView.setText((position + 1) + "." + entity.title);
		if (MyDataBaseHelper.getInstance().getReaded(entity.id)) {
			textView.setTextColor(Color.parseColor("#949494"));
		} else {
			textView.setTextColor(Color.parseColor("#454545"));
		}

		return convertView;
	}

	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(json, isFirst);
	}

	@Override
	protected void loadingClick(String action) {
		// The current page is appended so a retry fetches the same page that failed.
		super.loadingClick(action + "," + sa);
	}
}
