/*
 * Edits a food's four doneness temperatures and its name, or creates a new custom food, and stores
 * the result through FoodImpl. The "type" extra picks the mode: CREATE_NEW_TYPE starts with blank
 * fields and hides delete, while any other value loads the food named by the "uuid" extra.
 * Temperatures are shown in the user's unit through Utils.getTempValue and converted back with
 * Utils.setTempValue before saving. Results go back as "uuid" plus an "isCreate" flag, true after
 * creating and false after deleting.
 */
package com.bellarex.thermometer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.bean.impl.FoodImpl;
import com.bellarex.thermometer.entities.Food;
import com.bellarex.thermometer.ui.FoodChoiceActivity.FoodInfoType;
import com.bellarex.thermometer.util.Utils;

import java.util.UUID;

public class FoodTypeInfoActivity extends BaseActivity implements View.OnClickListener {
    Button btReturn;
    Button btDelete;
    Button btOk;
    EditText edRare;
    EditText edMedrare;
    EditText edMedinum;
    EditText edWelldone;
    EditText edName;
    TextView tvTitle;
    /**
     * Replaced by the stored setting in initialize before any field is filled or read.
     */
    int unit = 1;
    /**
     * Used when the intent carries no extras.
     */
    int type = FoodInfoType.FOODINFO_TYPE;
    FoodImpl mFoodImpl;
    /**
     * Null in create mode until OK builds a new Food; it is reset to null after saving.
     */
    Food mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodtype_info);
        btReturn = (Button) findViewById(R.id.bt_returen);
        btOk = (Button) findViewById(R.id.bt_target_ensure);
        btDelete = (Button) findViewById(R.id.bt_target_delete);
        edRare = (EditText) findViewById(R.id.ed_temp_rare);
        edMedrare = (EditText) findViewById(R.id.ed_temp_medrare);
        edMedinum = (EditText) findViewById(R.id.ed_temp_medinum);
        edWelldone = (EditText) findViewById(R.id.ed_temp_welldone);
        edName = (EditText) findViewById(R.id.ed_temp_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        Tool.changeFonts(this);
        initialize();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View bottom = findViewById(R.id.bottom_logo);
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) bottom
                .getLayoutParams();
        params.width = dm.widthPixels;
        int bottomHeight = dm.widthPixels * 146 / 640;
        params.height = bottomHeight;
        bottom.setLayoutParams(params);
    }

    private void initialize() {
        unit = SettingUtility.getTemperatureUnit();
        btReturn.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        btOk.setOnClickListener(this);
        mFoodImpl = new FoodImpl(mContext);

        if (getIntent().getExtras() != null)
            type = getIntent().getExtras().getInt("type");

        if (type == FoodInfoType.CREATE_NEW_TYPE) {
            tvTitle.setText(getResources().getString(R.string.custom));
            btDelete.setVisibility(View.GONE);
        } else {
            tvTitle.setText(getResources().getString(R.string.food_info));
            // A temperature equal to Utils.UNSET leaves its field blank.
            mCurrent = mFoodImpl.getFoodByUUID(getIntent().getExtras().getString("uuid"));
            if (mCurrent.Rare != Utils.UNSET)
                edRare.setText(String.valueOf(Utils.getTempValue(unit, mCurrent.Rare)));
            if (mCurrent.MedRare != Utils.UNSET)
                edMedrare.setText(String.valueOf(Utils.getTempValue(unit, mCurrent.MedRare)));
            if (mCurrent.Medium != Utils.UNSET)
                edMedinum.setText(String.valueOf(Utils.getTempValue(unit, mCurrent.Medium)));
            if (mCurrent.WellDone != Utils.UNSET)
                edWelldone.setText(String.valueOf(Utils.getTempValue(unit, mCurrent.WellDone)));
            edName.setText(mCurrent.Display);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == btReturn) {
            finish();
        } else if (v == btDelete) {
            // Deletes from storage and returns the uuid with isCreate=false, so the caller removes
            // it from its grid.
            mFoodImpl.delete(mCurrent.Uid);

            Intent data = new Intent();
            data.putExtra("uuid", mCurrent.Uid);
            data.putExtra("isCreate", false);
            setResult(RESULT_OK, data);
            finish();
        } else if (v == btOk) {
            // In create mode a new Food gets a 32-character id (a random UUID with its dashes
            // removed) and the custom icon; an existing food keeps its Uid.
            if (mCurrent == null) {
                mCurrent = new Food();
                mCurrent.Uid = UUID.randomUUID().toString().replace("-", "");
                mCurrent.ResourceId = R.drawable.ic_home_type_custom;
            }
            mCurrent.Default = 0;
            // This value is overwritten two lines below by the name field's text, even when that
            // text is empty.
            mCurrent.Display = getResources().getString(R.string.custom);
            mCurrent.Rare = getTempByUnit(edRare);
            mCurrent.MedRare = getTempByUnit(edMedrare);
            mCurrent.Medium = getTempByUnit(edMedinum);
            mCurrent.WellDone = getTempByUnit(edWelldone);
            mCurrent.Display = edName.getText().toString();
            mFoodImpl.insert(mCurrent);
            // Only creation sets a result; after editing an existing food the activity finishes
            // without one.
            if (type == FoodInfoType.CREATE_NEW_TYPE) {
                Intent data = new Intent();
                data.putExtra("uuid", mCurrent.Uid);
                data.putExtra("isCreate", true);
                setResult(RESULT_OK, data);
            }
            mCurrent = null;
            finish();
        }

    }

    /**
     * Reads a field as a whole number in the user's unit and converts it for storage; for example,
     * "60" becomes setTempValue(unit, 60). Text that is not an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int getTempByUnit(EditText et) {
        // -65535 marks a temperature that was left empty
        int i = TextUtils.isEmpty(et.getText().toString()) ? Utils.UNSET
                : Integer.valueOf(et.getText().toString());
        return Utils.setTempValue(unit, i);
    }

}
