/*
 * Shows a two-column grid of tiles loaded by a POST request with action "getspecial", each tile
 * holding an icon image and a caption image that swap places on a timer with a randomly chosen
 * animation pair. onCreateView builds the view once and starts loading, getData posts the request
 * and passes the resulting message to the inherited handler, and the h* overrides react to start,
 * failure, empty and update results. hupdate parses the list, lays tiles out alternately left and
 * right, and records each tile's two images in leftViews or rightViews. Myhandler then runs one
 * self-rescheduling flip loop per column while isRunning holds; onPause clears it, and onResume
 * and setUserVisibleHint set it and restart the loops.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.NewsListActivity;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.Main_IconEntity;
import com.ellavel.smsb.utils.MyAnimation;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JiFragment_New extends BaseListFragment implements ImageLoadingListener,
        View.OnClickListener {

	private String tag = "";
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private LayoutInflater myInflater;
	private LinearLayout linearLayout;
	private FrameLayout fr;
	private LinearLayout.LayoutParams params;
	private List<Main_IconEntity> columnData;
	private static Random random = new Random();
	private MyAnimation myAnimation = new MyAnimation();
	private boolean isRunning = true;
	/**
	 * Shared by both flip loops: each reschedule stores its delay here, and a side waits 6000 ms
	 * instead when time already equals its own base delay.
	 */
	private int time = 2000;
	/**
	 * Index of the tile flipped last on each side, so the next pick differs from it.
	 */
	private int lastLeftIndex;
	private int lastRightIndex;
	private int animationRightIndex;
	private int animationLeftIndex;

	public static JiFragment_New getInstance(String sa) {
		return getInstance("", sa);
	}

	public static JiFragment_New getInstance(String tag, String sa) {
		JiFragment_New fragment = new JiFragment_New();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);// 里面是kv对
		bundle.putString("sa", sa);// 里面是kv对
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once per fragment instance and kept in fr, so later calls keep the
		// loaded tiles.
		if (fr == null) {
			Bundle bun = getArguments();
			if (bun != null) {
				// Bundle.getString with a default exists only from API 12, so older systems read
				// without one.
				if (Build.VERSION.SDK_INT < 12) {
					tag = bun.getString("tag");
					sa = bun.getString("sa");
				} else {
					tag = bun.getString("tag", "");
					sa = bun.getString("sa", "");
				}
			}
			myInflater = LayoutInflater.from(getActivity());
			columnData = new ArrayList<Main_IconEntity>();
			linearLayout = new LinearLayout(getActivity());
			fr = (FrameLayout) inflater.inflate(R.layout.fragment_ji, null);
			fr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			fr.scrollTo(0, 0);

			// Each tile takes half the stored width at a 319:200 ratio; for p_width 1081, width is
			// 540 and height is 540*200/319 = 338 after integer division.
			int width = (PerfHelper.getIntData("p_width") - 1) / 2;
			params = new LinearLayout.LayoutParams(width, width * 200 / 319);
			leftLayout = (LinearLayout) fr.findViewById(R.id.ji_left);
			rightLayout = (LinearLayout) fr.findViewById(R.id.ji_right);
			initHandler();
			InitializePairAnimation();
			initLoadingLayout(fr, true);
			action = "getspecial";
			initData(action);
			linearLayout.addView(fr);
		} else {
			// fr can have only one parent, so it is detached from the old wrapper before going
			// into a new one.
			linearLayout.removeAllViews();
			linearLayout = new LinearLayout(getActivity());
			linearLayout.addView(fr);
		}
		return linearLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads when the page becomes visible with no entries; before the first onCreateView,
		// columnData is null and this is skipped.
		if (isVisibleToUser && columnData != null && columnData.size() == 0)
			initData(action);
		if (isVisibleToUser) {
			isRunning = true;
			// A flip loop still pending is replaced, so only one runs per side.
			Myhandler.removeMessages(0);
			Myhandler.removeMessages(1);
			if (this.leftLayout != null && this.leftLayout.getChildCount() > 0)
				Myhandler.sendEmptyMessageDelayed(0, 1500);
			if (this.rightLayout != null
					&& this.rightLayout.getChildCount() > 0)
				Myhandler.sendEmptyMessageDelayed(1, 2000);
		} else
			isRunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		Myhandler.removeMessages(0);
		Myhandler.removeMessages(1);
		if (this.leftLayout != null && this.leftLayout.getChildCount() > 0)
			Myhandler.sendEmptyMessageDelayed(0, 1500);
		if (this.rightLayout != null && this.rightLayout.getChildCount() > 0)
			Myhandler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each loop stops after its next message, since a flip reposts only while isRunning is
		// true; pending messages are left in place.
		isRunning = false;
	}

	/**
	 * Draws until the index differs from lastindex; the handler calls this only with more than one
	 * child, so a differing index exists.
	 */
	private int getchildSignle(ViewGroup view, int lastindex) {
		int last = 0;
		do {
			last = random.nextInt(view.getChildCount());
		} while (lastindex == last);
		return last;
	}

	/**
	 * Returns up to two random indices, or null for an empty group; a draw equal to the previous
	 * stored one is skipped, so with 5 children, draws 3 then 3 give {3, 0}.
	 */
	private int[] getchild(ViewGroup view) {
		int child[];
		int division = 2;
		int childcount = view.getChildCount();
		if (view.getChildCount() <= 2) {
			division = view.getChildCount();
		}

		if (childcount == 0) {
			child = null;
		} else {
			child = new int[division];
			int last = 0;
			for (int i = 0; i < division; i++) {
				int index = random.nextInt(childcount);
				if (last != index) {
					last = index;
					child[i] = last;
				}
			}
		}
		return child;
	}

	/**
	 * Message 0 flips a left tile and message 1 a right tile, each reposting itself; the
	 * no-argument constructor binds it to the thread that constructs the fragment.
	 */
	private Handler Myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A lone tile is flipped every round at index 0, with a 4000 ms base instead
					// of 3200 ms.
					int changeTimeL = 3200;
					if (leftLayout.getChildCount() > 1) {
						lastLeftIndex = getchildSignle(leftLayout, lastLeftIndex);
					} else {
						changeTimeL = 4000;
						lastLeftIndex = 0;
					}

					// The left index is drawn from pairAnimationRightList's size, so both lists
					// must keep the same length, and at least two pairs are needed for a different
					// index to exist.
					int temp = 0;
					do {
						temp = random.nextInt(pairAnimationRightList.size());
					} while (temp == animationLeftIndex);
					animationLeftIndex = temp;
					// A tile flips only after its icon has loaded and been tagged "1"; otherwise
					// the round is skipped but still reposted. leftViews index i matches child i
					// because hupdate adds both in the same order.
					if ("1".equals(leftLayout.getChildAt(lastLeftIndex)
							.findViewById(R.id.item_ji_img).getTag())) {
						pairAnimationLeftList.get(animationLeftIndex)
								.startNow(leftViews.get(lastLeftIndex));
					}
					if (isRunning) {
						// With time at 2600 from a right flip, the left side stores and waits 3200
						// ms; if the left side fires again while time is still 3200, it waits 6000
						// ms.
						Myhandler.sendEmptyMessageDelayed(0,
								time = time == changeTimeL ? 6000 : changeTimeL);
					}
					break;
				case 1:
					int changeTimeR = 2600;
					if (rightLayout.getChildCount() > 1) {
						lastRightIndex = getchildSignle(rightLayout, lastRightIndex);
					} else {
						changeTimeR = 4500;
						lastRightIndex = 0;
					}

					temp = 0;
					do {
						temp = random.nextInt(pairAnimationRightList.size());
					} while (temp == animationRightIndex);
					animationRightIndex = temp;
					if ("1".equals(rightLayout.getChildAt(lastRightIndex)
							.findViewById(R.id.item_ji_img).getTag()))
						pairAnimationRightList.get(animationRightIndex)
								.startNow(rightViews.get(lastRightIndex));
					if (isRunning)
						Myhandler.sendEmptyMessageDelayed(1,
								time = time == changeTimeR ? 6000 : changeTimeR);
					break;
			}
		}
	};

	/**
	 * One PairAnimation object is reused for every tile on its side, so the animations are never
	 * bound to a single view.
	 */
	static class PairAnimation {
		public PairAnimation(Animation in, Animation out) {
			this.in = in;
			this.out = out;
			InitializeAnimation(this.in);
			InitializeAnimation(this.out);
		}

		private Animation in;
		private Animation out;

		// Swap with different animation effect
		public synchronized void startNow(final PairView pairView) {
			// The listener is replaced on every start, so the end callback acts on the tile this
			// pair most recently started.
			in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// After the flip, the old face is hidden and the animations are cleared, and
					// swapping in and out makes the tile's next flip run the other way.
					pairView.out.setVisibility(View.INVISIBLE);
					pairView.in.setAnimation(null);
					pairView.out.setAnimation(null);
					pairView.SwapView();
				}
			});
			// The incoming face must be visible before its animation starts, or it would slide in
			// undrawn.
			pairView.in.setVisibility(View.VISIBLE);
			pairView.in.startAnimation(in);
			pairView.out.startAnimation(out);
		}

		// Initialize it to perfect state
		private void InitializeAnimation(Animation animation) {
			// fillAfter holds each view at its end position until the end listener clears the
			// animations.
			animation.setFillAfter(true);
			animation.setDuration(1500);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
		}
	}

	private List<PairView> leftViews = new ArrayList<PairView>();
	private List<PairView> rightViews = new ArrayList<PairView>();

	/**
	 * in is the face the next flip brings in and out the one it sends away; hupdate starts with
	 * the icon as in and the caption image as out.
	 */
	class PairView {
		public View in;
		public View out;
		View tempView;

		public void SwapView() {
			tempView = in;
			in = out;
			out = tempView;
		}

	}

	private List<PairAnimation> pairAnimationLeftList = new ArrayList<PairAnimation>();
	private List<PairAnimation> pairAnimationRightList = new ArrayList<PairAnimation>();

	/**
	 * Four pairs per side from matching MyAnimation getters, with one list per side so left and
	 * right flips do not share PairAnimation objects.
	 */
	private void InitializePairAnimation() {
		pairAnimationLeftList.add(new PairAnimation(myAnimation
				.getTop_ta_in(), myAnimation.getBotton_ta_out()));
		pairAnimationLeftList.add(new PairAnimation(myAnimation
				.getBotton_ta_in(), myAnimation.getTop_ta_out()));
		pairAnimationLeftList.add(new PairAnimation(myAnimation
				.getRight_ta_in(), myAnimation.getLeft_ta_out()));
		pairAnimationLeftList.add(new PairAnimation(myAnimation
				.getLeft_ta_in(), myAnimation.getRight_ta_out()));

		pairAnimationRightList.add(new PairAnimation(myAnimation
				.getTop_ta_in(), myAnimation.getBotton_ta_out()));
		pairAnimationRightList.add(new PairAnimation(myAnimation
				.getBotton_ta_in(), myAnimation.getTop_ta_out()));
		pairAnimationRightList.add(new PairAnimation(myAnimation
				.getRight_ta_in(), myAnimation.getLeft_ta_out()));
		pairAnimationRightList.add(new PairAnimation(myAnimation
				.getLeft_ta_in(), myAnimation.getRight_ta_out()));
	}

	@Override
	protected void initData(String action) {
		// DATA_START is sent before the base class starts loading, so the loading layout can show
		// (see hstart).
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	@Override
	protected void getData(String action) {
		super.getData(action);

		Message result = getDataByPost("http://cms.example/api_v2.php", action, netParams,
				false);
		handler.sendMessage(result);
	}

	@Override
	public void hstart(Message msg) {
		showLoadingLayout();
	}

	@Override
	public void hnetWorkFail(Message msg) {
		// A failure on the first page shows the error layout and arms retry by tap; later pages
		// keep their content and toast only when visible.
		if (page == 1) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if (getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			hintLoadingLayout();
		}
	};

	@Override
	public void hnodata(Message msg) {
		hintLoadingLayout();
	}

	@Override
	public void herror(Message msg) {
		if (getUserVisibleHint())
			Util.Toasts("网络异常，请检查网络配置", getActivity());
		hintLoadingLayout();
	}

	@Override
	public void hupdate(Message msg) {
		String json = (String) msg.obj;
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Entries are replaced only for a non-empty "list"; otherwise the previous columnData
			// is kept and its tiles are rebuilt below.
			if (jsonObj.has("list")) {
				JSONArray listArray = jsonObj.getJSONArray("list");
				if (listArray != null && listArray.length() > 0) {
					columnData.clear();
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject entityObj = listArray.getJSONObject(i);
						Main_IconEntity myEntity = new Main_IconEntity();
						myEntity.id = entityObj.optString("id");
						myEntity.title = entityObj.optString("title");
						myEntity.icon_path = entityObj.optString("icon");
						// "word" holds the caption image URL, stored in sa; "top" goes to extra1
						// and is later sent on as "top".
						myEntity.sa = entityObj.optString("word");
						myEntity.extra1 = entityObj.optString("top");
						columnData.add(myEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// columnData was cleared first, so entries parsed before the failing one remain and
			// are still laid out below.
			hinitNodata(msg);
		} finally {
			hintLoadingLayout();
		}
		if (columnData.size() != 0) {
			leftLayout.removeAllViews();
			rightLayout.removeAllViews();
			leftViews.clear();
			rightViews.clear();
			int size = columnData.size();
			for (int i = 0; i < size; i++) {

				Main_IconEntity entity = columnData.get(i);
				View view = myInflater.inflate(R.layout.item_ji, null);
				// The tile's index into columnData is its tag, read back by onClick.
				view.setTag(i);
				view.setOnClickListener(this);
				view.setLayoutParams(params);
				ImageView img = (ImageView) view.findViewById(R.id.item_ji_img);
				ImageView text = (ImageView) view
						.findViewById(R.id.item_ji_text);
				// This fragment is the listener for both images and tags each ImageView "1" on
				// success or "0" on failure.
				ThisApplication.getImageLoader().displayImage(entity.icon_path,
						img, this);
				ThisApplication.getImageLoader().displayImage(entity.sa, text,
						this);

				PairView pairView = new PairView();
				pairView.in = img;
				pairView.out = text;
				// Entries alternate columns: with 5 entries, left gets 0, 2, 4 and right gets 1,
				// 3.
				if (i % 2 == 0) {
					leftLayout.addView(view);
					leftViews.add(pairView);
				} else {
					rightLayout.addView(view);
					rightViews.add(pairView);
				}

			}
			// Flipping starts only for a column that has tiles, staggered so the two sides do not
			// flip together; a loop still pending is replaced.
			Myhandler.removeMessages(0);
			Myhandler.removeMessages(1);
			if (this.leftLayout.getChildCount() > 0)
				Myhandler.sendEmptyMessageDelayed(0, 1500);
			if (this.rightLayout.getChildCount() > 0)
				Myhandler.sendEmptyMessageDelayed(1, 2000);
		} else {
			// Only when no entries exist at all, old or new, is the no-data state posted.
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		}
	}

	@Override
	public void hinitNodata(Message msg) {
		// 1.nodata
		showLoadingLayoutNodata();
		// 3.click
		loadingClick(action);
	}

	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		// The request runs on the calling thread, and its text is wrapped into a Message by the
		// inherited sendMessage.
		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		Message msg = sendMessage(json, isFirst);
		return msg;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {

		view.setTag("1");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		view.setTag("0");
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in hupdate; the entry's id goes out as "sid" and extra1
		// as "top".
		int position = (Integer) v.getTag();
		String title = columnData.get(position).title;
		String sid = columnData.get(position).id;
		String top = columnData.get(position).extra1;
		Intent newsIntent = new Intent(getActivity(), NewsListActivity.class);
		newsIntent.putExtra("title", title);
		newsIntent.putExtra("top", top);
		newsIntent.putExtra("sid", sid);
		startActivity(newsIntent);
		Util.activity_In(getActivity());
	}

}
