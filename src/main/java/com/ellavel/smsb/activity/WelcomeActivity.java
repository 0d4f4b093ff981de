/*
 * Start-up screen that, after a 1.5 second delay, sends a first-time user to the help screen and
 * otherwise starts a full-screen ad. It leaves for MainActivity when the ad's close view is
 * clicked, when begin_StartActivity finds no ad and no click, or when any activity result returns.
 */
package com.ellavel.smsb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellavel.ad.ShowFullAd;
import com.ellavel.baseui.BaseInitAcitvity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;

public class WelcomeActivity extends BaseInitAcitvity {
	ShowFullAd fad;
	TextView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	protected void initView() {
		
	}
	
	@Override
	public void begin_StartActivity(){
		// Moves on only when no full ad is showing and the close view was not clicked, because a
		// click already started MainActivity.
		if(!fad.hasFullAd&&!fad.isclick){
			startActivity();
		}
	}
	
	@Override
	public void initDataUserInfo() {
		setContentView(R.layout.activity_welcome);
		iv=new TextView(this);
			// The "started" flag is written only when the delayed help launch runs, so every
			// launch before that takes this branch.
			if(!PerfHelper.getBooleanData("started")){
				fad = new ShowFullAd(iv);
				fad.execute();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PerfHelper.setInfo("started", true);
						Intent helpIntent = new Intent(WelcomeActivity.this,ContentHelpActivity.class);
						helpIntent.putExtra("flag", 5);
						startActivity(helpIntent);
						finish();
					}
				}, 1500);
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(fad==null){
							fad=new ShowFullAd(iv);
							fad.execute();
						View	v = findViewById(R.id.ids_close);
						if(v!=null)
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									fad.isclick=true;
									startActivity();
								}
							});}
							else if(fad.isclick)
								startActivity();
								// This sits outside the else branch, so message 1001 is queued
								// four seconds later whichever way the check above went.
								handler.sendEmptyMessageDelayed(1001, 4000);
					}
				}, 1500);
			}
	}
	/**
	 * The no-argument overload used by every exit to the main screen; finishing keeps this screen
	 * out of the back stack.
	 */
	private void startActivity(){
		Intent helpIntent = new Intent(this,MainActivity.class);
		startActivity(helpIntent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startActivity();
	}
}
