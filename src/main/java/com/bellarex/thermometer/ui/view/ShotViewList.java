/*
 * A vertical LinearLayout that holds one ShotView row per probe, plus a placeholder message shown
 * when no row is visible (connection broken or no probes inserted). Rows are added by name, and
 * Set parses a JSON reading object, showing only the rows whose lowercased name appears as a key
 * in an entry of its "t" array and feeding each its reading. Every row is given the same
 * view_list_, so each row's background can depend on how many rows are visible. A divider line is
 * shown on every visible row except the last.
 */
package com.bellarex.thermometer.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.util.CBXManageLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class ShotViewList extends LinearLayout {
    private static final String TAG = "ShotViewList";
	Activity act_;
	/**
	 * Row wrapper views in the order they were added; each holds a ShotView under
	 * ct_shot_list_view and a divider under ct_shot_list_line.
	 */
	List<View> view_list_;
	/**
	 * Placeholder, added before any row, that shows the empty or disconnected message.
	 */
	View view_null_;
	
	public ShotViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		CBXManageLog.D(TAG, "ShotViewList()");
		
		// In the layout editor the constructor returns early, leaving the list and placeholder
		// null.
		if (isInEditMode())
			return;

		view_list_ = new ArrayList<View>();
		act_ = (Activity) context;
		view_null_ = act_.getLayoutInflater().inflate(R.layout.shot_view_null,
				null);
		Tool.changeFonts(view_null_, act_);
		addView(view_null_, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		setOrientation(LinearLayout.VERTICAL);
		
	}
	
	

	public void change_unit() {
		
		for (View view : view_list_) {
			ShotView shot_view = (ShotView) view
					.findViewById(R.id.ct_shot_list_view);
			shot_view.change_unit();
		}
		
	}

	/**
	 * The row starts hidden with a reading of 0; once its container is set, every row's background
	 * is redrawn against the updated list.
	 */
	public void add(String name) {
	    CBXManageLog.D(TAG, "add:" + name);
		View view = act_.getLayoutInflater().inflate(R.layout.shot_view_list,
				null);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1f));

		ShotView shot_view = (ShotView) view
				.findViewById(R.id.ct_shot_list_view);
		
		view.setVisibility(View.GONE);
		view_list_.add(view);
		shot_view.setName(name);
		shot_view.setValue(0);
		shot_view.setContainer(view_list_);
		
		for (int i = 0; i < view_list_.size(); i++) {
			ViewGroup v = (ViewGroup) view_list_.get(i);
			if (v != null) {
				ShotView shotV = (ShotView)v.findViewById(R.id.ct_shot_list_view);
				shotV.setBg();
			}

		}
	}

	/**
	 * Unlike the one-argument add, this row keeps its inflated visibility and hides the
	 * placeholder.
	 */
	public void add(String name, int c) {
	    CBXManageLog.D(TAG, "add:" + name+", "+c);
		View view = act_.getLayoutInflater().inflate(R.layout.shot_view_list,
				null);
		
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1f));

		ShotView shot_view = (ShotView) view
				.findViewById(R.id.ct_shot_list_view);
		view_list_.add(view);
		shot_view.setName(name);
		shot_view.setValue(c);
		
		view_null_.setVisibility(View.GONE);
		
		for (int i = 0; i < view_list_.size(); i++) {
			ViewGroup v = (ViewGroup) view_list_.get(i);
			if (v != null) {
				ShotView shotV = (ShotView)v.findViewById(R.id.ct_shot_list_view);
				shotV.setBg();
				v.findViewById(R.id.ct_shot_list_line).setVisibility(View.VISIBLE);
			}

		}
		
		// Walks from the end to find the last visible row and hides only its divider; with rows A,
		// B, C and C hidden, B loses its divider.
		for (int i = view_list_.size(); i > 0; i--) {
			View v = view_list_.get(i - 1);
			if (v.getVisibility() == View.VISIBLE) {
				v.findViewById(R.id.ct_shot_list_line).setVisibility(View.GONE);
				break;
			}

		}
		
	}

	public int getShowCount() {
		int count = 0;
		for (int i = 0; i < view_list_.size(); i++) {
			View v = view_list_.get(i);
			if (v.getVisibility() == View.VISIBLE) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Hides every row but leaves their readings and alarm state untouched.
	 */
	public void DisConnect() {
		view_null_.setVisibility(View.VISIBLE);
		((TextView) view_null_.findViewById(R.id.text_mess))
				.setText(R.string.connection_broken);

		for (View view : view_list_) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Last JSON string applied; an identical string skips all work. It is stored before parsing,
	 * so a string that fails to parse is skipped as well if it is sent again.
	 */
	private String mJson = null;
	
	public void Set(String json) {
        CBXManageLog.D(TAG, "Set:" + json);
        if (!TextUtils.isEmpty(mJson) && mJson.equals(json)) {
            CBXManageLog.D(TAG, "NOT CHANGE.");
        } else {
            mJson = json;
            try {
                JSONObject mj = new JSONObject(json);
                // A missing "t" array throws before any row is hidden, leaving the display as it
                // was.
                JSONArray array = mj.getJSONArray("t");

                // clear
                for (View view : view_list_) {
                    view.setVisibility(View.GONE);
                }
                for (View v : view_list_) {
                    ShotView shot_view = (ShotView)v.findViewById(R.id.ct_shot_list_view);
                    
                    // Every entry in the array is checked, so a name found in several entries
                    // takes the last value. With {"t":[{"p1":62},{"p2":48}]}, row "P1" shows 62,
                    // row "P2" shows 48, and the others stay hidden.
                    for(int i=0; i < array.length(); i++) {
                        JSONObject t = array.getJSONObject(i);
                        String name = shot_view.getName();
                        CBXManageLog.D(TAG, "name:" + name);
                        if (!TextUtils.isEmpty(name)) {
                            if(t.has(name.toLowerCase(Locale.getDefault()))) {
                                int c = t.getInt(shot_view.getName().toLowerCase(Locale.getDefault()));
    
                                shot_view.setValue(c);
                                v.setVisibility(View.VISIBLE);
                                v.findViewById(R.id.ct_shot_list_line).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A row with no name can never match a key, so it stays hidden.
                            v.setVisibility(View.GONE);
                        }
                    }
                }
                
                //更新界面
                for (View view : view_list_) {
                    // Passing the list again makes each row recount visible rows after all
                    // visibilities are settled.
                    ShotView shot_view = (ShotView)view.findViewById(R.id.ct_shot_list_view);
                    shot_view.setContainer(view_list_);
                }
                
                for (int i = view_list_.size(); i > 0; i--) {
                    View v = view_list_.get(i - 1);
                    if (v.getVisibility() == View.VISIBLE) {
                        v.findViewById(R.id.ct_shot_list_line).setVisibility(View.GONE);
                        break;
                    }
                }
                
                if (getShowCount() == 0) {
                    view_null_.setVisibility(View.VISIBLE);
                    ((TextView) view_null_.findViewById(R.id.text_mess)).setText(R.string.insert_probes);
                } else {
                    view_null_.setVisibility(View.GONE);
                }
                
            } catch (JSONException e) {
                // A failure inside the row loop, such as a non-integer value, leaves the rows
                // handled so far updated and the rest hidden.
                Log.e(TAG, "Set:" + e.getMessage());
            }
            
        }
	}

	
}
