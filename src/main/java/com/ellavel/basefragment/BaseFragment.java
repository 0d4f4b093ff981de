/*
 * A base list fragment that pages article data for one channel (mOldtype) and sub-column
 * (mPartType). It reads each page from a local cache first, then from the network, and reports
 * progress by sending numeric what codes to mHandler. initData does its work on its own thread and
 * applies the network result through mHandler; loadMore and reFlush run on whichever thread calls
 * them. mPage holds the next page to fetch, and isloading marks a load in progress. Ids prefixed
 * with FAV_TAG switch to the favorites source and turn off ads and the list header. The nested
 * ListAdapter decides between header, ad and normal rows, and subclasses build the actual views.
 */
package com.ellavel.basefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.ellavel.ad.AdAdapter;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.controll.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.JsonParser;
import com.ellavel.entity.AdType;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

// 自己抽象方法实现,自己界面构造
@SuppressLint({ "HandlerLeak", "NewApi" })
public abstract class BaseFragment<T extends AdType> extends Fragment implements ClientShowAd.OtherAdFactory {
	// 分页加载
	// 每页固定长度
	public int mLength = 20;
	// Both this and mLength are overwritten from R.integer.mleng in onCreateView.
	public int mFooter_limit = mLength;
	public String mOldtype = "";
	public String mPartType = "";
	// 当前已加载到第几页 默认是0
	public int mPage;
	// 正在加载的标识
	public boolean isloading = false;
	public Context mContext;
	// 加载的数据
	public Data mData;
	/**
	 * 头部样式
	 */
	public int mHeadType = -1;
	// getId() is appended to each key so that several instances in one Activity keep their saved
	// state apart.
	private static final String KEY_CONTENT_HEADTYPE = "SinglerListFragment:headtype";
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private static final String KEY_CONTENT_HEADOBJ = "SinglerListFragment:headobj";
	// 列表的头部数据
	public Object headobj;
	public boolean isShowAD = true;
	public int ad_type = 3;
	public int ad_pos = 1;
	public ClientShowAd clientad;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// State is restored only when initType has not already set mPartType, so values given
		// before recreation take priority over saved ones.
		if ((mPartType == null || mPartType.equals(""))
				&& savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE + getId())) {
			mPartType = savedInstanceState.getString(KEY_CONTENT_PARTTYPE + getId()); // 获取当前频道的二级栏目id
			mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE + getId());// 获取当前频道id
			mHeadType = savedInstanceState.getInt(KEY_CONTENT_HEADTYPE + getId());// 头布局样式
			headobj = savedInstanceState.getSerializable(KEY_CONTENT_HEADOBJ + getId()); // 头布局数据
		}
		mContext = inflater.getContext();
		int leng = mContext.getResources().getInteger(R.integer.mleng);
		mLength = leng;
		mFooter_limit = leng;
		// The base Fragment returns null here, so a subclass must supply the real view.
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	// 数据缓存机制
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_PARTTYPE + getId(), mPartType);//获取当前二级栏目id
		outState.putString(KEY_CONTENT_OLDTYPE + getId(), mOldtype);//获取当前频道id
		outState.putInt(KEY_CONTENT_HEADTYPE + getId(), mHeadType);//头布局样式
		// headobj must be null or Serializable, or this cast throws.
		outState.putSerializable(KEY_CONTENT_HEADOBJ + getId(), (Serializable) headobj);//头布局数据
	}

	@Override
	public void onDestroy() {
		headobj = null;
		super.onDestroy();
	}

	/**
	 * 设置当前频道id和二级栏目id
	 */
	public void initType(String oldtype, String partType) {
		this.mOldtype = oldtype; // 获取当前频道id
		this.mPartType = partType;// 获得当前频道的二级栏目id
	}

	// 下面获取头部和单项的 方法变成抽象方法,跟具体界面一起
	/**
	 * 获取列表头部视图
	 * 
	 * @param li
	 * @return
	 */
	public abstract View getListHeadview(T li);

	/**
	 * 获取列表单项视图
	 */
	public abstract View getListItemview(View convertView, T li, int index);

	/**
	 * 获取列表头部数据
	 */
	public View getListHeadview(Object obj, int headtype) {
		// Default for header types other than 0; subclasses that use such headers override it.
		return null;
	};

	// 各个页面应该调用单独去实现,不都去实现
	/**
	 * 控件初始化
	 */
	public abstract void findView();

	/**
	 * 监听器添加
	 */
	public abstract void addListener();

	/**
	 * 数据初始化
	 */
	public abstract void update();

	public BaseFragment<T>.ListAdapter mlistAdapter;// 适配器

	public void fillAd(AdAdapter ad) {
		// Ads appear only while the first page is showing and never in favorites. Both type
		// strings must be non-null because startsWith is called on them.
		if (mPage == 0 && isShowAD && !mPartType.startsWith("FAV_TAG")
				&& !mOldtype.startsWith("FAV_TAG")) {
			// The ClientShowAd is created once, with this fragment as its OtherAdFactory.
			if (clientad == null)
				clientad = new ClientShowAd(this);
			clientad.showAdFIXED(mContext, ad_type, ad, "");
		}
	}

	/**
	 * 填充头部
	 */
	public void fillHead() {
		// A headtype of -1 means there is no header. Type 0 inserts the header object itself, as a
		// T, at index 0. Other types insert a placeholder marked ishead and keep the real data in
		// headobj for getListHeadview(Object, int).
		if (mData.headtype != -1) {
			mHeadType = mData.headtype;
			if (mData.headtype == 0) {
				T head = (T) mData.obj;
				head.ishead = "true";
				mData.list.add(0, head);
			} else {
				headobj = mData.obj;
				AdType head = new AdType();
				head.ishead = "true";
				mData.list.add(0, head);
			}
		}
	}

	/**
	 * 第一次初始化
	 */
	public void initData() {
		mPage = 0;
		new Thread() {
			// Captures the channel at the start, so a response for a channel the user has left is
			// dropped.
			String old;

			@Override
			public void run() {
				isloading = true;
				old = mOldtype;
				try {
					// 首次从数据库里面读数据
					mData = getDataFromDB(mOldtype, 0, mLength, mPartType);
					// The cached page is sent with message 1001 only when it is non-empty, ahead
					// of the network request.
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						// 填充手部--固定写法
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					// 从网络读取第一页最新数据
					// 如果用户快速的切换会频道,判断现网络请求完 当前的ID和请求的ID是相同的 否则返回
					final Data net = getDataFromNet(Urls.list_url, mOldtype, 0, mLength,
							true, mPartType);// 第一次刷新
					// Returning here still runs the finally block, so isloading is cleared.
					if (!mOldtype.equals(old))
						return;
					// The network page takes mData's place on the UI thread, after the cached page
					// has been shown from it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mData = net;
							// 填充头部--固定写法
							fillHead();
							onDataLoadComplete(mData, true);
						}
					});
				} catch (Exception e) {
					onDataError(e);
				} finally {
					// This runs before the posted Runnable, so isloading can be false while the
					// network page is still waiting to be applied.
					isloading = false;
				}
			};
		}.start();
	}

	/**
	 * 数据加载失败错误信息
	 * 
	 * @param e
	 */
	public void onDataError(Exception e) {
		// JSON errors send 1007 with text. Messages containing "cannot be converted" or "End of
		// input" get the data_type_error string; other messages are passed through. Any other
		// exception sends 1004 with no obj.
		e.printStackTrace();
		Message msg = new Message();
		if (e instanceof JSONException) {
			msg.what = 1007;
			if (e.getMessage() != null
					&& (e.getMessage().indexOf("cannot be converted") != -1 || e
							.getMessage().indexOf("End of input") != -1))
				msg.obj = mContext.getResources().getString(
						R.string.data_type_error);
			else
				msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		} else {
			msg.what = 1004;
			mHandler.sendMessage(msg);
		}
	}

	// Refresh sends 1011 and append sends 1001. A loadmorestate of 0 also sends 1002. A null Data
	// or list sends only 1002.
	public void onDataLoadComplete(Data v, boolean isFlash) {
		if (v != null && v.list != null) { // 数据有
			if (isFlash) { // 刷新
				mHandler.sendEmptyMessage(1011);
			} else { // 追加
				mHandler.sendEmptyMessage(1001);
			}
			if (v.loadmorestate == 0) {
				mHandler.sendEmptyMessage(1002);
			}
		} else {
			mHandler.sendEmptyMessage(1002);
		}
	}

	/**
	 * 加载和刷新-- 先本地,后网络
	 */
	public void loadMore() {
		// Page 0 belongs to initData or reFlush. For example, after initData leaves mPage at 0,
		// this reads page 1 and then leaves mPage at 2.
		if (mPage == 0)
			mPage = mPage + 1;
		String old = mOldtype; // 防止取完数据后 频道改变
		try {
			// 先取本地（FAV_TAG收藏）
			mData = getDataFromDB(mOldtype, mPage, mLength, mPartType);
			// A full page from the database (for example 20 rows when mLength is 20) is used
			// directly. A shorter page falls through to the network when one is available. Without
			// a network, the short cached page goes on to the check below.
			if (mData != null && mData.list.size() >= mLength) {
				mHandler.sendEmptyMessage(1001);
				mPage = mPage + 1; // page增长1
				return;
			} else if (Utils.isNetworkAvailable(mContext)) {
				// 网络数据（FAV_TAG收藏）
				mData = getDataFromNet(Urls.list_url, mOldtype, mPage, mLength,
						false, mPartType);
			}
			if (mData != null && mData.list != null && mData.list.size() > 0) {
				// A result for a channel the user has left is discarded, and mPage does not
				// advance.
				if (!mOldtype.equals(old))
					return;
				onDataLoadComplete(mData, false);
				mPage = mPage + 1; // page增长1
			} else {
				mHandler.sendEmptyMessage(1002);
			}
		} catch (Exception e) {
			onDataError(e);
			e.printStackTrace();
		} finally {
			isloading = false;
		}
	}

	/*
	 * 刷新数据，封装到线程里面 使用flash
	 */
	public void reFlush() {
		String old = mOldtype;
		try {
			// Starts again from page 0. first=true makes getDataFromNet replace this channel's
			// cached rows.
			mPage = 0;
			isloading = true;
			// 从网络读取第一页最新数据
			mData = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true,
					mPartType);
			if (!mOldtype.equals(old))
				return;
			// 填充手部--固定写法
			fillHead();
			onDataLoadComplete(mData, true);
		} catch (Exception e) {
			e.printStackTrace();
			// Maps errors the same way onDataError does.
			Message msg = new Message();
			if (e instanceof JSONException) {
				msg.what = 1007;
				if (e.getMessage() != null
						&& (e.getMessage().indexOf("cannot be converted") != -1 || e
								.getMessage().indexOf("End of input") != -1))
					msg.obj = mContext.getResources().getString(
							R.string.data_type_error);
				else
					msg.obj = e.getMessage();
				mHandler.sendMessage(msg);

			} else {
				msg.what = 1004;
				mHandler.sendMessage(msg);
			}
		} finally {
			isloading = false;
		}
	}

	/**
	 * 返回到当前类的时候执行方法，自己添加数据更新
	 */
	public void resumeAction() {
		if (mlistAdapter != null) {
			// Favorites are reloaded through initData; other lists are only redrawn.
			if (mPartType.startsWith("FAV_TAG")) {
				initData();
			} else {
				mlistAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		resumeAction();
		super.onResume();
	}

	/**
	 * 从网络获取数据
	 * 
	 * @param url
	 * @param oldtype
	 * @param page
	 * @param size
	 * @param first
	 * @param part_type
	 */
	public Data getDataFromNet(String url, String oldtype, int page, int size,
			boolean first, String part_type) throws Exception {
		Data data = null;
		// The FAV_TAG prefix is stripped before calling list_Fav, and favorites skip both JSON
		// parsing and the cache.
		if (oldtype.startsWith("FAV_TAG")) {// 栏目ID收藏前一点FAV_TAG,去除
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, size);
		} else {
			String json = DNDataSource.list_FromNET(url, oldtype, page, size, part_type, first);
			data = parseJson(json);
			if (data != null && data.list != null && data.list.size() > 0) {
				// A refresh deletes every cached row for the channel before storing the new page.
				// Rows are stored under oldtype plus page, so channel "news" page 0 becomes
				// "news0". Nothing is cached when the parsed list is empty.
				if (first) { // 刷新的时候删除本地部分
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}

	// Both the network and database paths parse through this public method, so a subclass can
	// change the format in one place.
	public Data parseJson(String json) throws Exception{
		return JsonParser.ParserArticleList(json);
	}

	/**
	 * 从本地获取数据
	 */
	public Data getDataFromDB(String oldtype, int page, int size,
			String part_type) throws Exception {
		String json = DNDataSource.list_FromDB(oldtype, page, size, part_type);
		Data data = null;
		// A null, empty or literal "null" cache result yields null, which initData treats as
		// nothing cached.
		if (json != null && !"".equals(json) && !"null".equals(json)) {
			data = parseJson(json);
		}
		return data;
	}

	/**
	 * 定义一个Adapter，填充数据
	 */
	public class ListAdapter extends BaseAdapter implements AdAdapter {
		/**
		 * The adapter keeps the list it was given; setAdview, remove and addDatas change that list
		 * in place.
		 */
		public List datas;
		public View adview;
		String type;

		public ListAdapter(List datas, String type) {
			this.datas = datas;
			this.type = type;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Position 0 with ishead "true" becomes the header, outside favorites. A row with isad
			// "true" becomes the ad once adview is set, except that sa "home_ad_i" is drawn as a
			// normal item. Every other row is drawn as a normal item.
			T li = (T) datas.get(position);
			AdType ad = null;
			if(li instanceof AdType){
				ad = ((AdType) li);
			}
			View view = null;
			if (ad != null && "true".equals(ad.ishead) && position == 0
					&& !mPartType.startsWith("FAV_TAG")) {
				if (mHeadType == 0) {
					view = getListHeadview(li);
				} else {
					view = getListHeadview(headobj, mHeadType);
				}
			} else if (ad != null && adview != null
					&& "true".equals(ad.isad)
					&& !mPartType.startsWith("FAV_TAG")) {
				if ("home_ad_i".equals(ad.sa)) {
					view = getListItemview(v, li, position);
				} else {
					view = adview;
				}
			} else {
				// A recycled FrameLayout or WebView is not passed on as convertView, so
				// getListItemview builds a new row instead.
				if (v instanceof FrameLayout || v instanceof WebView) {
					v = null;
				}
				view = getListItemview(v, li, position);
			}
			return view;
		}

		@Override
		public void setAdview(View v) {
			if (datas != null
					&& datas.size() != 0
					&& datas.get(0) instanceof AdType
					&& ("true".equals(((AdType) datas.get(0)).ishead) || datas
							.get(0) != null)) {
				// Each call inserts one Listitem marked isad. It goes after the header when there
				// is one and a second element exists, so [head, a, b] becomes [head, ad, a, b].
				// Otherwise it goes at index 0.
				if ("true".equals(((AdType) datas.get(0)).ishead)) {
					if (datas != null && datas.size() > 1
							&& datas.get(1) != null) {
						// 生成一个元素在第二个位置，在广告后面的下一个).
						Listitem li = new Listitem();
						li.isad = "true";
						datas.add(1, li);
					}
				} else if (datas != null && datas.get(0) != null) {
					// 生成一个元素在第一个位置，所在广告后面的下一个
					Listitem li = new Listitem();
					li.isad = "true";
					datas.add(0, li);
				}
				adview = v;
				notifyDataSetChanged();
			}

		}

		@Override
		public void remove() {
			int count = datas.size();
			for (int i = 0; i < count; i++) {
				// Every element is cast to AdType. Only the first row marked isad is removed.
				AdType ali = (AdType) datas.get(i);
				if ("true".equals(ali.isad)) {
					datas.remove(i);
					break;
				}
			}
			adview = null;
			notifyDataSetChanged();
		}

		// 追加数据并刷新列表
		public void addDatas(List retDatas) {
			// When datas is null nothing is appended, but the list is still notified.
			if (datas != null) {
				datas.addAll(retDatas);
			}
			notifyDataSetChanged();
		}
	}

	// 部分加载完成提示
	// Handler定义完成,外界特殊的处理
	public Handler mHandler;
}
