package cyvabex.linerivals.activityClasses;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.BluetoothService;

/** The Bluetooth game's handler: each message the opponent sends goes to processMessage. */
final class GameMessageHandler extends Handler {

	private final BluetoothGameActivity activity;

	GameMessageHandler(BluetoothGameActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == BluetoothService.MESSAGE_READ) {
			this.activity.processMessage((byte[]) message.obj, message.arg1);
		}
	}
}
