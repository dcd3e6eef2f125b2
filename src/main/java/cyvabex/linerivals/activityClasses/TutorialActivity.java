package cyvabex.linerivals.activityClasses;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import cyvabex.linerivals.R;

/**
 * Shows one tutorial page (int extra "page") over the game and closes when touched.
 */
public class TutorialActivity extends Activity {

    // the race result, the tutorial's last page
    private static final int LAST_PAGE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        int page = getIntent().getIntExtra("page", 0);
        TextView text = findViewById(R.id.textTutorial);
        text.setText(getResources().getStringArray(R.array.tutorialPages)[page]);
        MainActivity.tutorialStarted = true;

        if (page == LAST_PAGE) {
            MainActivity.firstLaunch = false;
            getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("firstLaunch", false).apply();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
