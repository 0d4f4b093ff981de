/*
 * Lets the user type a keyword and hands it to the SearchFragment held in the content container.
 * The search button hides the keyboard, trims the text, and either warns about an empty keyword or
 * calls searchData. The clear button empties the field, and a text watcher switches the search
 * button between its enabled and disabled images.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {
	private SearchFragment listFragment;
	private EditText editText;
	private View clear_btn, search_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		titleStr = "搜  索";
		setContentView(R.layout.activity_st_search);

	}
	@Override
	protected void initView() {
		findView();
	}
	private void findView() {
		// The fragment is looked up in the layout set in onCreate, so findView must run after
		// setContentView.
		listFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		editText = (EditText) findViewById(R.id.st_search_edittext);
		clear_btn = findViewById(R.id.st_search_clear);
		search_btn = findViewById(R.id.st_search_btn);
		clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputBoard();
				String keyword = editText.getText().toString().trim();
				// Input of only spaces is empty after trim; for example, "  " shows the toast and
				// runs no search.
				if (keyword.length() <= 0) {
					Util.Toasts("请输入关键字", SearchActivity.this);
				} else {
					listFragment.searchData(keyword);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the look of the button changes; it stays clickable, and its click listener
				// handles the empty case.
				if (TextUtils.isEmpty(s.toString().trim())){
					search_btn.setBackgroundResource(R.drawable.btn_search_unable);
				} else {
					search_btn.setBackgroundResource(R.drawable.btn_search_enable);
				}
			}
		});
	}
	private void hideInputBoard() {
		// Focuses the field, then hides the keyboard using the field's window token.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
