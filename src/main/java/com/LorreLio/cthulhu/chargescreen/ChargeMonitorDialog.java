/*
 * Activity that offers to enable the charge screen: the enable button writes true to
 * battery_screen_state, the preference BatteryReceiver checks before reacting to power events, and
 * then closes. Tapping the outer area or the close button just finishes without changing the
 * setting.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.content.SharedPreferences;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoStore;

public class ChargeMonitorDialog extends BaseActivity {
    private View outerView;
    private View card;
    private View closeButton;
    private View enableButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.dialog_cm);
    }

    @Override
    protected void initViews() {
        outerView = findView(R.id.cmd_outer);
        card = findView(R.id.cmd_card);
        closeButton = findView(R.id.cmd_close_btn);
        enableButton = findView(R.id.cmd_enable);
    }

    @Override
    protected void initData() {
        outerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Consumes clicks on the card so they don't close the dialog
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences storage = PotoStore.getPreferences("setting");
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background before the activity finishes.
                storage.edit().putBoolean("battery_screen_state", true).apply();
                finish();
            }
        });
    }
}
