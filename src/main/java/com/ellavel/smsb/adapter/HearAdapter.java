/*
 * Lists audio items under a full-width header image and plays the chosen item through one
 * MediaPlayer that every instance of this class shares. Adapter row 0 is the header, and row n
 * shows hearConts.get(n - 1). setChange moves the selection (index) and the play state (vTag,
 * tag), then refreshes the list. getView reads that state, prepares a newly selected item on a
 * worker thread and keeps references to the selected row's views. A Timer posts to handler once a
 * second while playing, and handler writes the elapsed and total time into that row; setDestroy
 * cancels the timer, stops playback and clears the selection.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.HearCont;
import com.ellavel.smsb.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class HearAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HearCont> hearConts;
	private int imgHeight = 0;
	private String topUrl;

	public HearAdapter(Context context, ArrayList<HearCont> hearConts,
			String topUrl) {
		this.context = context;
		this.hearConts = hearConts;
		this.topUrl = topUrl;
		// Header height is 30/64 of the stored screen width, e.g. 640 px gives 300 px.
		imgHeight = PerfHelper.getIntData("p_width") * 30 / 64;
		index = -1;
	}

	public void setData(ArrayList<HearCont> hearConts) {
		this.hearConts = hearConts;
		notifyDataSetChanged();
	}

	/**
	 * Handles a tap on a row. The row compared with index is position - 1, so setChange(3) targets
	 * adapter row 2, which is hearConts.get(1). On the selected row it cycles paused to playing
	 * (vTag 3), playing to paused (vTag 2), and otherwise stops and deselects. On any other row it
	 * selects that row with vTag 1, so the next getView starts playback.
	 */
	public void setChange(int position) {
		if (index == position - 1) {
			index = position - 1;
			// tag is set true only when this method pauses the player, so it marks the paused
			// state.
			if (tag) {
				player.start();
				tag = false;
				vTag = 3;
			} else {
				if (player.isPlaying()) {
					player.pause();
					tag = true;
					vTag = 2;
				} else {
					if (player != null) {
						player.stop();
						player.reset();
					}
					vTag = 1;
					index = -1;
					tag = false;
				}
			}
		} else {
			index = position - 1;
			// The previous item is stopped and reset here so the worker thread in getView can load
			// the new source.
			if (player != null) {
				player.stop();
				player.reset();
			}
			vTag = 1;
			tag = false;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is always at least one row, for the header; e.g. three items give 4 rows.
		return hearConts == null || hearConts.size() <= 0 ? 1 : hearConts
				.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Shifted by one because row 0 is the header, so getItem(1) returns the first item.
		return hearConts.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call builds new views and convertView is never reused, so no row can carry a stale
		// selected look.
		if (position == 0) {
			convertView = new ImageView(context);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.default_big));
			// With picmode off, the header shows only its default_big background.
			if (PerfHelper.getBooleanData("picmode")) {
				ImageLoader.getInstance().displayImage(topUrl,
						(ImageView) convertView, ThisApplication.optionOnDisk);
			} else {
				((ImageView) convertView).setImageDrawable(null);
			}
			((ImageView) convertView).setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, imgHeight));
		} else {
			final ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hear_listview, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.hear_item_img);
			holder.view = (ImageView) convertView
					.findViewById(R.id.hear_item_sx);
			holder.title = (TextView) convertView
					.findViewById(R.id.hear_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.hear_item_time);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_hear_rela);
			final HearCont cont = hearConts.get(position - 1);
			holder.title.setText(cont.getTitle());
			holder.view.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.drawable.voice_img);
			// getLength must hold a decimal integer string, because Integer.parseInt throws
			// NumberFormatException otherwise and nothing here catches it.
			holder.time.setText(MyUtils.secToTime(Integer.parseInt(cont
					.getLength())));
			holder.time.setTextColor(context.getResources().getColor(
					R.color.voice_time_color1));
			holder.time.setTag(position);
			// The selected row's time text and both icons are kept in fields so the timer handler
			// and the completion listener can update them after getView returns.
			if (position == index) {
				timeTextview = holder.time;
				timeTextview.setTag(position + "vii");
				sxImg = holder.view;
				dImg = holder.img;
				// vTag 1 means a new selection: the row shows the stop icon and a progress text of
				// 00:00/ followed by the formatted length.
				if (vTag == 1) {
					holder.layout.setBackgroundColor(Color.parseColor("#f6f6f6"));
					holder.view.setVisibility(View.GONE);
					holder.img.setImageResource(R.drawable.voice_stop);
					holder.time.setText("00:00/"
							+ MyUtils.secToTime(Integer.parseInt(cont
									.getLength())));
					holder.time.setTextColor(context.getResources().getColor(
							R.color.voice_time_color2));
					try {
						if (!player.isPlaying()) {
							// Started once per selection: later binds of this row show it as
							// playing (vTag 3) instead of starting it again.
							vTag = 3;
							// Saved so that rebinds in state 2 or 3 show the same text until
							// handler replaces it with live progress.
							timerstr = holder.time.getText().toString();
							// prepare() blocks until the source is ready, so loading runs on a
							// separate thread instead of the thread that binds views.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										player.reset();
										player.setDataSource(cont.getUrl());
										player.prepare();
										player.start();
										// On completion the row returns to its idle look through
										// the saved views, and index becomes -1 so the next bind
										// shows every row idle.
										player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer p) {
												index = -1;
												sxImg.setVisibility(View.VISIBLE);
												dImg.setImageResource(R.drawable.voice_img);
												timeTextview
														.setText(MyUtils
																.secToTime(Integer
																		.parseInt(cont
																				.getLength())));
												timeTextview
														.setTextColor(context
																.getResources()
																.getColor(
																		R.color.voice_time_color1));
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
										// Not playable: the row, if still selected, goes back to its
										// idle look.
										handler.post(new Runnable() {
											@Override
											public void run() {
												// The check skips the reset if a different row has
												// been selected meanwhile.
												if (index == position) {
													index = -1;
													notifyDataSetChanged();
												}
											}
										});
									}
								}
							}).start();
							// One timer per adapter ticks every 1000 ms with no initial delay.
							if (mTimer == null) {
								mTimer = new Timer();
								mTimer.schedule(mTimerTask, 0, 1000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (vTag == 2) {
					// Paused state: the row shows the pause icon and the last progress text from
					// timerstr.
					holder.layout
							.setBackgroundColor(Color.parseColor("#f6f6f6"));
					holder.view.setVisibility(View.GONE);
					holder.img.setImageResource(R.drawable.voice_pause);
					holder.time.setText(timerstr);
					holder.time.setTextColor(context.getResources().getColor(
							R.color.voice_time_color2));
				} else if (vTag == 3) {
					// Playing state: the row shows the stop icon and the latest progress text.
					holder.layout
							.setBackgroundColor(Color.parseColor("#f6f6f6"));
					holder.view.setVisibility(View.GONE);
					holder.img.setImageResource(R.drawable.voice_stop);
					holder.time.setText(timerstr);
					holder.time.setTextColor(context.getResources().getColor(
							R.color.voice_time_color2));
				}
			} else {
				holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.view.setVisibility(View.VISIBLE);
				holder.img.setImageResource(R.drawable.voice_img);
				holder.time.setText(MyUtils.secToTime(Integer.parseInt(cont
						.getLength())));
				holder.time.setTextColor(context.getResources().getColor(
						R.color.voice_time_color1));
			}
			// A bind while nothing is selected stops any playback, e.g. after setDestroy or a
			// failed load clears index.
			if (index == -1) {
				if (player.isPlaying()) {
					player.stop();
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img, view;
		TextView title, time;
		RelativeLayout layout;
	}

	private TextView timeTextview;
	private ImageView sxImg, dImg;
	/**
	 * Because it is static final, every adapter of this class shares this one player for the life
	 * of the process.
	 */
	static final MediaPlayer player = new MediaPlayer();
	private Timer mTimer;
	/**
	 * Adapter position of the selected row, or -1 for none; getView compares it with its position.
	 */
	private int index = -1;
	boolean tag = false;
	/**
	 * Play state of the selected row: 1 means start requested, 2 paused, 3 playing.
	 */
	int vTag = 1;
	String timerstr = "";
	/**
	 * Runs on the Timer thread, so it only sends a message and leaves all view work to handler.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int time = player.getCurrentPosition();
			int time1 = player.getDuration();
			Date date = new Date();
			// Formatting in GMT makes a millisecond count read as a duration; e.g. 95000 ms gives
			// 01:35.
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			date.setTime(time1);
			String str1 = sdf.format(date);
			date.setTime(time);
			String str2 = sdf.format(date);
			if (time1 > 0) {
				if (timeTextview != null) {
					// timerstr is updated as well, so a rebind in state 2 or 3 keeps the latest
					// progress.
					timerstr = str2 + "/" + str1;
					timeTextview.setText(str2 + "/" + str1);
				}
			}
		}

	};

	/**
	 * Besides stopping the timer and the player, it stores play=false through PerfHelper and
	 * redraws every row idle.
	 */
	public void setDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (player != null) {
			player.stop();
		}
		PerfHelper.setInfo("play", false);
		index = -1;
		notifyDataSetChanged();
	}
}
