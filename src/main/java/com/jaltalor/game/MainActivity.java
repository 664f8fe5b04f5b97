/*
 * The launcher activity. It inflates the layout and binds the ad manager to the activity and its
 * root view. It then installs a floating image view at the ad manager's right-edge gravity and
 * offsets, and only then starts the device report that fetches the ad config. sendMsg() keeps the
 * last message the ad layer sends so it can be checked.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.ConfigKeys;
import com.jaltalor.ad.ConfigManager;
import com.jaltalor.util.Logger;

/** The launcher: binds the ad layer to its containers, installs the floating view and asks for the ad config. */
public class MainActivity extends Activity {
    public String lastMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.main, null);
        // The view must be the content view before bindActivity(), which looks up the ad
        // containers inside it.
        setContentView(rootView);
        AdManager ads = AdManager.getInstance();
        ads.bindActivity(this, rootView);
        ImageView floating = new ImageView(this);
        floating.setImageResource(R.drawable.floating);
        // The four offsets are read at indexes 0 to 3 of getRightOffsetPx.
        com.petterp.floatingx.FloatingX.install(this, ConfigKeys.floatingViewTag, floating, ads.getRightGravity(),
                ads.getRightOffsetPx(0), ads.getRightOffsetPx(1), ads.getRightOffsetPx(2), ads.getRightOffsetPx(3));
        // Comes last, because the reply may rebuild ad units that need the bound activity and its
        // containers.
        ConfigManager.reportDeviceInfo();
    }

    public void sendMsg(String msg) {
        lastMsg = msg;
        Logger.logInfo("game: message " + msg);
    }
}
