/*
 * A LinearLayout row for one probe that shows its name, its latest reading and a target food with
 * its doneness temperature, and that raises or clears a ready alarm as readings cross that target.
 * Readings arrive through setValue, which keeps the raw value in the tag of the reading text so
 * change_unit can redraw it after the unit setting changes. Tapping the reading opens a popup.
 * From there the user picks a doneness level in a dialog or opens the food chooser, whose result
 * comes back through onActivityResult because the row registers itself with the host activity.
 * init_food and setBg then refresh the labels and pick a background from the food and from how
 * many rows in the shared container are visible.
 */
package com.bellarex.thermometer.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.Configuration;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.bean.impl.FoodImpl;
import com.bellarex.thermometer.entities.Food;
import com.bellarex.thermometer.ui.AlarmHandler;
import com.bellarex.thermometer.ui.BaseActivity;
import com.bellarex.thermometer.ui.FoodChoiceActivity;
import com.bellarex.thermometer.util.CBXManageLog;
import com.bellarex.thermometer.util.Utils;

import java.util.List;

public class ShotView extends LinearLayout implements BaseActivity.IActivityResult {

    private static final String TAG = "ShotView";
	/**
	 * Probe name shown in the row; also the alarm key and the JSON key used by the list. It must
	 * be set before setValue, which calls startsWith on it.
	 */
	String name_;
	View view_;
	/**
	 * Reading label; its tag holds the raw reading as last passed to setValue, and change_unit
	 * does nothing while the tag is still null.
	 */
	TextView but_c_;
	/**
	 * The list's shared row list, used only to count visible rows in setBg; null until
	 * setContainer is called.
	 */
	private List<View> mContainer = null;
	PopupWindow Pop_;
	/**
	 * Keeps a second popup from opening while one is up; cleared when a doneness is picked or 200
	 * ms after the popup closes.
	 */
	boolean iPopShow = false;
	/**
	 * Set in init by casting the context, so this view can only be inflated inside a BaseActivity.
	 */
	BaseActivity act_;
	/**
	 * Latched true once the ready alarm has been shown, so further readings at or above the target
	 * do not show it again.
	 */
	boolean isShowAlarm = false;
	public ShotView(Context context) {
		super(context);
		init(context);
		mFoodImpl = new FoodImpl(context);
	}

	/**
	 * Request code for the food chooser; onActivityResult ignores results with any other code.
	 */
	final int REQUEST_CHOICE = 1;
	public ShotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mFoodImpl = new FoodImpl(context);
	}

	/**
	 * Refreshes the background because the number of visible rows in the new list can differ.
	 */
	public void setContainer(List<View> container) {
	    CBXManageLog.D(TAG, "setContainer");
		mContainer = container;
		setBg();
	}
	
	/**
	 * Only used to post the delayed reset of iPopShow after the popup is dismissed.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

	};

	/**
	 * Every row starts on the first default food until the user picks another.
	 */
	Food mCurrentFood = Configuration.defaultFoods[0];
	FoodImpl mFoodImpl;
	/**
	 * Converts the stored raw reading with the current unit setting; unit 1 gets the Fahrenheit
	 * suffix and any other value the Celsius one.
	 */
	public void change_unit() {
		
		if (but_c_.getTag() != null) {
			int c = Integer.parseInt(but_c_.getTag().toString());
			but_c_.setText(String.format("%d%s", Utils.getTempValue(SettingUtility.getTemperatureUnit(), c), SettingUtility.getTemperatureUnit() == 1 ? App.getInstance().getResources().getString(R.string.temp_unit_f) : App.getInstance().getString(R.string.temp_unit_c)));
			((TextView) view_.findViewById(R.id.shot_view_c)).setText(""+mCurrentFood.getCurValue());
		}

	}
	public void setValue(int v) {
	    CBXManageLog.D(TAG, "setValue:"+v);
		but_c_.setTag(v);
		but_c_.setText(String.format("%d%s", Utils.getTempValue(SettingUtility.getTemperatureUnit(), v), SettingUtility.getTemperatureUnit() == 1 ? App.getInstance().getResources().getString(R.string.temp_unit_f) : App.getInstance().getString(R.string.temp_unit_c)));

        // Readings and target are compared in raw units, before any unit conversion; a target
        // below -2000 skips both firing and clearing.
        int cur_value = mCurrentFood.getCurValueInt();
        if (cur_value >= -2000) {
            if (v >= cur_value) {
                if (!isShowAlarm) {
                    isShowAlarm = true;
                    String _name = name_;
                    // A leading "P" is dropped only for the message text, so "P1" reads as "1",
                    // while the full name stays the alarm key and goes lowercased into the JSON
                    // payload.
                    if (_name.startsWith("P")) {
                        _name = _name.substring(1);
                    }
                    String str = getResources().getString(R.string.Px_is_ready);
                    AlarmHandler.Show(act_, String.format(str, _name), "{\"alarm\": \"" + name_.toLowerCase() + "\"}", name_);
                }
            } else if (v < cur_value-1 && isShowAlarm) { // cancel alarm
                // With target 60, the alarm fires at 60, stays latched at 59 and is cleared from
                // 58 down. This one-degree gap stops it toggling on every reading. A row with no
                // alarm up clears nothing, so it leaves another probe's notification in place.
                isShowAlarm = false;
                AlarmHandler.cancel_alarm(name_);
            }
        }
	}

	/**
	 * Inflates shot_view into this layout; a tap on the reading opens the food popup.
	 */
	public void init(Context context) {
		act_ = (BaseActivity) context;
		view_ = act_.getLayoutInflater()
				.inflate(R.layout.shot_view, this);
		Tool.changeFonts(view_, act_);
		but_c_ = (TextView) view_.findViewById(R.id.show_view_dev_c);
		but_c_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    init_dlg();
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(act_);
		inflater.inflate(R.layout.dialog_targettemp_layout, null);
		
	}
	
	/**
	 * Fills the popup's target temperature and doneness name from the current food.
	 */
	public void set_dlg(View view){
		((TextView) view.findViewById(R.id.tv_food_welltemp1)).setText(""+mCurrentFood.getCurValue());
		((TextView) view.findViewById(R.id.tv_food_name1)).setText(mCurrentFood.getCurName());
	}
	
	/**
	 * Wires a freshly inflated popup view: the food button opens the doneness dialog, and the
	 * food-type row launches the chooser.
	 */
	public void init_dlg_food(View view){
		ImageView imgFoodType = (ImageView) view.findViewById(R.id.img_food_type1);
		imgFoodType.setBackgroundResource(mCurrentFood.ResourceId==0?R.drawable.ic_home_type_custom:mCurrentFood.ResourceId);
		
		TextView btFoodType = (TextView)view.findViewById(R.id.bt_food_type1);
		btFoodType.setText(mCurrentFood.Display);
		
		view.findViewById(R.id.rl_food_but).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CreateTemperatureDialog(mCurrentFood, view);
			}
		});
		
		set_dlg(view);
		
		
		view.findViewById(R.id.rl_food_type).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				act_.startActivityForResult(new Intent(act_, FoodChoiceActivity.class), REQUEST_CHOICE);
				// The chooser's result is only delivered after that screen finishes, so
				// registering right after the start call is in time; the popup is closed first.
				act_.setActivityResult(ShotView.this);
				Pop_.dismiss();
				
			}
		});
		
	}
	
	/**
	 * Lets the user pick the doneness level of the food whose temperature is the target.
	 * @param food
	 * @param view
	 */
	private void CreateTemperatureDialog(final Food food, View view) {
		final Dialog mDialog = new Dialog(act_, R.style.style_setting_alarm);
		LayoutInflater inflater = LayoutInflater.from(act_);
		View mView = inflater.inflate(R.layout.dialog_targettemp_layout, null);
		((TextView)mView.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.temp_targettemp));
		// A doneness row only gets a label and a click handler when the food has a value for it;
		// rows left UNSET keep their layout defaults and do nothing when tapped.
		if(food.Rare!=Utils.UNSET){
			((Button)mView.findViewById(R.id.bt_rare)).setText(String.format("%d%s", Utils.getTempValue(SettingUtility.getTemperatureUnit(), food.Rare),
                    SettingUtility.getTemperatureUnit() == 1 ? getResources().getString(R.string.temp_unit_f) : getResources().getString(R.string.temp_unit_c)));
			mView.findViewById(R.id.rl_rare).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// setCur takes 1 to 4 in the order Rare, MedRare, Medium, WellDone, matching
					// the four rows here.
					mCurrentFood.setCur(1);
					init_food(mCurrentFood);
					// Closing the popup and clearing iPopShow right away lets the next tap on the
					// reading reopen it without waiting for the delayed reset.
					Pop_.dismiss();
					iPopShow = false;
					mDialog.cancel();
				}
			});
		}
		
		if(food.MedRare!=Utils.UNSET){
			((Button)mView.findViewById(R.id.bt_medrare)).setText(String.format("%d%s", Utils.getTempValue(SettingUtility.getTemperatureUnit(), food.MedRare),
                    SettingUtility.getTemperatureUnit() == 1 ? getResources().getString(R.string.temp_unit_f) : getResources().getString(R.string.temp_unit_c)));
			mView.findViewById(R.id.rl_medrare).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentFood.setCur(2);
					init_food(mCurrentFood);
					Pop_.dismiss();
					iPopShow = false;
					mDialog.cancel();
				}
			});
		}
		
		if(food.Medium!=Utils.UNSET){
			((Button)mView.findViewById(R.id.bt_medinum)).setText(String.format("%d%s", Utils.getTempValue(SettingUtility.getTemperatureUnit(), food.Medium),
                    SettingUtility.getTemperatureUnit() == 1 ? getResources().getString(R.string.temp_unit_f) : getResources().getString(R.string.temp_unit_c)));
			mView.findViewById(R.id.rl_medinum).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentFood.setCur(3);
					init_food(mCurrentFood);
					Pop_.dismiss();
					iPopShow = false;
					mDialog.cancel();
				}
			});
							
		}
		
		if(food.WellDone!=Utils.UNSET){
			((Button)mView.findViewById(R.id.bt_welldone)).setText(String.format("%d%s", Utils.getTempValue(SettingUtility.getTemperatureUnit(), food.WellDone),
                    SettingUtility.getTemperatureUnit() == 1 ? getResources().getString(R.string.temp_unit_f) : getResources().getString(R.string.temp_unit_c)));
			mView.findViewById(R.id.rl_welldone).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentFood.setCur(4);
					init_food(mCurrentFood);
					Pop_.dismiss();
					iPopShow = false;
					mDialog.cancel();
				}
			});
		}

		// Confirm only closes the dialog; the chosen doneness is applied by the row handlers
		// above.
		mView.findViewById(R.id.bt_ensure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.cancel();
					}
				});

		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.setContentView(mView);
		mDialog.show();
		
	}

	/**
	 * When the reading sits more than 300 dp below the top of the screen, the upper layout is used
	 * and shifted 220 dp up so it opens above the reading. With density 2.0, h is 600 px, so a
	 * reading at y = 700 takes that branch.
	 */
	public void init_dlg() {
	    
		if (!iPopShow) {
			int Locat[] = getLocation(but_c_);
			int h = dip2px(act_, 300);
			View v1 = null;
			if(Locat[1]>h){
				v1 = act_.getLayoutInflater().inflate(
				    R.layout.dialog_pop_food1, null);
			}else{
				v1 = act_.getLayoutInflater().inflate(
				    R.layout.dialog_pop_food, null);
			}
			Tool.changeFonts(v1, act_);
			iPopShow = true;
			init_dlg_food(v1);
			// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
			Pop_ = new PopupWindow(v1, -1, -2);
			// 设置外部可以触摸
			Pop_.setOutsideTouchable(true);
			// 设置点击菜单以外其他地方弹出框消失

			Pop_.setBackgroundDrawable(new BitmapDrawable());
			
			Pop_.setAnimationStyle(R.style.PopupAnimation);
			// 根据控件设置显示位置
			if(Locat[1]>h){
				Pop_.showAsDropDown(but_c_, 0, dip2px(act_, -220));
			}else{
				Pop_.showAsDropDown(but_c_, 0, 0);
			}
			
			// iPopShow stays true for 200 ms after dismissal, so a tap that both closes the popup
			// and lands on the reading does not reopen it at once.
			Pop_.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							iPopShow = false;
						}
					}, 200);
				}
			});

		}

	}
	
	/**
	 * Rounds to the nearest pixel; 300 dp at density 2.0 gives 600.5, which truncates to 600.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns screen x, screen y, and the width and height measured with no constraints; init_dlg
	 * reads only the y value.
	 */
	public int[] getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);

		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();

		return loc;
	}

	public void setName(String name) {
		name_ = name;
		TextView text_name = (TextView) view_
				.findViewById(R.id.show_view_ct_name);
		text_name.setText(name_);
	}
	public String getName() {
		return name_;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    CBXManageLog.D(TAG, "onActivityResult:"+requestCode +", "+resultCode);
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode != REQUEST_CHOICE)
			return;
		if(data.hasExtra("data")){
			mCurrentFood = (Food)data.getParcelableExtra("data");
			CBXManageLog.D(TAG, "mCurrentFood:"+mCurrentFood.getCurName());
			
			// When the stored copy is found it is used instead of the parcelled one; otherwise the
			// parcelled food stays.
			Food ret_Food = mFoodImpl.getFoodByUUID(mCurrentFood.Uid);
			if (ret_Food != null) {
			    mCurrentFood = ret_Food;
			}
			init_food(mCurrentFood);
			
		}
		if(data.hasExtra("uuid")){
		    if (mCurrentFood != null) {
		        if (mCurrentFood.Uid.equalsIgnoreCase(data.getStringExtra("uuid"))) { // fall back to the default food
		            mCurrentFood = Configuration.defaultFoods[0];
		            CBXManageLog.D(TAG, "mCurrentFood:"+mCurrentFood.getCurName());
		            init_food(mCurrentFood);
		        }
		    }
		}
	}
	
	/**
	 * Also makes the food area visible and redraws the background for the new food.
	 */
	public void init_food(Food food) {
	    CBXManageLog.D(TAG, "init_food:"+food.Uid+", "+food.Display);
		mCurrentFood = food;
		((TextView) view_.findViewById(R.id.shot_view_display)).setText(food.Display);
		((TextView) view_.findViewById(R.id.shot_view_c)).setText(""+food.getCurValue());
		((TextView) view_.findViewById(R.id.shot_view_c_name)).setText(food.getCurName());
		view_.findViewById(R.id.shot_view_layout).setVisibility(View.VISIBLE);

		setBg();

	}
	
	/**
	 * Exactly one visible row in the container selects the "1" variant of each drawable. The
	 * food's Display is matched case-insensitively against the first eight entries of the default
	 * food array, and anything else gets the custom background. For example, three visible rows
	 * and a Display equal to entry 2 give bg_niurou.
	 */
	public void setBg() {
	    CBXManageLog.D(TAG, "setBg:"+((mCurrentFood == null) ? "null": mCurrentFood.getCurName()));

		int showCount = 0;
		for (int i=0; (mContainer != null) && i<mContainer.size(); i++) {
			if(mContainer.get(i).getVisibility() == View.VISIBLE) {
				showCount++;
			}
		}
		boolean isOne = (showCount == 1) ? true : false;
		
		String[] foods = App.getInstance().getResources().getStringArray(R.array.defaultfood);
		if(foods[0].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_fish1) : (R.drawable.bg_fish));
		}else if(foods[1].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_huoji1) : (R.drawable.bg_huoji));
		}else if(foods[2].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_niurou1) : (R.drawable.bg_niurou));
			
		}else if(foods[3].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_xiaoji1) : (R.drawable.bg_xiaoji));
			
		}else if(foods[4].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_hanbao1) : (R.drawable.bg_hanbao));
			
		}else if(foods[5].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_yang1) : (R.drawable.bg_yang));
			
		}else if(foods[6].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_pig1) : (R.drawable.bg_pig));
			
		}else if(foods[7].equalsIgnoreCase(mCurrentFood.Display)){
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_xiaoyang1) : (R.drawable.bg_xiaoyang));
			
		}else{
			view_.findViewById(R.id.shot_view).setBackgroundResource(isOne ? (R.drawable.bg_custom1) : (R.drawable.bg_custom));
		}
	}
}
