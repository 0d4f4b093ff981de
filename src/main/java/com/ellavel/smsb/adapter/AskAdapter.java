/*
 * List adapter for question-and-answer pairs, each row showing a "问：" question line and a "答："
 * answer line whose first character has its own size. After a row is laid out, an answer longer
 * than two lines is cut at the end of its second line and given an ellipsis. Rows reuse inflated
 * views through a holder kept in the view tag, and setData swaps the list and refreshes.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.entity.AskCont;

import java.util.ArrayList;

public class AskAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AskCont> askConts;
	private int imgHeight = 0;
	public AskAdapter(Context context, ArrayList<AskCont> askConts) {
		this.context = context;
		this.askConts = askConts;

		// Derived from the stored screen width: 1080 gives (1080 - 20) * 30 / 62 = 512 after
		// integer division.
		imgHeight = (PerfHelper.getIntData("p_width") - 20) * 30 / 62;
	}

	public void setData(ArrayList<AskCont> askConts) {
		this.askConts = askConts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return askConts != null && askConts.size() > 0 ? askConts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return askConts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_listview, null);
			holder.title = (TextView) convertView.findViewById(R.id.ask_item_title1);
			holder.cont = (TextView) convertView.findViewById(R.id.ask_item_cont);
			holder.time = (TextView) convertView.findViewById(R.id.ask_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder1=holder;
		final AskCont acc = askConts.get(position);

		String title = "问：" + acc.getAsk();
		holder.title.setText(title);
		
		final String cont = "答：" + acc.getAnswer();
        Spannable WordtoSpan = new SpannableString(cont);
        // Size 14 in dip units, applied only to the first character, the "答" prefix.
        WordtoSpan.setSpan(new AbsoluteSizeSpan(14,true),0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        holder.cont.setText(WordtoSpan);
        
        ViewTreeObserver observer=holder1.cont.getViewTreeObserver();
        holder.cont.setTag(position);
        // 内容超过两行时截断并加省略号
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs=holder1.cont.getViewTreeObserver();
				 // The listener is removed on its first callback so it runs once per bind;
				 // otherwise the setText below would trigger another layout and run it again.
				 obs.removeGlobalOnLayoutListener(this);  
				if (holder1.cont.getLineCount() > 2) {  
		            // getLineEnd(1) is the offset just past the second line, and dropping one more
		            // character leaves room for "...". The new span sets the prefix to 42 raw
		            // pixels, not dip.
		            int lineEndIndex = holder1.cont.getLayout().getLineEnd(1);  
		            String text=holder1.cont.getText().subSequence(0,lineEndIndex-1) + "...";
		            Spannable WordtoSpan = new SpannableString(text);
		            WordtoSpan.setSpan(new AbsoluteSizeSpan(42),0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		            holder1.cont.setText(WordtoSpan,TextView.BufferType.SPANNABLE);
		        }  
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView title, cont,time;
	}

}
