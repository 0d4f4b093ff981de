// Stand-in for the ad service's in-list ad loader (the ad service is served by no registry).
// It shows no ad: showAdFIXED never hands the list an ad view.
package com.ellavel.ad;

import android.content.Context;

public class ClientShowAd {
	/** Marks whoever asks for ads. */
	public interface OtherAdFactory {
	}

	public ClientShowAd(OtherAdFactory factory) {
	}

	public void showAdFIXED(Context context, int type, AdAdapter adapter, String param) {
	}
}
