/*
 * Walks the food list screen and its editor as a user would: listing built-in and saved foods,
 * picking one, adding a food, and editing and deleting a custom one. Screens are chained by hand.
 * open takes the intent the previous screen started, builds that screen from it and keeps it in
 * request. deliver feeds a finished screen's result back to the screen that asked, using that same
 * intent. Temperatures are typed and shown in unit 1 (°F), while the store holds Celsius.
 */
package com.bellarex.thermometer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.test.TestShotViewAct;
import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.bean.impl.FoodImpl;
import com.bellarex.thermometer.entities.Food;
import com.bellarex.thermometer.ui.view.ShotView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FoodChoiceActivityTest extends GrillTest {
    /**
     * Intent that opened the last screen built by open. deliver must be given this same object so
     * Robolectric can match it to the request code.
     */
    private Intent request;

    private <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the oldest pending start, so each open consumes one start.
        request = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /**
     * Taps the food in cell i.
     */
    static void pick(FoodChoiceActivity list, int i) {
        ((ViewGroup) list.mFoodAdapter.getView(i, null, list.gvFoodChoice)).getChildAt(0).performClick();
    }

    private static void deliver(Activity to, Intent request, Activity finished) {
        // A finishing screen is required, so a result is never delivered from a screen that has
        // not ended.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static String field(Activity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /**
     * Saves a food straight through FoodImpl with Uid "<name>-id". -65535 in a target marks it as
     * unset.
     */
    private Food custom(String name, int rare, int medRare, int medium, int wellDone) {
        Food food = new Food();
        food.Uid = name + "-id";
        food.Display = name;
        food.Rare = rare;
        food.MedRare = medRare;
        food.Medium = medium;
        food.WellDone = wellDone;
        new FoodImpl(app).insert(food);
        return food;
    }

    @Test
    public void theListShowsTheEightDefaultFoodsThenTheSavedOnesAndReturnsTheOnePicked() {
        // Eight built-in foods plus these two saved ones give 10 cells. The built-ins come first,
        // in the order of R.array.defaultfood, then the saved foods in insertion order.
        custom("Ribs", 60, 65, 70, 75);
        custom("Duck", -65535, -65535, -65535, 80);
        FoodChoiceActivity list = Robolectric.buildActivity(FoodChoiceActivity.class).setup().get();
        String[] defaults = app.getResources().getStringArray(R.array.defaultfood);
        assertEquals(10, list.gvFoodChoice.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(defaults[i], list.mFoodAdapter.getItem(i).Display);
        }
        assertEquals("Ribs", list.mFoodAdapter.getItem(8).Display);
        assertEquals("Duck", list.mFoodAdapter.getItem(9).Display);

        // Tapping cell 1 finishes the list with RESULT_OK and returns that Food parcelled under
        // the extra "data".
        pick(list, 1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(defaults[1], ((Food) shadowOf(list).getResultIntent().getParcelableExtra("data")).Display);
    }

    @Test
    public void aNewFoodIsTypedInTheChosenUnitKeptInCelsiusListedAndReturned() {
        SettingUtility.setTemperatureUnit(1);
        FoodChoiceActivity list = Robolectric.buildActivity(FoodChoiceActivity.class).setup().get();
        // The add button opens the editor with the custom title and no delete button, since there
        // is nothing saved to delete yet.
        list.findViewById(R.id.bt_addnew).performClick();
        FoodTypeInfoActivity editor = open(list, FoodTypeInfoActivity.class);
        assertEquals(app.getString(R.string.custom), field(editor, R.id.tv_title));
        assertEquals(View.GONE, editor.findViewById(R.id.bt_target_delete).getVisibility());

        type(editor, R.id.ed_temp_name, "Brisket");
        // Rare is left blank and is stored as -65535. 140 °F → 60 °C, 150 °F → 65.6 rounded to 66,
        // and 203 °F → 95 °C.
        type(editor, R.id.ed_temp_medrare, "140");
        type(editor, R.id.ed_temp_medinum, "150");
        type(editor, R.id.ed_temp_welldone, "203");
        editor.findViewById(R.id.bt_target_ensure).performClick();
        // The list saves the editor's result, lists it at cell 8 after the defaults, and itself
        // finishes returning it.
        deliver(list, request, editor);

        Food saved = list.mFoodAdapter.getItem(8);
        assertEquals("Brisket", saved.Display);
        assertEquals(-65535, saved.Rare);
        assertEquals(60, saved.MedRare);
        assertEquals(66, saved.Medium);
        assertEquals(95, saved.WellDone);
        assertEquals(saved.Uid, ((Food) shadowOf(list).getResultIntent().getParcelableExtra("data")).Uid);
    }

    @Test
    public void aCustomFoodIsEditedInTheChosenUnitAndDeletingItResetsTheProbeThatShowedIt() {
        SettingUtility.setTemperatureUnit(1);
        // Stored in Celsius: 60 and 80 appear in the editor as 140 and 176 °F, and Rare appears
        // blank.
        Food ribs = custom("Ribs", -65535, 60, 70, 80);
        TestShotViewAct screen = Robolectric.buildActivity(TestShotViewAct.class).setup().get();
        ShotView probe = screen.findViewById(R.id.test_shot_view);

        // Edit: unset targets are blank, the others in °F; OK saves without a result.
        FoodChoiceActivity list = openFromProbe(screen, probe);
        pick(list, 8);
        FoodTypeInfoActivity editor = open(list, FoodTypeInfoActivity.class);
        assertEquals(app.getString(R.string.food_info), field(editor, R.id.tv_title));
        assertEquals("", field(editor, R.id.ed_temp_rare));
        assertEquals("140", field(editor, R.id.ed_temp_medrare));
        assertEquals("176", field(editor, R.id.ed_temp_welldone));
        // 185 °F is stored as 85 °C, which a fresh FoodImpl reads back.
        type(editor, R.id.ed_temp_welldone, "185");
        editor.findViewById(R.id.bt_target_ensure).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(85, new FoodImpl(app).getFoodByUUID(ribs.Uid).WellDone);

        // Back in the list, Back returns the picked food to the probe.
        list.findViewById(R.id.bt_returen).performClick();
        // listRequest is used because opening the editor replaced request.
        deliver(screen, listRequest, list);
        assertEquals("Ribs", ((TextView) probe.findViewById(R.id.shot_view_display)).getText());

        // Delete: gone from the store and the list, and the probe falls back to the first food.
        list = openFromProbe(screen, probe);
        pick(list, 8);
        editor = open(list, FoodTypeInfoActivity.class);
        editor.findViewById(R.id.bt_target_delete).performClick();
        // After the delete, the list drops back to the eight built-in foods.
        deliver(list, request, editor);
        assertNull(new FoodImpl(app).getFoodByUUID(ribs.Uid));
        assertEquals(8, list.mFoodAdapter.getCount());
        list.findViewById(R.id.bt_returen).performClick();
        deliver(screen, listRequest, list);
        // The probe's food was deleted, so it is expected to show the first built-in food.
        assertEquals(app.getResources().getStringArray(R.array.defaultfood)[0],
                ((TextView) probe.findViewById(R.id.shot_view_display)).getText());
    }

    /**
     * Intent that opened the list from the probe. It is kept apart because opening the editor
     * overwrites request.
     */
    private Intent listRequest;

    /**
     * Opens the list as a user does: tap the probe's dial area, choose the food type row in the
     * popup, then follow the started activity.
     */
    private FoodChoiceActivity openFromProbe(TestShotViewAct screen, ShotView probe) {
        probe.findViewById(R.id.show_view_dev_c).performClick();
        // The popup is the latest PopupWindow the app has shown.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_food_type).performClick();
        FoodChoiceActivity list = open(screen, FoodChoiceActivity.class);
        listRequest = request;
        idleFor(1);
        return list;
    }
}
