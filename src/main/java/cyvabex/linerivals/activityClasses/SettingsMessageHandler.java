/*
 * Turns BluetoothService reports into lobby updates on the main looper. connected() posts the
 * device name before the CONNECTED state change, so the name is already stored when the connected
 * status is shown. Going back to listening resets the status text and the panel. A read message's
 * last byte says its type: 10 counts the opponent as ready, and 20 takes that back.
 */
package cyvabex.linerivals.activityClasses;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.BluetoothService;
import cyvabex.linerivals.R;

/** The lobby's handler: what BluetoothService reports while the lobby is shown. */
final class SettingsMessageHandler extends Handler {

	private final BluetoothSettingsActivity activity;

	SettingsMessageHandler(BluetoothSettingsActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:
				// The CONNECTING and NONE states change nothing here, and neither do other byte
				// values.
				if (message.arg1 == BluetoothService.STATE_CONNECTED) {
					this.activity.showConnectedTo(this.activity.opponentName);
					this.activity.switchPanel(true);
				} else if (message.arg1 == BluetoothService.STATE_LISTEN) {
					this.activity.statusText.setText(R.string.textBluetoothNotConnected);
					this.activity.switchPanel(false);
				}
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:
				this.activity.opponentName = (String) message.obj;
				break;
			case BluetoothService.MESSAGE_READ:
				int type = BluetoothSettingsActivity.connection.byteAt((byte[]) message.obj, message.arg1);
				if (type == 10) {
					// the opponent is ready
					this.activity.incrementReadyCount();
				} else if (type == 20) {
					// the opponent is no longer ready
					this.activity.decrementReadyCount();
				}
				break;
		}
	}
}
