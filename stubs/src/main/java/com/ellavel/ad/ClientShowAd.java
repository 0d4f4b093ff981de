// Stand-in for the ad service's in-list ad loader (the ad service is served by no registry).
// It shows no ad: showAdFIXED never hands the list an ad view.
package com.ellavel.ad;

import android.content.Context;
import android.view.View;

public class ClientShowAd {
	/** Whoever asks for ads; it may build the view for an ad from another network (never asked here). */
	public interface OtherAdFactory {
		View createOtherAd(String key, String keyword, String type);
	}

	public ClientShowAd(OtherAdFactory factory) {
	}

	public void showAdFIXED(Context context, int type, AdAdapter adapter, String param) {
	}
}
