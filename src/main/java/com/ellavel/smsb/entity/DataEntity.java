/*
 * Carries list and article data between screens as a Parcelable. The fifteen strings travel as one
 * string array in a fixed order. tuList follows as a typed list of the same type, so nested
 * entries are rebuilt through the same CREATOR.
 */
package com.ellavel.smsb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 列表、文章、图集等通用数据实体，tuList为图集中的图片
 */
public class DataEntity implements Parcelable {
	public String id = "";
	public String title = "";
	public String quote = "";
	public String des = "";
	public String icon = "";
	public String adddate = "";
	public String timestamp = "";
	public String sa = "";
	public String extra_1 = "";
	public String extra_2 = "";
	public String extra_3 = "";
	public String extra_4 = "";
	public String extra_5 = "";
	public String extra_6 = "";
	public String extra_7 = "";
	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<DataEntity> tuList = new ArrayList<DataEntity>();

	public DataEntity() {
	}

	private DataEntity(Parcel in) {
		// Indices 0 to 14 must follow exactly the order of the array in writeToParcel. A new field
		// has to be added at the same place in both.
		String[] s = in.createStringArray();
		id = s[0];
		title = s[1];
		quote = s[2];
		des = s[3];
		icon = s[4];
		adddate = s[5];
		timestamp = s[6];
		sa = s[7];
		extra_1 = s[8];
		extra_2 = s[9];
		extra_3 = s[10];
		extra_4 = s[11];
		extra_5 = s[12];
		extra_6 = s[13];
		extra_7 = s[14];
		tuList = in.createTypedArrayList(CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { id, title, quote, des, icon,
				adddate, timestamp, sa, extra_1, extra_2, extra_3, extra_4,
				extra_5, extra_6, extra_7 });
		dest.writeTypedList(tuList);
	}

	public static final Parcelable.Creator<DataEntity> CREATOR = new Parcelable.Creator<DataEntity>() {
		@Override
		public DataEntity createFromParcel(Parcel in) {
			return new DataEntity(in);
		}

		@Override
		public DataEntity[] newArray(int size) {
			return new DataEntity[size];
		}
	};
}
