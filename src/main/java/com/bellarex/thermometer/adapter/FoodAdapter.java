/*
 * Turns a list of Food entries into rows, each a LinearLayout holding one button that shows the
 * food's name with its icon above the text. A row is built only when no recycled view is given.
 * The button is kept in a ViewHolder stored as the row's tag, so recycled rows reuse it without
 * building it again. Every button carries its Food as its tag and shares the single click listener
 * passed in, so the listener can tell which item was clicked from the view it receives.
 */
package com.bellarex.thermometer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.entities.Food;

import java.util.List;

public class FoodAdapter extends BaseAdapter {

	Context mContext;
	
	List<Food> mFoods;
	/**
	 * Pixel height given to each row's button.
	 */
	int width;
	
	View.OnClickListener mClickListener;
	
	public FoodAdapter(Context context,List<Food> list,int w,View.OnClickListener l){
		mContext=context;
		mFoods = list;
		width = w;
		mClickListener = l;
	}
	
	@Override
	public int getCount() {
		return mFoods.size();
	}

	@Override
	public Food getItem(int position) {
		return mFoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			
			LinearLayout ly = new LinearLayout(mContext);
			Button bt = new Button(mContext);
			// The button fills the row's width and takes the fixed height width, with a 2-pixel
			// margin on every side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, width);
			viewHolder.btFood = bt;
			viewHolder.btFood.setTextColor(Color.WHITE);
			params.topMargin = 2;
			params.leftMargin = 2;
			params.rightMargin = 2;
			params.bottomMargin = 2;
			ly.addView(bt,params);
			convertView = ly;
			convertView.setTag(viewHolder);
			
			viewHolder.btFood.setPadding(0, 35, 0, 20);
			viewHolder.btFood.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ViewGroup mViewGroup = (ViewGroup) convertView;
		// The row's children cannot take focus, so focus stays with the row itself.
		mViewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		viewHolder.btFood.setText(getItem(position).Display);
		viewHolder.btFood.setTextColor(Color.parseColor("#013E97"));
		viewHolder.btFood.setBackgroundResource(R.drawable.choose_item_bg);
		
		// A ResourceId of 0 falls back to the custom-type icon, drawn above the text.
		viewHolder.btFood.setCompoundDrawablesWithIntrinsicBounds(0,
				getItem(position).ResourceId==0?R.drawable.ic_home_type_custom:getItem(position).ResourceId, 0, 0);
		
		
		// Storing the Food on the button lets the shared listener find the clicked item through
		// the view.
		viewHolder.btFood.setTag(getItem(position));

		viewHolder.btFood.setOnClickListener(mClickListener);
		return convertView;
	}
	
	class ViewHolder {
		Button btFood;
	}
}
