/*
 * Shows the most recently downloaded issue as a swipeable set of page images, and checks the
 * server for a newer issue. On first view creation it restores the saved issue id, title and
 * folder from PerfHelper, builds the pager from that folder's png/jpg files, then posts the
 * "getnewspaper" action; the handler sends the parsed reply to hupdate. When the reply's id
 * differs from the saved one, a confirm dialog starts a DownLoadThread. Its progress, success and
 * failure codes come back through the same handler. On success the zip is extracted, and
 * OnComplete replaces the old folder, saves the new record and rebuilds the pager.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.util.ZipExtractorTask;
import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.BZDYActivity;
import com.ellavel.smsb.activity.FfdywqActivity;
import com.ellavel.smsb.activity.ReadActivity;
import com.ellavel.smsb.utils.DownLoadThread;
import com.ellavel.smsb.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaoFragment extends BaseListFragment implements ZipExtractorTask.ZipCompleteListener,View.OnClickListener{
	private LinearLayout fr;

	private LinearLayout.LayoutParams params;
	private String tag = "";
	public static BaoFragment getInstance(String sa){
		// The single-argument form passes an empty tag.
		return getInstance("", sa);
	}
	public static BaoFragment getInstance(String tag,String sa){
		// Arguments travel in a Bundle so they survive fragment recreation; onCreateView reads
		// them back.
		BaoFragment fragment = new BaoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("sa", sa);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fr is kept across view recreation, so setup, the restore from PerfHelper and the first
		// request run once per fragment instance; later calls only return the cached layout.
		if (fr == null) {
			Bundle bun = getArguments();
			if (bun != null) {
				// Bundle.getString with a default value only exists from API 12; below that, a
				// missing key yields null instead of "".
				if (android.os.Build.VERSION.SDK_INT < 12) {
					tag = bun.getString("tag");
					sa = bun.getString("sa");
				} else {
					tag = bun.getString("tag", "");
					sa = bun.getString("sa", "");
				}
			}
			fr = (LinearLayout) inflater.inflate(R.layout.fragment_bao, null);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			fr.setLayoutParams(params);
			initView();
			initHandler();
			initLoadingLayout(fr, true);
			// An empty id means no issue is saved, and getByDb then leaves the pager untouched.
			fileId = PerfHelper.getStringData("newspaperid").trim();
			getByDb();
			// action is kept in a field so that retries from setUserVisibleHint, network failure
			// and download failure repeat the same request.
			action="getnewspaper";
			initData("getnewspaper");
		}
		return fr;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Refetches on becoming visible while no update reply has arrived yet or no issue is
			// saved. The full loading layout is shown only when there are no saved pages beneath
			// it.
			if (!isSuccess||TextUtils.isEmpty(fileId)) {
				if (TextUtils.isEmpty(fileId)) {
					showLoadingLayout();
				}
				initData(action);
			} 
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private LinearLayout bao_linear;
	private TextView titleText;
	private void initView() {
		bao_linear = (LinearLayout) fr.findViewById(R.id.bao_linearlayout);
		titleText = (TextView) fr.findViewById(R.id.bao_title);
		fr.findViewById(R.id.bao_ffread).setOnClickListener(this);
		fr.findViewById(R.id.bao_read).setOnClickListener(this);
		fr.findViewById(R.id.bao_bzdy).setOnClickListener(this);
		listPath = new ArrayList<String>();
	}
	@Override
	protected void initData(String action) {
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}
	@Override
	protected void getData(String action) {
		super.getData(action);
		// getDataByPost posts synchronously and returns a Message whose what code selects the
		// handler branch below.
		Message result = getDataByPost("http://cms.example/api_v2.php", action, netParams, false);
		handler.sendMessage(result);
	}
	private ViewPager picPager;
	private String fileId,filePath,fileTitle;
	private List<String> listPath;
	private void getByDb() {
		if(fileId.length() > 0){
			filePath = PerfHelper.getStringData("newspaperpath");
			fileTitle = PerfHelper.getStringData("newspapertitle");
			//判断filePath是否存在
			File file = new File(filePath);
			// An existing but empty folder clears the in-memory record and returns before the
			// pager is built. A missing folder leaves listPath as it was and still rebuilds the
			// pager.
			if(file.exists() && file.isDirectory()){
				File[] files = file.listFiles();
				if(files.length==0) {
					//目录为空，清空当前记录
					fileId = "";
					filePath = "";
					return;
				}
				listPath.clear();
				// Sorting by file name sets the page order, e.g. 01.jpg, 02.jpg, 10.jpg. Files not
				// ending in png or jpg are skipped.
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					File file2 = files[i];
					String FPath = file2.getAbsolutePath();
					if(FPath.endsWith("png")||FPath.endsWith("jpg")){
						listPath.add(FPath);
					}
				}
			}
			// A new pager replaces the old one on every call, so its adapter starts from the
			// freshly filled listPath.
			bao_linear.removeAllViews();
			picPager = new ImageDetailViewPager(getActivity());
			// FragmentStatePagerAdapter attaches page fragments to their container by view id, so
			// the pager needs an id; a new random one is drawn on each rebuild.
			picPager.setId(new Random().nextInt(189997554));
			picPager.setLayoutParams(params);
			picPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
			titleText.setText(fileTitle);
			bao_linear.addView(picPager);
			hintLoadingLayout();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void hstart(Message msg) {
	}
	@Override
	public void hnetWorkFail(Message msg) {
		// With no saved issue, the error layout and a retry click are shown. Otherwise the saved
		// pages stay visible, and a toast appears only while this tab is visible.
		if (TextUtils.isEmpty(fileId)) {
		showLoadingLayoutNetWorkError();
		loadingClick(action);
		}else{
			if (getUserVisibleHint()) {
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			}
			hintLoadingLayout();
		}
	}
	private DownLoadThread dThread;
	@Override
	public void hnodata(Message msg) {
		hintLoadingLayout();
		Util.Toasts("暂无数据", getActivity());
	}

	@Override
	public void herror(Message msg) {
		if (getUserVisibleHint()) {
			Util.Toasts("网络异常，请检查网络配置", getActivity());
		}
		hintLoadingLayout();
	}

	/**
	 * Set by the first DATA_UPDATE reply; until then, every time the tab becomes visible the
	 * request is repeated.
	 */
	private boolean isSuccess;//防止加载失败，以至于tab切换时没有加载数据。
	@Override
	public void hupdate(Message msg) {
		isSuccess = true;
		String json = (String)msg.obj;
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject listObj = obj.optJSONObject("list");
			if (listObj!=null) {
				final String curId = listObj.optString("id");
				//如果ID不同，则判断是否更新
				if (!curId.equals(fileId)) {
					fileTitle = listObj.optString("title");
					final String downloadPath = listObj.optString("zip");
					MyUtils.showDeleteDialog(getActivity(), "将下载最新一期《生命时报》电子版部分版面。", "", "否", "是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// fileId changes only when the user accepts, so declining keeps the
							// saved id, although fileTitle has already been replaced above.
							fileId = curId;
							dThread = new DownLoadThread(handler,downloadPath,getActivity());
							dThread.start();
							MyUtils.dialogCancel();
						}
					}, null);
					// A non-cancelable dialog forces an explicit yes or no instead of dismissal by
					// back or outside touch.
					MyUtils.dialog.setCancelable(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// Loading is hidden whether parsing succeeded or threw.
			hintLoadingLayout();
		}
	}
	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		Util.Toasts("暂无数据", getActivity());
		loadingClick(action);
	}
	@Override
	protected Message getDataByPost(String url, String action,List<BasicNameValuePair> param,boolean isFirst) {
		String json = MyUtils.commonHttpPost(url,param,
				getActivity(),action);
		Message msg = sendMessage(json, isFirst);
		return msg;
	}
	@Override
	protected void initHandler() {
		// One handler receives both the base request results and the numeric codes posted by
		// DownLoadThread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.DATA_START:
					hstart(msg);
					break;
				case Constant.DATA_UPDATE:
					hupdate(msg);
					break;
				case Constant.DATA_NETWORK_FAIL:
					hnetWorkFail(msg);
					break;
				case Constant.DATA_ERROR:
					herror(msg);
					break;
				case Constant.DATA_NODATA:
					hnodata(msg);
					break;
				case Constant.DATA_NODATA_INIT:
					hinitNodata(msg);
					break;
				case 156:
					//下载进度
					if (TextUtils.isEmpty(filePath)) {
						loadingText.setText(String.valueOf(msg.obj)+"%");
					}
					break;
				case 158:
					//成功，解压
					String inputPath = String.valueOf(msg.obj);
					// The extraction target is the zip path minus its extension, e.g. /x/issue.zip
					// extracts into /x/issue. That path becomes the filePath OnComplete saves.
					filePath = inputPath.substring(0, inputPath.lastIndexOf(".zip"));
					ZipExtractorTask task = new ZipExtractorTask(inputPath, filePath, getActivity(),false,BaoFragment.this);
					task.execute();
					break;	
				case 157:
					//失败
					MyUtils.Toasts("下载失败,请检查网络连接");
					// The dialog's click already put the new id in fileId, so the saved id is
					// restored here; the re-request then offers the download again.
					fileId = PerfHelper.getStringData("newspaperid").trim();
					initData(action);
					break;
				case 159:
					// Code 159 re-shows the loading layout only when no issue folder is known yet.
					if (TextUtils.isEmpty(filePath)) {
						showLoadingLayout();
					}
					break;
				default:
					break;
				}
			}};
	}
	@Override
	public void OnComplete() {
		//删除原有文件夹
		String oldPath = PerfHelper.getStringData("newspaperpath");
		// The old folder is emptied one level deep before it is deleted itself.
		File lastfile = new File(oldPath);
		if (lastfile.exists()) {
			File[] pages = lastfile.listFiles();
			for (int i = 0; pages != null && i < pages.length; i++) {
				pages[i].delete();
			}
			lastfile.delete();
		}
		//记录id
		PerfHelper.setInfo("newspaperid", fileId);
		PerfHelper.setInfo("newspapertitle", fileTitle);
		PerfHelper.setInfo("newspaperpath", filePath);
		getByDb();
	}
	/**
	 * Serves one PicDetailFragment per entry of listPath, each bound to the current pager.
	 */
	class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			String path = listPath.get(position);
			return PicDetailFragment.newInstance(path, (ImageDetailViewPager)picPager);
		}

		@Override
		public int getCount() {
			return listPath == null ? 0 : listPath.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((PicDetailFragment)object).cancelWork();
			// Page work is cancelled first; exceptions from the base destroyItem are printed and
			// swallowed.
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
	    }
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bao_read:
			// Reading requires a saved issue, whose id is passed to ReadActivity as "id".
			if (TextUtils.isEmpty(fileId)) {
				Util.Toasts("请下载最新一期《生命时报》", getActivity());
				return;
			}
			intent = new Intent(getActivity(), ReadActivity.class);
			intent.putExtra("id", fileId);
			break;
		case R.id.bao_ffread:
			intent = new Intent(getActivity(), FfdywqActivity.class);
			break;
		case R.id.bao_bzdy:
			intent = new Intent(getActivity(), BZDYActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
		Util.activity_In(getActivity());
	}
}
