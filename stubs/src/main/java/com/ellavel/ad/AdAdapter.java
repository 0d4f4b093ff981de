// Stand-in for the ad service's list hook (the ad service is served by no registry): a list that
// can take an ad view and drop it again.
package com.ellavel.ad;

import android.view.View;

public interface AdAdapter {
	void setAdview(View v);

	void remove();
}
