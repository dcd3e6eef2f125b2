package cyvabex.linerivals.activityClasses;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A click on a listed phone returns its address to the lobby. */
final class DeviceClickListener implements AdapterView.OnItemClickListener {

	private final BluetoothDeviceListActivity activity;

	DeviceClickListener(BluetoothDeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// a phone's line is "name\naddress"; the "none paired" and "none found" lines hold no address
		String line = parent.getItemAtPosition(position).toString();
		int newline = line.lastIndexOf('\n');
		if (newline < 0) {
			return;
		}
		this.activity.bluetoothAdapter.cancelDiscovery();

		Intent result = new Intent();
		result.putExtra(BluetoothDeviceListActivity.deviceAddressKey, line.substring(newline + 1));
		this.activity.setResult(Activity.RESULT_OK, result);
		this.activity.finish();
	}
}
