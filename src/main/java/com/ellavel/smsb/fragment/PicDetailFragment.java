/*
 * Shows one zoomable image inside an image pager. newInstance puts the image path in the arguments
 * and passes the pager to the constructor, which keeps it only in a field, so an instance made
 * with the empty constructor has no pager. onCreate reads the path. onCreateView binds the
 * GestureImageView to the pager, and to the activity's page-change callback when the activity
 * implements one. onActivityCreated then loads the image through the application's image loader.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.libary.zoom.GestureImageView;
import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;

/**
 * This fragment is used for displaying an image in a ViewPager.
 */
@SuppressLint("ValidFragment")
public class PicDetailFragment extends Fragment {
	private String mImagePath;
	private static final String IMAGE_DATA_EXTRA = "resId";
	private GestureImageView mImageView;
	private ImageDetailViewPager mPager;

	public static PicDetailFragment newInstance(String imageResId,
			ImageDetailViewPager pager) {
		final PicDetailFragment f = new PicDetailFragment(pager);

		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageResId);
		f.setArguments(args);

		return f;
	}

	public PicDetailFragment(ImageDetailViewPager pager) {
		mPager = pager;
	}

	public PicDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the path is empty, which later takes the local-file branch.
		mImagePath = getArguments() != null ? getArguments().getString(
				IMAGE_DATA_EXTRA) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_common_picdetail,
				container, false);
		mImageView = (GestureImageView) v.findViewById(R.id.fragment_imageView);
		mImageView.setViewPager(mPager);
		if (getActivity() instanceof GestureImageView.OnPageChangeCallback) {
			mImageView
					.setOnPageChangeCallback((GestureImageView.OnPageChangeCallback) getActivity());
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mImagePath.startsWith("http")) {
			ThisApplication.getImageLoader().displayImage(mImagePath, mImageView,
					ThisApplication.optionOnDisk);
		} else {
			ThisApplication.getImageLoader()
					.displayImage("file://" + mImagePath, mImageView);
		}
	}

	/**
	 * Clears the displayed image and releases the image view.
	 */
	public void cancelWork() {
		mImageView.setImageDrawable(null);
		mImageView = null;
	}
}
