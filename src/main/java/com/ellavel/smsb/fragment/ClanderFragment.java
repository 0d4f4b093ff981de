/*
 * Month calendar screen that marks dates from a list fetched from the server. getHttpCont posts
 * the "calendar" action on a background thread, turns the entries with a non-blank title_s into
 * ClanderCont objects, and posts them to the UI handler. The handler builds the myHoliday labels
 * and a new CalendarAdapter for the grid. The displayed month is today's month shifted by
 * jumpMonth; the wheel popup picks a month of the current year, and the today icon resets the
 * shift. Each time the tab becomes visible, the shift is reset and the data reloads.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.clander.CalendarAdapter;
import com.ellavel.smsb.clander.NumericWheelAdapter;
import com.ellavel.smsb.clander.OnWheelChangedListener;
import com.ellavel.smsb.clander.WheelView;
import com.ellavel.smsb.entity.ClanderCont;
import com.ellavel.smsb.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历
 * 
 */
@SuppressLint("ValidFragment")
public class ClanderFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {
	private int page = 1;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";// 当前日期
	/**
	 * Static, so the offset is shared by every instance and outlives fragment recreation; that is
	 * why it is reset explicitly when the tab is shown.
	 */
	private static int jumpMonth = 0; // 月份偏移,默认为0（即显示当前月）
	private static int jumpYear = 0; // 年份偏移,默认为0(即当前年)
	private TextView nowTime;
	private ImageView nowImg;
	private View mView;
	private String[] myHoliday;
	private LinearLayout loading;
	private WheelView wheelView;
	private RelativeLayout timLayout;
	private TextView timeNo,timeYes;
	/**
	 * Zero-based month from Calendar (0 is January), unlike month_c, which is one-based.
	 */
	private int nowMonth;
	private int choseMonth;
	private TextView nowYear;
	private LinearLayout elseLin;
	public static ClanderFragment getInstance() {
		final ClanderFragment fragment = new ClanderFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.calendar, null);
		nowTime = (TextView) mView.findViewById(R.id.calender_now);
		nowImg = (ImageView) mView.findViewById(R.id.calender_to_today);
		
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		
		timLayout = (RelativeLayout) mView.findViewById(R.id.time_layout);
		wheelView = (WheelView) mView.findViewById(R.id.month);
		timeNo = (TextView) mView.findViewById(R.id.time_no);
		timeYes = (TextView) mView.findViewById(R.id.time_yes);
		elseLin = (LinearLayout) mView.findViewById(R.id.else_lin);
		nowYear = (TextView) mView.findViewById(R.id.time_now_year);
		timLayout.setVisibility(View.GONE);
		//设置时间轮
		wheelView.setAdapter(new NumericWheelAdapter(1, 12));
		wheelView.setLabel(" 月");
		Calendar c = Calendar.getInstance();
		nowMonth = c.get(Calendar.MONTH);
		wheelView.setCurrentItem(nowMonth);
		wheelView.addChangingListener(wheelListener);
		

		// 获取当前日期
		Date date = new Date();
		// The pattern is unpadded; splitting on "-" yields year, month and day, each parsed as an
		// int, with month_c one-based.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		nowYear.setText(year_c+"年");
		nowTime.setText(year_c+"年"+month_c+"月");

		nowTime.setOnClickListener(this);
		nowImg.setOnClickListener(this);
		timeNo.setOnClickListener(this);
		timeYes.setOnClickListener(this);
		elseLin.setOnClickListener(this);
		loading.setVisibility(View.VISIBLE);

		calConts = new ArrayList<ClanderCont>();
		getHttpCont();
		return mView;
	}
	OnWheelChangedListener wheelListener =  new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			choseMonth = newValue;
		}
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before the view exists, onCreateView does the first load.
		if (isVisibleToUser && loading != null) {
			// Each time the tab is shown, the offset returns to the current month, the header is
			// reset to match, and the list is fetched again.
			loading.setVisibility(View.VISIBLE);
			jumpMonth = 0;
			nowTime.setText(year_c+"年"+month_c+"月");
			calConts = new ArrayList<ClanderCont>();
			getHttpCont();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calender_now:
			// Opening the picker zeroes jumpMonth and preselects today's month, so confirming
			// computes the new offset from scratch.
			wheelView.setCurrentItem(nowMonth);
			timLayout.setVisibility(View.VISIBLE);
			choseMonth = nowMonth;
			jumpMonth = 0;
			break;
		case R.id.calender_to_today:
			nowTime.setText(year_c+"年"+month_c+"月");
			jumpMonth=0;
			calV = new CalendarAdapter(getActivity(),this.getResources(),
					jumpMonth, jumpYear, year_c, month_c,
					day_c, myHoliday,calConts);
			addGridView();
			gridView.setAdapter(calV);
			break;
		case R.id.time_no:
			timLayout.setVisibility(View.GONE);
			break;
		case R.id.time_yes:
			// choseMonth is a wheel index, so adding 1 gives the month shown in the header.
			nowTime.setText(year_c+"年"+(choseMonth+1)+"月");
			timLayout.setVisibility(View.GONE);
			addGridView();
			// Because the picker zeroed jumpMonth, this sets the offset to the distance from
			// today's month, e.g. now index 4 and chosen 9 gives 5.
			jumpMonth += choseMonth-nowMonth;
			calV = new CalendarAdapter(getActivity(),this.getResources(),
					jumpMonth, jumpYear, year_c, month_c,
					day_c, myHoliday,calConts);
			gridView.setAdapter(calV);
			break;
		}
	}

	private ArrayList<ClanderCont> calConts;
	private List<BasicNameValuePair> param;

	private void getHttpCont() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://cms.example/api_v2.php";
				// The request carries an empty parameter list.
				param = new ArrayList<BasicNameValuePair>();
				String result = MyUtils.commonHttpPost(url, param, getActivity(), "calendar");
				Message msg = new Message();
				// Each fetch fills its own list, which replaces calConts on the UI thread.
				ArrayList<ClanderCont> got = new ArrayList<ClanderCont>();
				msg.obj = got;
				try {
					JSONObject object = new JSONObject(result);
					// Only code "1" yields entries. Any other code, or a parse error partway
					// through, still posts what 1 with an empty or partial list, so loading is
					// always hidden and the grid rebuilt.
					if ("1".equals(object.optString("code"))) {
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							ClanderCont cont = new ClanderCont();
							JSONObject object2 = array.getJSONObject(i);
							cont.setId(object2.getString("id"));
							cont.setTitle(object2.getString("title"));
							cont.setTitle_s(object2.getString("title_s"));
							cont.setQuote(object2.getString("quote"));
							cont.setYear(object2.getString("year"));
							cont.setMonth(object2.getString("month"));
							cont.setDay(object2.getString("day"));
							cont.setAdddate(object2.getString("adddate"));
							cont.setTimestamp(object2.getString("timestamp"));
							// Entries whose title_s is blank after trimming are dropped, so only
							// labelled dates reach the calendar.
							if (object2.getString("title_s").trim().length() > 0) {
								got.add(cont);
							}
						}
						msg.what = 1;
					} else {
						msg.what = 1;
					}
				} catch (JSONException e) {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user has left the screen is dropped.
			if (getActivity() == null) {
				return;
			}
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 1:// 获取更新
				calConts = (ArrayList<ClanderCont>) msg.obj;
				if (calConts.size() > 0){// 如果有更新
					myHoliday = new String[calConts.size()];
					for (int i = 0; i < calConts.size(); i++) {
						ClanderCont cont = calConts.get(i);
						// Each label is month and day joined directly, a space, then title_s; e.g.
						// month "5", day "12" and title_s "A" give "512 A".
						myHoliday[i] = cont.getMonth()+ cont.getDay() + " " + cont.getTitle_s();
					}
				}
				// The adapter is rebuilt with the current offsets rather than updated in place.
				calV = new CalendarAdapter(getActivity(), getResources(),
						jumpMonth, jumpYear, year_c, month_c,
						day_c, myHoliday,calConts);
				addGridView();
				gridView.setAdapter(calV);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		calV.setAdapterClick(position);
	}

	/**
	 * 初始化GridView
	 */
	private void addGridView() {
		// Called before each setAdapter; it looks the grid up again and re-registers a listener
		// that forwards the tapped position to whichever calV is current.
		gridView = (GridView) mView.findViewById(R.id.gridview);
		// 注册item单击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				calV.setAdapterClick(position);
			}

		});
		
	}

}
