package com.bellarex.thermometer.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentInterface {
    /**
     * Starts cls with the extras in bundle (may be null); a requestCode of -1 asks for no result.
     */
    public static void IntentAll(Activity act, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(act, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        act.startActivityForResult(intent, requestCode);
    }
}
