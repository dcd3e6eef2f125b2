/*
 * Bluetooth lobby: turns the adapter on or off, makes the device discoverable, picks an opponent
 * through BluetoothDeviceListActivity and connects the static BluetoothService, which
 * BluetoothGameActivity later reuses. Once connected, each side toggles ready by sending 10 or 20,
 * and readyCount counts ready players; reaching 2 starts the game, with playerId telling who is
 * host. onResume takes the connection's handler back after a game and clears the ready state.
 */
package cyvabex.linerivals.activityClasses;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.bluetooth.BluetoothService;
import cyvabex.linerivals.R;

public class BluetoothSettingsActivity extends Activity {

	/**
	 * Static so BluetoothGameActivity can take it over; onCreate creates one and enabling
	 * Bluetooth replaces it.
	 */
	public static BluetoothService connection;

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;

	private BluetoothAdapter bluetoothAdapter;

    /**
     * Set from readyCount when this side turns ready: 0 if it is first, 1 if the opponent already
     * was, and 0 means host in the game.
     */
    private int playerId;
    private int readyCount;
    /**
     * Whether this side has pressed ready; cleared with readyCount on every resume.
     */
    private boolean isReady;


	/**
	 * Used in status texts; onResume shows the connected status only when it is non-null.
	 */
	String opponentName = null;

	private TextView titleLabel;
	private TextView onLabel;
	private TextView offLabel;
	private TextView findOpponentLabel;
	private TextView discoverableLabel;
	private TextView readyLabel;
	private TextView disconnectLabel;

	TextView statusText;

	private ViewSwitcher viewSwitcher;

	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	private final Handler connectionHandler = new SettingsMessageHandler(this);

	/**
	 * Connects to the device whose address the list activity returned under deviceAddressKey,
	 * passing the secure flag chosen by the request code.
	 */
	private void connectToDevice(Intent data, boolean secure) {
		String address = data.getExtras().getString(BluetoothDeviceListActivity.deviceAddressKey);
		BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
		connection.connect(device, secure);
	}

	void showConnectedTo (String deviceName){
		this.statusText.setText(getString(R.string.textBluetoothConnectedTo) + deviceName);
	}

	/**
	 * Stops at 0, so an extra not-ready signal cannot push the count negative.
	 */
	final void decrementReadyCount (){
		if (this.readyCount > 0){
			this.readyCount = this.readyCount - 1;
		}
	}

	/**
	 * Starts the game only on the step that reaches exactly 2.
	 */
	final void incrementReadyCount (){
		this.readyCount = this.readyCount + 1;
        if (this.readyCount == 2){
            startGame();

        }
	}

	private void loadAd(){

        AdView bluetoothAd = findViewById(R.id.adView);

        AdRequest.Builder adBuilder = new AdRequest.Builder();

		adBuilder.addTestDevice("");
		adBuilder.addTestDevice("");

		AdRequest adRequest = adBuilder.build();

		bluetoothAd.loadAd(adRequest);
	}

	private void setStatusText (String newText){
		this.statusText.setText(newText);
	}

	/**
	 * Asks only when the adapter is not already connectable and discoverable, for 5 * 60 = 300
	 * seconds.
	 */
	private void requestDiscoverable() {
		if (this.bluetoothAdapter.getScanMode() !=
				BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 5 * 60);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * ex_plid becomes localPlayerId in the game; ex_NOP carries readyCount, which is 2 when
	 * reached from incrementReadyCount.
	 */
	private void startGame(){
        if (MainActivity.menuSoundsEnabled) {
            MainActivity.playButtonSound();
        }
		Intent i = new Intent(this, BluetoothGameActivity.class);

		i.putExtra("ex_plid", this.playerId);
		i.putExtra("ex_NOP", this.readyCount);
		startActivity(i);
	}

	/**
	 * ORs into the current flags: KitKat and later get sticky immersive mode with hidden
	 * navigation, Jelly Bean only hides the status bar over a stable full-screen layout, and older
	 * versions keep the flags as they were.
	 */
	public void hideSystemUi(){
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		int immerseFlags = getWindow().getDecorView().getSystemUiVisibility();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immerseFlags = immerseFlags
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				immerseFlags = immerseFlags
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				immerseFlags = immerseFlags | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
		}
		getWindow().getDecorView().setSystemUiVisibility(immerseFlags);
	}

	/**
	 * Toggles clickability on both the row layouts and their buttons, so neither takes clicks
	 * while disabled; only the rows fade, to 0.6.
	 */
	public void setSearchButtonsEnabled(boolean enabled){

		View makeDiscoverable = findViewById(R.id.layoutDiscoverable);
		View findOpponent = findViewById(R.id.layoutSearch);
        View discoverableButton = findViewById(R.id.buttonDiscoverable);
        View findButton = findViewById(R.id.buttonFind);

		makeDiscoverable.setClickable(enabled);
		findOpponent.setClickable(enabled);


        discoverableButton.setClickable(enabled);
        findButton.setClickable(enabled);



		float alpha;
		if (enabled){
			alpha = 1f;
		} else {
			alpha = 0.6f;
		}

		makeDiscoverable.setAlpha(alpha);
		findOpponent.setAlpha(alpha);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE_SECURE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					connectToDevice(data, true);
				}
				break;
			case REQUEST_CONNECT_DEVICE_INSECURE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					connectToDevice(data, false);
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// A fresh service replaces the one from onCreate and starts listening now that
					// Bluetooth is on.
					connection = new BluetoothService(this.bluetoothAdapter, connectionHandler);
					connection.startListening();
					setSearchButtonsEnabled(true);
				} else {
					// User did not enable Bluetooth or an error occurred
					setStatusText(getString(R.string.textBluetoothOff));
                    setSearchButtonsEnabled(false);
				}
				break;
		}
	}


	@Override
	public void onBackPressed() {
		if (connection != null) {
			// Leaving the lobby stops the shared service.
			connection.stopAll();
		}
		super.onBackPressed();
	}

	public void onClickChangeReadyStatus(View view) {

		// While not connected the click does nothing, not even the button sound.
		if (connection.getState() != BluetoothService.STATE_CONNECTED){
			//will not send messages and change state when not connected
			return;
		}

		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}

		byte[] message;

		// Becoming ready sends 10; playerId takes the count before this side is added, and the
		// increment may start the game at once. Becoming unready sends 20. The write still runs
		// after startGame, because startActivity only queues the launch.
		if (!isReady){
			// player changes from not ready to ready
			message = new byte[1];
			message[0] = (byte) 10;
			setStatusText(getString(R.string.textBluetoothWaitFor) + opponentName);
			isReady = true;
			playerId = readyCount;
			incrementReadyCount();
		}
		else {
			message = new byte[1];
			message[0] = (byte) 20;
			isReady = false;
			setStatusText(getString(R.string.textBluetoothConnectedTo) + opponentName);
			decrementReadyCount();
		}

		connection.write(message);

	}

	public void onClickDisconnect(View view) {

		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}

		// Shows the unconnected panel, then restarts the service in listening mode so a new
		// opponent can connect.
		switchPanel(false);

		if (connection != null) {
			connection.stopAll();
			connection.startListening();
		}
	}

	public void onClickGoBack(View view) {
		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}
		onBackPressed();
	}

	public void onClickMakeDiscoverable(View view) {
		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}
		requestDiscoverable();
	}

	public void onClickOff(View view) {
		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}
		// Turns Bluetooth off without asking and disables the search buttons.
		this.bluetoothAdapter.disable();
		setStatusText(getString(R.string.textBluetoothOff));
        setSearchButtonsEnabled(false);
	}

	public void onClickOn(View view) {
		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}
		// The system dialog asks to enable Bluetooth; its answer returns to onActivityResult as
		// REQUEST_ENABLE_BT.
		if (!this.bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			Toast.makeText(getApplicationContext(), R.string.textBluetoothAlreadyOn, Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickScanSecure(View view) {
		if (MainActivity.menuSoundsEnabled) {
			MainActivity.playButtonSound();
		}
		// A device picked in the list returns as REQUEST_CONNECT_DEVICE_SECURE and is connected
		// securely.
		Intent intent = new Intent(this, BluetoothDeviceListActivity.class);
		startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_settings);

		loadAd();
		hideSystemUi();

		// Get local Bluetooth adapter
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		Typeface font1 = Typeface.createFromAsset(getAssets(), "");
		Typeface font2 = Typeface.createFromAsset(getAssets(), "");


		this.titleLabel = findViewById(R.id.textTitle);
		this.titleLabel.setTypeface(font1);
		this.onLabel = findViewById(R.id.textOn);
		this.onLabel.setTypeface(font2);
		this.offLabel = findViewById(R.id.textOff);
		this.findOpponentLabel = findViewById(R.id.textFindOpponent);
		this.discoverableLabel = findViewById(R.id.textDiscoverable);
		this.readyLabel = findViewById(R.id.textReady);
		this.readyLabel.setTypeface(font2);
		this.disconnectLabel = findViewById(R.id.textDisconnect);
		this.disconnectLabel.setTypeface(font2);
		this.discoverableLabel.setTypeface(font2);
		this.offLabel.setTypeface(font2);
		this.findOpponentLabel.setTypeface(font2);

		this.viewSwitcher = findViewById(R.id.viewswitcher);

		// Panels slide in from the left and out to the right on each switch.
		this.slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		this.slideOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		this.viewSwitcher.setInAnimation(this.slideInAnimation);
		this.viewSwitcher.setOutAnimation(this.slideOutAnimation);

		// If the adapter is null, then Bluetooth is not supported
		if (this.bluetoothAdapter == null) {
			// Without an adapter the menu is hidden and statusText stays unset, so onResume checks
			// for a null adapter before using it.
			Toast.makeText(getApplicationContext(), R.string.textBluetoothNotSupported, Toast.LENGTH_LONG).show();
			findViewById(R.id.idBluetoothMenu).setVisibility(View.INVISIBLE);
		} else {

			this.statusText = findViewById(R.id.textBluetoothStatus);

			connection = new BluetoothService(this.bluetoothAdapter, this.connectionHandler);

			if (connection != null) { //should maybe be removed

				// Listens only when Bluetooth is on and the service is idle; when it is off, the
				// search buttons stay disabled until onClickOn succeeds.
				if (bluetoothAdapter.isEnabled() && connection.getState() == BluetoothService.STATE_NONE) {
                    connection.startListening();
                    setSearchButtonsEnabled(true);
				} else if (!bluetoothAdapter.isEnabled()) {
					setStatusText(getString(R.string.textBluetoothOff));
                    setSearchButtonsEnabled(false);
				}
			}

			this.readyCount = 0;
			this.isReady = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			connection.stopAll();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideSystemUi();
		if (bluetoothAdapter == null) {
			// Bluetooth is not supported, the menu stays hidden
		} else if (!bluetoothAdapter.isEnabled()) {
			this.statusText.setText(getString(R.string.textBluetoothOff));
		} else {

			if (connection != null) {


                // BluetoothGameActivity points the service at its own handler, so it is taken back
                // here.
                connection.setHandler(this.connectionHandler);

				// After a game that kept the link, the opponent is shown; if the service is
				// listening again, the unconnected panel returns.
				if (opponentName != null && connection.getState() == BluetoothService.STATE_CONNECTED) {
					this.statusText.setText(getString(R.string.textBluetoothConnectedTo) + opponentName);
				} else if (connection.getState() == BluetoothService.STATE_LISTEN) {
					switchPanel(false);
					this.statusText.setText(getString(R.string.textBluetoothNotConnected));
				}
			}
		}
		// Ready state is cleared on each resume, so after a game both players press ready again.
		this.isReady = false;
		this.readyCount = 0;
	}

	/**
	 * Child 1 is the connected panel and child 0 the other; each branch moves only when the wrong
	 * child shows, so repeated calls leave it in place.
	 */
	void switchPanel(boolean showConnectedPanel) {

		if (this.viewSwitcher.getDisplayedChild() == 0 && showConnectedPanel){
			this.viewSwitcher.showNext();
		}
		if (this.viewSwitcher.getDisplayedChild() == 1 && !showConnectedPanel){
			this.viewSwitcher.showPrevious();
		}
	}
}
