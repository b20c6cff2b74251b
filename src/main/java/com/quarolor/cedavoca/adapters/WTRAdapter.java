/*
 * Lists English words one per row and highlights the row at the cursor held in WTRVocaActivity's
 * static fields. Both the row container and a separate clicker view report taps through
 * cursorListener with the row's position. getView reads fiCursor, fboolRemoveGuide and
 * fiColorLightBlue on every bind. A change to those fields therefore shows only after the list
 * rebinds its rows.
 */
package com.quarolor.cedavoca.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.WTRVocaActivity;

import java.util.ArrayList;

public class WTRAdapter extends BaseAdapter {

	public interface cursorListener
	{
		void onCursorClick(int position);
	}
	
	private ArrayList<String>		flistEnglish;
	private LayoutInflater			finflaterLayout;
	private Context mcontext;
	
	/**
	 * Stays null until setmCursorListener is called, and taps are dropped while it is null.
	 */
	private cursorListener mCursorListener;
	
	public void setmCursorListener(cursorListener exListener)
	{
		mCursorListener = exListener;
	}
	
	public WTRAdapter(Context context, ArrayList<String> listEnglish)
	{
		mcontext = context;
		flistEnglish = listEnglish;
		finflaterLayout  = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return flistEnglish.size();
	}

	@Override
	public Object getItem(int i) {
		return flistEnglish.get(i);
		
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		if(view == null)
		{
			// This is a new row, inflate the layout!
			view = finflaterLayout.inflate(R.layout.wtr_row_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.txtEngWord = view.findViewById(R.id.row_txtEngWord);

			viewHolder.mLLitem = view.findViewById(R.id.LLitem);
			viewHolder.mClicker = view.findViewById(R.id.Clicker);
			view.setTag(viewHolder);
			
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.txtEngWord.setText(flistEnglish.get(position));
		
		viewHolder.txtEngWord.setTextColor(WTRVocaActivity.fiColorLightBlue);
		viewHolder.txtEngWord.setSelected(true);

		// New listeners are attached on every bind so that they capture this call's position. A
		// recycled row would otherwise report the position it was first built for.
		viewHolder.mLLitem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mCursorListener != null){
					mCursorListener.onCursorClick(position);
				}	
			}
		});
		viewHolder.mClicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mCursorListener != null){
					mCursorListener.onCursorClick(position);
				}	
			}
		});
				
		// When the guide is removed, the cursor row shows "Hidden" in place of its word, and every
		// other row shows its word.
		if(WTRVocaActivity.fboolRemoveGuide && WTRVocaActivity.fiCursor == position)
		{
			viewHolder.txtEngWord.setText("Hidden");
		}
		else
		{
			viewHolder.txtEngWord.setText(flistEnglish.get(position));
		}

		// Only the cursor row gets the orange background. The else branch resets the background
		// and colour because a recycled row may have been the cursor row earlier.
		if(WTRVocaActivity.fiCursor == position){
			viewHolder.mLLitem.setBackgroundResource(R.drawable.vcbtn_menubg1_orange);

		}else{
			viewHolder.mLLitem.setBackgroundResource(R.drawable.vcbtn_menubg1);
			viewHolder.txtEngWord.setTextColor(WTRVocaActivity.fiColorLightBlue);

		}


		return view;
	}
		
	private static class ViewHolder
	{
		TextView txtEngWord;
		LinearLayout mLLitem;
		View mClicker;
	}
}
