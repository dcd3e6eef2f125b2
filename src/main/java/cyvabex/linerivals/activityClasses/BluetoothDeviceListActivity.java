/*
 * Lets the user pick a Bluetooth device: bonded devices fill one list at start, and pressing scan
 * runs discovery whose results are meant for newDevicesAdapter. Both lists share
 * deviceClickListener. discoveryReceiver is registered for device-found and discovery-finished
 * broadcasts in onCreate and unregistered in onDestroy. The result is preset to RESULT_CANCELED,
 * and deviceAddressKey names the extra the caller reads the address from.
 */
package cyvabex.linerivals.activityClasses;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

import cyvabex.linerivals.R;

public class BluetoothDeviceListActivity extends Activity {
	/**
	 * BluetoothSettingsActivity.connectToDevice reads the chosen address from the result extras
	 * under this key.
	 */
	public static String deviceAddressKey = "device_address";

	BluetoothAdapter bluetoothAdapter;

	/**
	 * Backs the discovered-devices list; the paired list uses an adapter local to onCreate.
	 */
	ArrayAdapter<String> newDevicesAdapter;

	private AdapterView.OnItemClickListener deviceClickListener = new DeviceClickListener(this);

	private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);

	/**
	 * Shows the scanning title and progress, cancels any discovery already running, then starts a
	 * fresh one.
	 */
	final void startScan() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.deviceList_scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// find out whether device is already scanning
		if (this.bluetoothAdapter.isDiscovering()) {
			this.bluetoothAdapter.cancelDiscovery();
		}

		// start device discovery
		this.bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.activity_device_list);

		// Preset so that leaving without a selection reports RESULT_CANCELED to the caller.
		this.setResult(Activity.RESULT_CANCELED);

		Button scanButton = findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new ScanButtonListener(this));

		ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		this.newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(this.deviceClickListener);

		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(this.newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(this.deviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The same receiver gets a second filter; onDestroy removes both with one
		// unregisterReceiver call.
		this.registerReceiver(discoveryReceiver, filter);

		// Get the local Bluetooth adapter
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			// The paired title is shown only when there is at least one bonded device.
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// Each row is the device name, a line break, then its address.
				pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			// With nothing bonded, a single text row takes the place of devices.
			String noDevices = getResources().getText(R.string.deviceList_none_paired).toString();
			pairedDevicesArrayAdapter.add(noDevices);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (this.bluetoothAdapter != null) {
			// Stops a scan left running by startScan so it does not outlive the screen.
			this.bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}

}
