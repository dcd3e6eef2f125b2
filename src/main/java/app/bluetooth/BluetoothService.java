package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * One RFCOMM connection between two phones. Accepting, connecting and reading run on their own
 * threads; what they find out is sent to the handler.
 */
public class BluetoothService {

	// Handler message codes (what), with what they carry
	public static final int MESSAGE_STATE_CHANGE = 1; // arg1: the new state
	public static final int MESSAGE_DEVICE_NAME = 2; // obj: the connected phone's name
	public static final int MESSAGE_READ = 3; // arg1: byte count, obj: a copy of the bytes read

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// Both phones use the same name and UUID
	private static final String SERVICE_NAME = "LineRaceBluetooth";
	private static final UUID SERVICE_UUID = UUID.fromString("2627395e-2268-44c6-9b69-bb28917aeabf");

	private final BluetoothAdapter adapter;
	private volatile Handler handler;
	private int state;

	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	public BluetoothService(BluetoothAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
		this.state = STATE_NONE;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized int getState() {
		return this.state;
	}

	private synchronized void setState(int state) {
		this.state = state;
		this.handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	private synchronized void stopThreads(boolean withAccept) {
		if (this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (withAccept && this.acceptThread != null) {
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
	}

	/** Waits for the other phone to connect. */
	public synchronized void startListening() {
		stopThreads(false);
		if (this.acceptThread == null) {
			this.acceptThread = new AcceptThread();
			this.acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to the chosen phone; listening goes on until the connection stands. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		stopThreads(false);
		this.connectThread = new ConnectThread(device, secure);
		this.connectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		stopThreads(true);
		this.connectedThread = new ConnectedThread(socket);
		this.connectedThread.start();
		this.handler.obtainMessage(MESSAGE_DEVICE_NAME, device.getName()).sendToTarget();
		setState(STATE_CONNECTED);
	}

	public synchronized void stopAll() {
		stopThreads(true);
		setState(STATE_NONE);
	}

	// A failed or lost connection goes back to listening, unless it was ended on purpose
	private synchronized void connectionEnded(Thread thread) {
		if (thread == this.connectThread || thread == this.connectedThread) {
			startListening();
		}
	}

	public void write(byte[] message) {
		ConnectedThread connection;
		synchronized (this) {
			if (this.state != STATE_CONNECTED) {
				return;
			}
			connection = this.connectedThread;
		}
		connection.write(message);
	}

	/** Sends a touch in one message: float x, float y, then the action as a byte. */
	public void sendPosition(float x, float y, int action) {
		write(ByteBuffer.allocate(9).putFloat(x).putFloat(y).put((byte) action).array());
	}

	/** A message's type is its last byte. */
	public int byteAt(byte[] buffer, int bufferSize) {
		return buffer[bufferSize - 1];
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;

		AcceptThread() {
			BluetoothServerSocket socket = null;
			try {
				socket = BluetoothService.this.adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			} catch (IOException e) {
				// Bluetooth is off: nothing to accept
			}
			this.serverSocket = socket;
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			if (this.serverSocket == null) {
				return;
			}
			try {
				socket = this.serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (BluetoothService.this) {
				if (BluetoothService.this.acceptThread == this) {
					connected(socket, socket.getRemoteDevice());
					return;
				}
			}
			close(socket);
		}

		void cancel() {
			try {
				if (this.serverSocket != null) {
					this.serverSocket.close();
				}
			} catch (IOException e) {
				// closing anyway
			}
			// also wakes an accept that the close did not end
			interrupt();
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private final boolean secure;
		private volatile BluetoothSocket socket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			this.secure = secure;
		}

		@Override
		public void run() {
			// discovery slows a connection down
			BluetoothService.this.adapter.cancelDiscovery();
			try {
				if (this.secure) {
					this.socket = this.device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				} else {
					this.socket = this.device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
				}
				this.socket.connect();
			} catch (IOException e) {
				close(this.socket);
				connectionEnded(this);
				return;
			}
			synchronized (BluetoothService.this) {
				if (BluetoothService.this.connectThread == this) {
					BluetoothService.this.connectThread = null;
					connected(this.socket, this.device);
					return;
				}
			}
			close(this.socket);
		}

		void cancel() {
			close(this.socket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream input = this.socket.getInputStream();
				int count;
				while ((count = input.read(buffer)) >= 0) {
					BluetoothService.this.handler.obtainMessage(MESSAGE_READ, count, -1,
							Arrays.copyOf(buffer, count)).sendToTarget();
				}
			} catch (IOException e) {
				// the connection is lost
			}
			close(this.socket);
			connectionEnded(this);
		}

		void write(byte[] message) {
			try {
				this.socket.getOutputStream().write(message);
			} catch (IOException e) {
				// the read thread reports the connection lost
			}
		}

		void cancel() {
			close(this.socket);
			// also wakes a read that the close did not end
			interrupt();
		}
	}

	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}
}
