/*
 * Sets up a shared screen frame: a toolbar installed as the action bar, and a radio group acting
 * as a navigation bar that opens one of five screens without a transition animation.
 */
package ca.telvovel.celebrightlights;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.RadioGroup;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    RadioGroup radioGroup1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        // onCheckedChanged fires only when the selection changes, so tapping the button that is
        // already checked opens nothing.
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("nav_home", "nav_home inside1 bro"+ checkedId);
                // Each case starts its target activity with a fresh Intent; a checkedId matching
                // no case, such as -1 after clearCheck, is ignored.
                switch (checkedId) {
                    case R.id.nav_color:
                         Log.i("nav_color", "Nav Color Selected");

                        Intent intent = new Intent(getBaseContext(), ColorActivity.class);
                        startActivity(intent);
                        // Passing 0 for both the enter and exit animations right after
                        // startActivity suppresses the transition.
                        overridePendingTransition(0,0);
                        break;
                    case R.id.nav_preset:

                        Log.i("nav_color", "Nav Preset Selected");

                        intent = new Intent(getBaseContext(), PresetActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        break;

                    case R.id.nav_pattern:
                        Log.i("nav_pattern", "Nav Pattern Selected");

                        intent = new Intent(getBaseContext(), PatternActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        break;

                    case R.id.nav_schedule:
                        Log.i("nav_schedule", "Nav Schedule Selected");

                        intent = new Intent(getBaseContext(), ScheduleActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        break;

                    // Opens IndividualBulbActivity, although the log text names Home.
                    case R.id.nav_bulbs:
                        Log.i("nav_home", "Nav Home Selected");

                        intent = new Intent(getBaseContext(), IndividualBulbActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        break;
                }
            }
        });
        // The layout's toolbar replaces the default action bar, so the theme must not supply its
        // own.
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
    }
}
