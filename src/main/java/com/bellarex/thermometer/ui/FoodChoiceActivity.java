/*
 * Shows a grid of foods to choose from, with the built-in defaults from Configuration first and
 * the stored custom foods from FoodImpl after them, and returns the choice to the caller as a
 * "data" extra. Tapping a default food returns it at once. Tapping a custom food opens
 * FoodTypeInfoActivity to view it, and the add button opens that activity in create mode.
 * onActivityResult keeps mFoods, the list behind the adapter, in step with what that activity
 * reports: a created food is appended and returned, and a deleted one is removed and its "uuid"
 * returned.
 */
package com.bellarex.thermometer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.trinea.android.common.util.SystemUtils;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.adapter.FoodAdapter;
import com.bellarex.thermometer.bean.Configuration;
import com.bellarex.thermometer.bean.IntentInterface;
import com.bellarex.thermometer.bean.impl.FoodImpl;
import com.bellarex.thermometer.entities.Food;
import com.bellarex.thermometer.util.LogUtil;

import java.util.ArrayList;
import java.util.UUID;

public class FoodChoiceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    Button btReturn;
    Button btAddNew;
    GridView gvFoodChoice;
    FoodImpl mFoodImpl;
    /**
     * Backs mFoodAdapter; every change must be followed by notifyDataSetChanged for the grid to
     * show it.
     */
    ArrayList<Food> mFoods = new ArrayList<Food>();
    FoodAdapter mFoodAdapter = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodchoice);
        
        btReturn = (Button) findViewById(R.id.bt_returen);
        btAddNew = (Button) findViewById(R.id.bt_addnew);
        gvFoodChoice = (GridView) findViewById(R.id.gv_food_choice);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View bottom = findViewById(R.id.bottom_logo);
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) bottom
                .getLayoutParams();
        params.width = dm.widthPixels;
        // Keeps a 640:146 width-to-height ratio; a 1080-pixel width gives 1080*146/640 = 246 after
        // integer division.
        int bottomHeight = dm.widthPixels * 146 / 640;
        params.height = bottomHeight;
        bottom.setLayoutParams(params);
        Tool.changeFonts(this);
        initialize();
    }

    private void initialize() {
        btReturn.setOnClickListener(this);
        btAddNew.setOnClickListener(this);
        setUpDefaultFoodChoice();
        LogUtil.i("UUID-->" + UUID.randomUUID().toString().replaceAll("-", ""));
    }

    /**
     * Called once from onCreate, so the defaults and stored foods are appended a single time.
     * mFoodImpl is created on first use.
     */
    private void setUpDefaultFoodChoice() {
        if (mFoodImpl == null)
            mFoodImpl = new FoodImpl(mContext);

        for (Food f : Configuration.defaultFoods)
            mFoods.add(f);

        mFoods.addAll(mFoodImpl.getFoods());

        // The third argument is the first value from getSystemDisplay less 20, split into three,
        // e.g. (1080-20)/3 = 353. This activity is passed in as the click listener.
        mFoodAdapter = new FoodAdapter(mContext, mFoods, (SystemUtils.getSystemDisplay(mContext)[0] - 20)/3, this);
        gvFoodChoice.setAdapter(mFoodAdapter);
        gvFoodChoice.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The two buttons are checked first. Any clicked view carrying a Food tag is then handled as a
     * food choice.
     */
    @Override
    public void onClick(View v) {
        if (v == btReturn) {
            finish();
        } else if (v == btAddNew) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", FoodInfoType.CREATE_NEW_TYPE);
            IntentInterface.IntentAll(this, FoodTypeInfoActivity.class, bundle, FoodInfoType.CREATE_NEW_TYPE);
        }

        if (v.getTag() != null) {
            Food food = (Food) v.getTag();
            // A default food is final: return it and close.
            if (food.Default == 1) {
                Intent intent = new Intent();
                intent.putExtra("data", food);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", FoodInfoType.FOODINFO_TYPE);
                bundle.putString("uuid", food.Uid);
                IntentInterface.IntentAll(this, FoodTypeInfoActivity.class, bundle, FoodInfoType.FOODINFO_TYPE);
                Intent intent = new Intent();
                intent.putExtra("data", food);
                setResult(RESULT_OK, intent);
            }
        }

    }

    /**
     * Only RESULT_OK results are acted on. Because FoodTypeInfoActivity sets no result after
     * editing an existing food, only creations and deletions reach this code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == FoodInfoType.CREATE_NEW_TYPE) {
                // A missing "isCreate" extra counts as a creation; the new food is re-read from
                // storage by its uuid.
                if (data.getBooleanExtra("isCreate", true)) {
                    Food choose = mFoodImpl.getFoodByUUID(data.getStringExtra("uuid"));
                    mFoods.add(choose);
                    Intent intent = new Intent();
                    intent.putExtra("data", choose);
                    setResult(RESULT_OK, intent);
                }
                mFoodAdapter.notifyDataSetChanged();
            } else if (FoodInfoType.FOODINFO_TYPE == requestCode) {
                if (!data.getBooleanExtra("isCreate", true)) {
                    String uuid = null;
                    // The break right after remove stops the for-each iterator before it would
                    // advance over the changed list.
                    for (Food item : mFoods) {
                        if (item.Uid.equals(data.getStringExtra("uuid"))) {
                            uuid = item.Uid;
                            mFoods.remove(item);
                            break;
                        }
                    }
                    mFoodAdapter.notifyDataSetChanged();
                    // The uuid is returned only if the deleted food was found in the grid.
                    if (!TextUtils.isEmpty(uuid)) {
                        Intent intent = new Intent();
                        intent.putExtra("uuid", uuid);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
        }
    }

    /**
     * Does nothing; choices are handled in onClick through the Food in a view's tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * These values serve both as request codes and as the "type" extra that FoodTypeInfoActivity
     * reads.
     */
    public interface FoodInfoType {
        int CREATE_NEW_TYPE = 1;
        int FOODINFO_TYPE = 2;
    }

}
