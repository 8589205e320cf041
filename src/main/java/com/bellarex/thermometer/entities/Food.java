package com.bellarex.thermometer.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.util.Utils;

/**
 * A food with its four doneness targets in Celsius (-65535 for an unset one) and the level chosen
 * for a probe.
 */
public class Food implements Parcelable {
    public String Uid;
    public String Display;
    public int Rare;
    public int MedRare;
    public int Medium;
    public int WellDone;
    public int ResourceId;
    /**
     * 1 for the built-in foods of Configuration, 0 for custom ones.
     */
    public int Default;
    /**
     * The chosen level: 1 Rare, 2 MedRare, 3 Medium, 4 WellDone.
     */
    private int cur = 4;

    public void setCur(int cur) {
        this.cur = cur;
    }

    /**
     * The chosen level's target in Celsius.
     */
    public int getCurValueInt() {
        switch (cur) {
            case 1:
                return Rare;
            case 2:
                return MedRare;
            case 3:
                return Medium;
            default:
                return WellDone;
        }
    }

    /**
     * The chosen level's target in the current unit with its sign, or "" when it is unset.
     */
    public String getCurValue() {
        int value = getCurValueInt();
        if (value == Utils.UNSET) {
            return "";
        }
        int unit = SettingUtility.getTemperatureUnit();
        return Utils.getTempValue(unit, value)
                + App.getInstance().getString(unit == 1 ? R.string.temp_unit_f : R.string.temp_unit_c);
    }

    public String getCurName() {
        return App.getInstance().getResources().getStringArray(R.array.doneness)[cur - 1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Uid);
        dest.writeString(Display);
        dest.writeInt(Rare);
        dest.writeInt(MedRare);
        dest.writeInt(Medium);
        dest.writeInt(WellDone);
        dest.writeInt(ResourceId);
        dest.writeInt(Default);
        dest.writeInt(cur);
    }

    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel in) {
            Food food = new Food();
            food.Uid = in.readString();
            food.Display = in.readString();
            food.Rare = in.readInt();
            food.MedRare = in.readInt();
            food.Medium = in.readInt();
            food.WellDone = in.readInt();
            food.ResourceId = in.readInt();
            food.Default = in.readInt();
            food.cur = in.readInt();
            return food;
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };
}
