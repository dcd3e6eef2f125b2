/*
 * Feeds Bluetooth scan broadcasts to the device list. Each found phone that is not paired is added
 * to newDevicesAdapter as a "name\naddress" line, which DeviceClickListener splits at its last
 * newline. When discovery finishes, the receiver stops the progress spinner, restores the title
 * and adds a placeholder line if the scan found nothing.
 */
package cyvabex.linerivals.activityClasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyvabex.linerivals.R;

/** Lists the phones a scan finds, and ends the scan's progress when discovery finishes. */
final class DiscoveryReceiver extends BroadcastReceiver {

	private final BluetoothDeviceListActivity activity;

	DiscoveryReceiver(BluetoothDeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// paired phones are in the other list already
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				this.activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			this.activity.setProgressBarIndeterminateVisibility(false);
			this.activity.setTitle(R.string.deviceList_select_device);
			// The placeholder holds no newline, so clicking it returns nothing to the lobby.
			if (this.activity.newDevicesAdapter.getCount() == 0) {
				this.activity.newDevicesAdapter.add(this.activity.getString(R.string.deviceList_none_found));
			}
		}
	}
}
