// Stand-in for the ad service's full-screen start-up ad (the ad service is served by no registry).
// It shows no ad: hasFullAd stays false, so the start page goes on without one.
package com.ellavel.ad;

import android.view.View;

public class ShowFullAd {
	public boolean hasFullAd;
	public boolean isclick;

	public ShowFullAd(View v) {
	}

	public void execute() {
	}
}
