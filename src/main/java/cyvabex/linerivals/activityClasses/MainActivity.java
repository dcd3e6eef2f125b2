package cyvabex.linerivals.activityClasses;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;

import cyvabex.linerivals.R;

/**
 * Main menu and launcher: starts a local game with 2, 3 or 4 players, Bluetooth or online play.
 */
public class MainActivity extends Activity {

    public static boolean gameSoundsEnabled = true, menuSoundsEnabled = true;
    // true until the tutorial has been seen once; kept in the "settings" preferences
    public static boolean firstLaunch;
    // set while a tutorial page was opened, so no interstitial follows it
    public static boolean tutorialStarted;

    // null until the menu has been created once
    private static SoundPool soundPool;
    private static int buttonSound;

    public static void playButtonSound() {
        if (soundPool != null)
            soundPool.play(buttonSound, 1f, 1f, 0, 0, 1f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firstLaunch = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("firstLaunch", true);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            buttonSound = soundPool.load(getApplicationContext(), R.raw.button, 1);
        }
    }

    /** the button's tag is the number of players */
    public void onClickLocalGame(View view) {
        if (menuSoundsEnabled)
            playButtonSound();
        Intent intent = new Intent(this, LocalGameActivity.class);
        intent.putExtra("ex_NOP", Integer.parseInt(view.getTag().toString()));
        startActivity(intent);
    }

    public void onClickBluetooth(View view) {
        if (menuSoundsEnabled)
            playButtonSound();
        startActivity(new Intent(this, BluetoothSettingsActivity.class));
    }

    public void onClickOnline(View view) {
        if (menuSoundsEnabled)
            playButtonSound();
        // OnlineActivity stays behind the menu after going back; bring it to the front showing its main screen
        Intent intent = new Intent(this, OnlineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MAINSCREEN", true);
        startActivity(intent);
    }
}
