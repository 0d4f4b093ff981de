/*
 * Shows one full-size picture as a page of a zoomable pager, with its thumbnail as a placeholder.
 * newInstance stores the image URL, thumbnail URL and page index in the arguments, and onCreate
 * reads them back. onActivityCreated shows the thumbnail and builds the display options. The full
 * image is requested only once the activity is created and the page is visible, whichever comes
 * last. Network paths load through run() on a Handler, local paths load at once, and progress goes
 * to a host activity that implements PicProgressListener.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ellavel.libary.zoom.GestureImageView;
import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.utils.PicProgressListener;

import java.io.File;

@SuppressLint("ValidFragment")
public class WeiBoPicDetailFragment extends Fragment implements ImageLoadingListener, ImageLoadingProgressListener, Runnable {
	/**
	 * Argument keys under which newInstance stores the image URL, thumbnail URL and page index;
	 * onCreate reads them back with the same keys.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
	private static final String THUMB_DATA_EXTRA = "thumbId";
	private static final String CURINDEX = "index";
	private String mImagePath;
	private String mthumbPath;
	private GestureImageView mImageView;
	/**
	 * Held only as a field, not in the arguments bundle, and handed to the image view in
	 * onCreateView.
	 */
	private ImageDetailViewPager mPager;
	private int curIndex;
	private Handler handler;
	/**
	 * Both flags must be true before initImageView loads the full image; each is set by a
	 * different callback.
	 */
	private boolean isActivityCreated;
	private boolean isVisibleToUser;
	/**
	 * Options for the full-size load; built in onActivityCreated and null until then.
	 */
	DisplayImageOptions smallPicShowUri = null;
	public WeiBoPicDetailFragment() {
		super();
	}
	public WeiBoPicDetailFragment(ImageDetailViewPager pager2) {
		this.mPager = pager2;
	}
	/**
	 * Factory method to generate a new instance of the fragment for an image.
	 * 
	 * @param index
	 *            The page index of the image
	 * @param imageUrl
	 *            The image url to load
	 * @param thumbUrl
	 *            The thumbnail url shown while loading
	 * @param pager
	 *            The pager hosting the image view
	 * @return A new instance of WeiBoPicDetailFragment with the given extras
	 */
	public static WeiBoPicDetailFragment newInstance(int index, String imageUrl, String thumbUrl, ImageDetailViewPager pager) {
		final WeiBoPicDetailFragment f = new WeiBoPicDetailFragment(pager);
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putString(THUMB_DATA_EXTRA, thumbUrl);
		args.putInt(CURINDEX, index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the paths fall back to "" and the index to 0.
		mImagePath = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
		mthumbPath = getArguments() != null ? getArguments().getString(THUMB_DATA_EXTRA) : "";
		curIndex = getArguments() != null ? getArguments().getInt(CURINDEX) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_common_picdetail, container, false);
		// The bar stays hidden; load progress is passed to the host through onProgressUpdate
		// instead.
		v.findViewById(R.id.fragment_progressBar).setVisibility(View.GONE);
		mImageView = (GestureImageView) v.findViewById(R.id.fragment_imageView);
		mImageView.setViewPager(mPager);
		// The callback is set only if the host activity implements it.
		if (getActivity() instanceof GestureImageView.OnPageChangeCallback) {
			mImageView.setOnPageChangeCallback((GestureImageView.OnPageChangeCallback)getActivity());
		}
		// Created here on the main thread; initImageView posts run() to it, and cancelWork and
		// onLoadingComplete remove it.
		handler = new Handler();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isActivityCreated = true;
		File thumbfile = ThisApplication.getImageLoader().getDiskCache().get(mthumbPath);
		// When the thumbnail is in the loader's disk cache it is decoded and set directly, and the
		// options show that same drawable while the full image loads and if it fails; any decode
		// error is only printed.
		if(thumbfile.exists()){
			try {
				Bitmap bit = BitmapFactory.decodeFile(thumbfile.getPath());
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bit);
				mImageView.setImageDrawable(drawable);
				smallPicShowUri = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).showImageOnLoading(drawable).showImageOnFail(drawable).build();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Otherwise the loader fetches the thumbnail itself, and the full-image options carry
			// no placeholder.
			ThisApplication.getImageLoader().displayImage(mthumbPath, mImageView, smallPicShowUri);
			smallPicShowUri = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build();
		}
		// Covers the case where the page was already visible before the activity was created.
		initImageView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// Covers the case where the page becomes visible later; each call made while both flags
		// are true starts another load.
		initImageView();
	}

	private void initImageView() {
		if(!(isActivityCreated && isVisibleToUser)) return;
		File file = ThisApplication.getImageLoader().getDiskCache().get(mImagePath);
		if(file.exists()){
			if(mImagePath.startsWith("http")){
				handler.postDelayed(this, 400);
			}else{
				ThisApplication.getImageLoader().displayImage("file://"+file.getAbsolutePath(), mImageView, smallPicShowUri, this, this);
			}
		}else{
			if(mImagePath.startsWith("http")){
				handler.post(this);
			}else{
				ThisApplication.getImageLoader().displayImage("file://"+mImagePath, mImageView, smallPicShowUri, this, this);
			}
		}
	}
	
	/**
	 * Drops a pending run() and leaves mImageView null, so no load may start after this.
	 */
	public void cancelWork() {
		if (handler != null) {
			handler.removeCallbacks(this);
		}
		mImageView.setImageDrawable(null);
		mImageView = null;
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {

	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		// A finished load drops any run() still queued by initImageView, so the image is not
		// requested again.
		handler.removeCallbacks(this);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}

	@Override
	public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
		// Progress reaches the host only if it implements PicProgressListener; e.g. 300 of 1200
		// bytes gives 0.25 for this page's curIndex.
		if(getActivity() instanceof PicProgressListener){
			PicProgressListener umListener=(PicProgressListener) getActivity();
			umListener.onPageIndexChange(curIndex, arg2 / (arg3 * 1.0f));
		}
	}

	@Override
	public void run() {
		// Loads the full image by its URL, with this fragment as loading and progress listener.
		ThisApplication.getImageLoader().displayImage(mImagePath, mImageView, smallPicShowUri, this, this);
	}
}
