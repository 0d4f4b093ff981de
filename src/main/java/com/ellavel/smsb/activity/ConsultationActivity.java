/*
 * Collects a consultation request and posts it to the server on a background thread. The age
 * bracket and question category come from one shared popup list, the sex from the radio group, and
 * the question, name and contact from the text fields. onClick validates these before sendCont
 * runs. The worker thread reads the instance fields that the UI listeners wrote, stores any error
 * text in httpResult, then messages the handler. The handler, on the main thread, closes the
 * progress dialog and either shows that text or closes the screen.
 */
package com.ellavel.smsb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.adapter.PopAdapter;
import com.ellavel.smsb.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationActivity extends Activity implements OnClickListener,OnItemClickListener{
	private TextView back,ok,choseOld,choseClass;
	private EditText queEdit,namEdit,phoEdit;
	private RadioGroup group;
	private RadioButton radioButton;
	private ListView listView;
	private View myView;
	private PopupWindow popup;
	private ProgressDialog dialog;
	private Handler handler;
	private List<BasicNameValuePair> param;
	/**
	 * Starts as the male label and changes only when a radio button is checked, so an untouched
	 * group submits the default.
	 */
	private String sexStr="男";
	/**
	 * Indexed by list position in onItemClick, and the chosen label string itself is sent as the
	 * age parameter.
	 */
	private String[] ages={"18岁以下","19-28岁","29-38岁","39-48岁","49-58岁","59-68岁 ","69-78岁","78岁以上"};
	private String[] clas={"普通内科","心脑血管","内分泌糖尿病","呼吸消化","肿瘤血液","风湿骨科 ","中医","泌尿男科","妇产生殖","外科皮肤","儿科","五官","其他"};
	/**
	 * Records which array the shared popup list is showing ("age" or "class"), so onItemClick
	 * knows which field a tapped position belongs to.
	 */
	private String choseTag="";
	private String myage="",myclass="",ques="",name="",phone="";
	/**
	 * The worker sets this to the server's message or to a fallback just before sending what 101,
	 * and the handler toasts it.
	 */
	private String httpResult = "暂无数据";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation_layout);
		innitViews();
		// Runs on the main thread. It always cancels the non-cancelable dialog first, since
		// nothing else dismisses it once a submission starts.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(dialog.isShowing()){
					dialog.cancel();
				}
				switch (msg.what) {
				// Error path: the server's msg, or a fallback when parsing failed.
				case 101:
					Util.Toasts(httpResult, ConsultationActivity.this);
					break;
				// Success (server code "1"): confirm, then leave the screen.
				case 1:
					Util.Toasts("提交成功", ConsultationActivity.this);
					finish();
					Util.activity_Out(ConsultationActivity.this);
					break;
				}
			};
		};
	}
	private void innitViews() {
		back=(TextView)findViewById(R.id.consultation_back);
		ok=(TextView)findViewById(R.id.consultation_ok);
		group=(RadioGroup)findViewById(R.id.radioGroup);
		choseOld=(TextView)findViewById(R.id.consultation_chose1);
		choseClass=(TextView)findViewById(R.id.consultation_chose2);
		queEdit=(EditText)findViewById(R.id.consultation_cont_edit);
		namEdit=(EditText)findViewById(R.id.consultation_name_edit);
		phoEdit=(EditText)findViewById(R.id.consultation_phone_edit);
		// The popup content is inflated once and reused for both choices; only the adapter is
		// swapped per tap.
		myView=LayoutInflater.from(this).inflate(R.layout.chose_pop_layout, null);
		listView=(ListView)myView.findViewById(R.id.pop_listview);
		listView.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("提交数据...");
		// Not cancelable, so the user cannot edit and resubmit while the request is in flight.
		dialog.setCancelable(false);
		
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		choseOld.setOnClickListener(this);
		choseClass.setOnClickListener(this);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Looks up the button by the group's checked id. Any button whose text is not the
				// male label maps to the other value.
				radioButton=(RadioButton)group.findViewById(ConsultationActivity.this.group.getCheckedRadioButtonId());
				if(radioButton.getText().toString().equals("男")){
					sexStr="男";
				}else{
					sexStr="女";
				}
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consultation_back:
			finish();
			Util.activity_Out(this);
			break;
		case R.id.consultation_ok:
			// Copied into fields because the worker thread reads them later instead of reading the
			// views.
			ques=queEdit.getEditableText().toString().trim();
			name=namEdit.getEditableText().toString().trim();
			phone=phoEdit.getEditableText().toString().trim();
			// Checks run in this order and only the first failure is toasted. The contact must
			// pass the mobile-number or email test before anything is sent.
			if(myage.length()==0){
				Util.Toasts("请选择年龄", this);
			}else if(myclass.length()==0){
				Util.Toasts("请选择问题类别", this);
			}else if(ques.length()==0){
				Util.Toasts("请填写问题", this);
			}else if(name.length()==0){
				Util.Toasts("请填写名字", this);
			}else if(phone.length()==0){
				Util.Toasts("请填写联系方式", this);
			}else if(MyUtils.isMobileNO(phone)||MyUtils.isEmail(phone)){
				sendCont();
			}else{
				Util.Toasts("请填写正确的联系方式", this);
			}
			break;
		case R.id.consultation_chose1:
			// The popup is built once, on the first tap of either chooser, using this width for
			// both width and height. Later taps reuse that size.
			int width=choseOld.getWidth();
			if(popup==null){
			popup=new PopupWindow(myView, width, width);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			}
			// A fresh adapter replaces whatever list the popup showed last.
			PopAdapter adapter=new PopAdapter(this,ages);
			listView.setAdapter(adapter);
			popup.showAsDropDown(choseOld);
			choseTag="age";
			break;
		case R.id.consultation_chose2:
			// Sizes from the age field's width, the same as the age case.
			int width1=choseOld.getWidth();
			if(popup==null){
			popup=new PopupWindow(myView, width1, width1);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			}
			PopAdapter adapter1=new PopAdapter(this,clas);
			listView.setAdapter(adapter1);
			popup.showAsDropDown(choseClass);
			choseTag="class";
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the array matching choseTag. For example, position 2 with tag "age"
		// picks the third bracket, and the label is shown in the tapped field.
		if(choseTag.equals("age")){
			myage=ages[position];
			choseOld.setText(myage);
		}else if(choseTag.equals("class")){
			myclass=clas[position];
			choseClass.setText(myclass);
		}
		
		popup.dismiss();
	}
	private void sendCont(){
		// The guard avoids calling show twice if a submission is already running.
		if(!dialog.isShowing()){
			dialog.show();
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://consult.example/api_v2.php";
				// Rebuilt on every submission, so earlier values never carry over.
				param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("name", name));
				param.add(new BasicNameValuePair("sex", sexStr));
				param.add(new BasicNameValuePair("age", myage));
				param.add(new BasicNameValuePair("type", myclass));
				param.add(new BasicNameValuePair("contact", phone));
				try {
					// Only the question text is percent-encoded as UTF-8; the other values are
					// added unchanged. If encoding fails, the raw text is sent instead.
					param.add(new BasicNameValuePair("content", URLEncoder.encode(ques, "utf-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					param.add(new BasicNameValuePair("content", ques));
				}
				String result = MyUtils.commonHttpPost(url, param, ConsultationActivity.this,"ask");
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result);
					// optString gives an empty string when "code" is absent, so a reply without it
					// takes the error branch. There, getString("msg") throws if "msg" is missing,
					// which falls to the catch below.
					if ("1".equals(object.optString("code"))) {
						msg.what = 1;
					} else {
						//错误的处理
						httpResult = object.getString("msg");
						msg.what = 101;
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object ends here with the generic failure text.
					httpResult="提交数据失败";
					msg.what = 101;
				}
				// Hands the result to the main-thread handler, which owns all dialog and toast
				// work.
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
}
