package cyvabex.linerivals.activityClasses;

import android.view.View;

/** The device list's scan button: starts a scan and hides itself. */
final class ScanButtonListener implements View.OnClickListener {

	private final BluetoothDeviceListActivity activity;

	ScanButtonListener(BluetoothDeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.startScan();
		view.setVisibility(View.GONE);
	}
}
