/*
 * Builds the whole month grid once, in the constructor, as two parallel arrays with one slot per
 * cell. The weekday of the 1st is the offset of day 1. getView only reads these arrays, and
 * setAdapterClick uses the same positions to find an entry.
 */
package com.ellavel.smsb.clander;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ElseArticleActivity;
import com.ellavel.smsb.entity.ClanderCont;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日历的一个月：按周排成7列(周日在前)，1号之前和月末之后的格子为空。今天标底色，有条目的日子
 * 显示条目的短标题，点击打开条目。
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	/** 每个格子的日期，空格子为0 */
	private int[] days;
	/** 每个格子的条目，没有为null */
	private ClanderCont[] conts;
	private int todayPosition = -1;

	/**
	 * 显示year_c年month_c月偏移jumpYear年jumpMonth月后的那个月，day_c为今天。条目按月、日
	 * 对应到格子(每年都显示)；holidays是同样条目的"月日 短标题"，格子直接读条目。
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c,
			String[] holidays, ArrayList<ClanderCont> calConts) {
		this.context = context;
		this.res = rs;
		// 从公元0年1月起的月数，跨年时年份随之进退
		int months = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
		int year = months / 12;
		int month = months % 12 + 1;
		Calendar c = Calendar.getInstance();
		// clear() drops the current time, so only the year, the month and day 1 are set.
		c.clear();
		c.set(year, month - 1, 1);
		// 0 when the 1st is a Sunday, up to 6 for a Saturday; it is also the index of day 1.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int length = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rounds up to whole weeks; e.g. first 5 and 31 days fill 36 cells, giving 42.
		int count = (first + length + 6) / 7 * 7;
		days = new int[count];
		conts = new ClanderCont[count];
		for (int d = 1; d <= length; d++) {
			days[first + d - 1] = d;
		}
		// In any other month todayPosition stays -1, so no cell matches.
		if (year == year_c && month == month_c) {
			todayPosition = first + day_c - 1;
		}
		if (calConts != null) {
			for (ClanderCont cont : calConts) {
				// Month and day must parse as integers after trimming. A day outside the month is
				// skipped, and a later entry for the same day replaces an earlier one.
				int d = Integer.parseInt(cont.getDay().trim());
				if (Integer.parseInt(cont.getMonth().trim()) == month && d >= 1
						&& d <= length) {
					conts[first + d - 1] = cont;
				}
			}
		}
	}

	/**
	 * 点击格子：有条目时打开它
	 */
	public void setAdapterClick(int position) {
		// position must lie within the grid; empty cells and days without an entry do nothing.
		ClanderCont cont = conts[position];
		if (cont == null) {
			return;
		}
		Intent intent = new Intent(context, ElseArticleActivity.class);
		intent.putExtra("act", "shi");
		intent.putExtra("id", cont.getId());
		intent.putExtra("title", cont.getTitle());
		intent.putExtra("time", cont.getAdddate());
		intent.putExtra("quote", cont.getQuote());
		context.startActivity(intent);
		if (context instanceof Activity) {
			Util.activity_In((Activity) context);
		}
	}

	@Override
	public int getCount() {
		return days.length;
	}

	/** 格子的日期，空格子为0 */
	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.calendar_day);
		if (days[position] == 0) {
			text.setText("");
		} else if (conts[position] != null) {
			text.setText(days[position] + "\n" + conts[position].getTitle_s());
		} else {
			text.setText(String.valueOf(days[position]));
		}
		// Colour and background are set on every call, because a recycled cell may have shown a
		// marked day or today.
		text.setTextColor(res.getColor(conts[position] != null ? R.color.calendar_mark
				: R.color.calendar_day));
		if (position == todayPosition) {
			text.setBackgroundResource(R.drawable.calendar_today);
		} else {
			text.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
