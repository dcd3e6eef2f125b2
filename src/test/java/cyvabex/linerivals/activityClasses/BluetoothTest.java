/*
 * Robolectric tests that drive the Bluetooth lobby, the device list, BluetoothService and the
 * Bluetooth game through shadow sockets. Every service reports to the collector Handler, which
 * copies each message into reports. Sockets from simulated incoming connections go into sockets,
 * so a test can feed the other phone's bytes and read what this phone sent. The service's threads
 * run for real, so waitFor polls a condition and then idles the main looper to deliver their
 * reports. tearDown stops every service, including the static lobby connection.
 */
package cyvabex.linerivals.activityClasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.graphics.PointF;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.bluetooth.BluetoothService;
import cyvabex.linerivals.R;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * PHONE is the address this phone connects out to; FOUND is the phone that calls in or turns
     * up in discovery.
     */
    private static final String PHONE = "00:11:22:33:44:55", FOUND = "00:11:22:33:44:66";
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<BluetoothService> services = new ArrayList<>();
    private final List<BluetoothSocket> sockets = new ArrayList<>();
    private final List<Message> reports = new ArrayList<>();
    /**
     * The looper recycles a message after dispatch, so a copy is kept instead of the original.
     */
    private final Handler collector = new Handler(Looper.getMainLooper(), m -> reports.add(Message.obtain(m)));

    @Before
    public void setUp() {
        // These static flags outlive a single test, so they are reset to keep a tutorial state
        // from changing the activities here.
        MainActivity.firstLaunch = MainActivity.tutorialStarted = false;
        // The adapter starts enabled; the lobby test switches it off itself.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // The static connection set by the lobby or by game() also has threads, so it is stopped
        // along with the others.
        services.add(BluetoothSettingsActivity.connection);
        for (BluetoothService service : services) if (service != null) service.stopAll();
    }

    /** Bounded wait for the service's threads, then their reports are handled. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 polls of 5 ms, about 10 s; the assert turns a timeout into a failure instead
        // of a hang.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) Thread.sleep(5);
        assertTrue(done.getAsBoolean());
        // Runs the reports that the service threads posted to the collector on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other phone sends one message. */
    private static void feed(BluetoothSocket socket, byte... message) throws Exception {
        // The looper is emptied first, so waiting for it to become non-idle means the read thread
        // posted something for this message.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(socket).getInputStreamFeeder().write(message);
        shadowOf(socket).getInputStreamFeeder().flush();
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private BluetoothDevice phone(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** A service called by another phone. */
    private BluetoothService connected() throws Exception {
        BluetoothService service = new BluetoothService(adapter, collector);
        services.add(service);
        service.startListening();
        // Reflection reaches the accept thread's server socket; deviceConnected simulates the
        // other phone calling in and returns that side's socket.
        BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "acceptThread"), "serverSocket");
        sockets.add(shadowOf(server).deviceConnected(phone(FOUND, "Other")));
        // Waits until the service reports state 3, reached here after the simulated incoming
        // connection.
        waitFor(() -> service.getState() == 3);
        return service;
    }

    @Test
    public void lobbyConnectsToChosenPhoneAndStartsGameWhenBothAreReady() throws Exception {
        // With the adapter off, the lobby offers the request to turn it on.
        shadowOf(adapter).setEnabled(false);
        BluetoothSettingsActivity lobby = Robolectric.buildActivity(BluetoothSettingsActivity.class).setup().get();
        View[] search = {lobby.findViewById(R.id.layoutSearch), lobby.findViewById(R.id.layoutDiscoverable)};
        // The first answer, RESULT_CANCELED, must leave both search layouts unclickable at alpha
        // 0.6; RESULT_OK must make them clickable at alpha 1.
        for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            lobby.findViewById(R.id.textOn).performClick();
            shadowOf(adapter).setEnabled(answer == Activity.RESULT_OK);
            // The turn-on request this click started is answered with the current answer.
            shadowOf(lobby).receiveResult(shadowOf(lobby).getNextStartedActivity(), answer, null);
            for (View layout : search) {
                assertEquals(answer == Activity.RESULT_OK, layout.isClickable());
                assertEquals(answer == Activity.RESULT_OK ? 1f : 0.6f, layout.getAlpha(), 0);
            }
        }
        // Once Bluetooth is on, the lobby holds a static connection in state 1.
        BluetoothService service = BluetoothSettingsActivity.connection;
        assertEquals(1, service.getState());
        lobby.findViewById(R.id.buttonFind).performClick();
        Intent list = shadowOf(lobby).getNextStartedActivity();
        assertEquals(BluetoothDeviceListActivity.class.getName(), list.getComponent().getClassName());
        // The shadow device hands out this one client socket, so creating it here gives the test
        // the same socket the service will connect with.
        BluetoothSocket socket = phone(PHONE, "Opponent").createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Returning PHONE from the device list makes the lobby connect to it.
        shadowOf(lobby).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra(BluetoothDeviceListActivity.deviceAddressKey, PHONE));
        waitFor(() -> service.getState() == 3);
        TextView status = lobby.findViewById(R.id.textBluetoothStatus);
        ViewSwitcher panels = lobby.findViewById(R.id.viewswitcher);
        assertEquals(lobby.getString(R.string.textBluetoothConnectedTo) + "Opponent", status.getText().toString());
        assertEquals(1, panels.getDisplayedChild());

        // Two taps, one byte from the opponent, then a third tap.
        View ready = lobby.findViewById(R.id.textReady);
        ready.performClick();
        ready.performClick();
        feed(socket, (byte) 10);
        ready.performClick();
        byte[] sent = new byte[4];
        // The sink holds exactly three bytes, so read returns 3 and the fourth slot keeps its 0.
        assertEquals(3, shadowOf(socket).getOutputStreamSink().read(sent));
        // Trace: the taps sent 10, then 20, then 10 again, and the game starts only after the
        // opponent's 10 arrived and this phone sent 10 once more.
        assertArrayEquals(new byte[] {10, 20, 10, 0}, sent);
        Intent game = shadowOf(lobby).getNextStartedActivity();
        assertEquals(BluetoothGameActivity.class.getName(), game.getComponent().getClassName());
        // This phone enters the game as player id 1 of 2 players.
        assertEquals(1, game.getIntExtra("ex_plid", -1));
        assertEquals(2, game.getIntExtra("ex_NOP", 0));

        // Closing the feeder ends the opponent's stream; the service must fall back to state 1,
        // and the lobby shows "not connected" and panel 0 again.
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> service.getState() == 1);
        assertEquals(lobby.getString(R.string.textBluetoothNotConnected), status.getText().toString());
        assertEquals(0, panels.getDisplayedChild());
    }

    @Test
    public void deviceListReturnsTheChosenPhone() {
        // With no bonded devices, a click on row 0 must not finish the activity.
        BluetoothDeviceListActivity none = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        ((ListView) none.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
        assertFalse(none.isFinishing());

        shadowOf(adapter).setBondedDevices(Collections.singleton(phone(PHONE, "Paired")));
        BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        // Each row reads as the name, a newline, then the address.
        assertEquals("Paired\n" + PHONE, ((ListView) list.findViewById(R.id.paired_devices)).getItemAtPosition(0));
        View scan = list.findViewById(R.id.button_scan);
        // Scanning starts discovery and hides the scan button.
        scan.performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.GONE, scan.getVisibility());
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone(FOUND, "Found")));
        // Idling lets the activity's receiver handle the ACTION_FOUND broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals("Found\n" + FOUND, found.getItemAtPosition(0));
        // Choosing a found phone must stop discovery and return its address with RESULT_OK.
        found.performItemClick(null, 0, 0);
        assertFalse(adapter.isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(FOUND, shadowOf(list).getResultIntent().getStringExtra(BluetoothDeviceListActivity.deviceAddressKey));
        assertTrue(list.isFinishing());
    }

    @Test
    public void serviceFallsBackToListeningAndStops() throws Exception {
        // A new service is in state 0 until it listens.
        assertEquals(0, new BluetoothService(adapter, collector).getState());
        // the shadow's one client socket, closed: connecting fails
        phone(PHONE, "Opponent").createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        BluetoothService service = connected();
        // Only reports from the failed connect onward are checked.
        reports.clear();
        // Connecting over the closed socket fails, and the service must return to state 1.
        service.connect(adapter.getRemoteDevice(PHONE), true);
        waitFor(() -> service.getState() == 1);
        service.stopAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Each report is written as what:obj, or what:arg1 when obj is null.
        String seen = "";
        for (Message m : reports) seen += m.what + ":" + (m.obj != null ? m.obj : m.arg1) + " ";
        // Three reports, each with what 1 and arg1 2, 1 and then 0.
        assertEquals("1:2 1:1 1:0 ", seen);
    }

    @Test
    public void serviceFramesMessages() throws Exception {
        BluetoothService service = connected();
        // The second report after connecting carries what 2 and the caller's name "Other".
        assertEquals("2:Other", reports.get(1).what + ":" + reports.get(1).obj);
        service.write(new byte[] {20});
        service.sendPosition(12.5f, 300f, 2);
        // ByteBuffer is big-endian by default: two 4-byte floats, then one byte, 9 bytes in all.
        byte[] position = ByteBuffer.allocate(9).putFloat(12.5f).putFloat(300f).put((byte) 2).array();
        byte[] sent = new byte[11];
        // The one-byte write plus the 9-byte position make 10 bytes, sent in that order.
        assertEquals(10, shadowOf(sockets.get(0)).getOutputStreamSink().read(sent));
        assertArrayEquals(position, Arrays.copyOfRange(sent, 1, 10));
        // byteAt(sent, 1) must give sent[0] = 20 and byteAt(position, 9) must give position[8] =
        // 2, so the index counts from 1.
        assertEquals(20, service.byteAt(sent, 1));
        assertEquals(2, service.byteAt(position, 9));

        reports.clear();
        // Each fed message must come back as one report with arg1 equal to its length (9, then 1)
        // and obj equal to its bytes, keeping message boundaries.
        feed(sockets.get(0), position);
        feed(sockets.get(0), (byte) 30);
        assertEquals(9, reports.get(0).arg1);
        assertArrayEquals(position, (byte[]) reports.get(0).obj);
        assertEquals(1, reports.get(1).arg1);
        assertArrayEquals(new byte[] {30}, (byte[]) reports.get(1).obj);
    }

    /** A game started from the lobby, connected. */
    private BluetoothGameActivity game(int playerId) throws Exception {
        // Each call connects a new service and adds its socket, so the first game owns sockets[0]
        // and the second sockets[1].
        BluetoothSettingsActivity.connection = connected();
        Intent start = new Intent().putExtra("ex_plid", playerId).putExtra("ex_NOP", 2);
        return Robolectric.buildActivity(BluetoothGameActivity.class, start).setup().get();
    }

    private static List<PointF> arc(float r, double from, double sweep, int n) {
        // n + 1 points on a circle of radius r round (400, 240), from angle from through from +
        // sweep; with n 24 and a full sweep the last point equals the first.
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double t = from + sweep * i / n;
            points.add(new PointF(400 + (float) (r * Math.cos(t)), 240 + (float) (r * Math.sin(t))));
        }
        return points;
    }

    private static List<PointF> points(float... xy) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) points.add(new PointF(xy[i], xy[i + 1]));
        return points;
    }

    private static int action(int i, int n) {
        // The first point is ACTION_DOWN, the last ACTION_UP and every other one ACTION_MOVE.
        return i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
    }

    /** Touches on player's board; what it sends goes to the other phone. */
    private void draw(BluetoothGameActivity a, int player, List<PointF> points) throws Exception {
        int n = points.size();
        for (int i = 0; i < n; i++)
            a.onTouch(a.boardView, MotionEvent.obtain(0, 0, action(i, n), points.get(i).x * a.scaleX, points.get(i).y * a.scaleY, 0));
        InputStream sent = shadowOf(sockets.get(player)).getOutputStreamSink();
        // Every touch point must go out as one 9-byte position message.
        assertEquals(n * 9, sent.available());
        byte[] position = new byte[9];
        for (int i = 0; i < n; i++) {
            sent.read(position);
            // Player 0's bytes go into socket 1 and player 1's into socket 0, so the other game
            // receives them.
            feed(sockets.get(1 - player), position);
        }
    }

    private static void loop(BluetoothGameActivity a, float r) {
        // 25 points of a full circle are passed straight to processMessage as the opponent's
        // positions, bypassing the sockets.
        List<PointF> points = arc(r, 0, 2 * Math.PI, 24);
        for (int i = 0; i < 25; i++)
            a.processMessage(ByteBuffer.allocate(9).putFloat(points.get(i).x).putFloat(points.get(i).y).put((byte) action(i, 25)).array(), 9);
    }

    @Test
    public void bothPhonesBuildTheSameTrackAndRace() throws Exception {
        // a is player 0 and draws both loops, radius 200 and then 80; b only receives them, yet
        // both must build the same outline and line.
        BluetoothGameActivity a = game(0), b = game(1);
        draw(a, 0, arc(200, 0, 2 * Math.PI, 24));
        draw(a, 0, arc(80, 0, 2 * Math.PI, 24));
        assertEquals(a.trackModel.getOutline(), b.trackModel.getOutline());
        assertEquals(a.trackModel.getLine(), b.trackModel.getLine());

        // d: the side behind the start line
        int d = a.trackModel.isPastLine(new PointF(540, 250)) ? 1 : -1;
        // x 540 and 560 lie 140 and 160 from the centre, between the two loops; each first move
        // starts 10 behind y 240 and ends ahead of it.
        draw(a, 0, points(540, 240 + 10 * d, 540, 240 - 30 * d, 530, 240 - 60 * d));
        draw(b, 1, points(560, 240 + 10 * d, 560, 240 - 30 * d, 550, 240 - 60 * d));
        // player 0 goes once round, over the finish line
        List<PointF> round = arc(140, Math.atan2(-60 * d, 130), -6.0 * d, 40);
        // The move must start where player 0's last move ended.
        round.add(0, new PointF(530, 240 - 60 * d));
        draw(a, 0, round);
        // Player 1's second move, so both have made two moves when player 0 finishes.
        draw(b, 1, points(550, 240 - 60 * d, 545, 240 - 70 * d));

        assertArrayEquals(new int[] {2, 2}, a.moveCounts);
        assertArrayEquals(a.moveCounts, b.moveCounts);
        assertEquals(a.getString(R.string.textYouWon), a.winText.getText().toString());
        assertEquals(a.getString(R.string.textOpponentWon), b.winText.getText().toString());
        // leaving: the board view keeps no recycled bitmap to draw
        b.onBackPressed();
        assertNull(b.boardView.getDrawable());
    }

    @Test
    public void opponentCommandsActOnThisGame() throws Exception {
        BluetoothGameActivity a = game(0);
        // Each single-byte command comes from the opponent: 30 must set raceDirection to 1.
        a.processMessage(new byte[] {30}, 1);
        assertEquals(1, a.raceDirection);
        // A full circle fed as positions must leave drawState at 1; byte 55 must bring it back to
        // 0.
        loop(a, 200);
        assertEquals(1, a.drawState);
        a.processMessage(new byte[] {55}, 1);
        assertEquals(0, a.drawState);
        a.processMessage(new byte[] {21}, 1);
        // Byte 21 must show the race-again layout and make it clickable.
        assertEquals(View.VISIBLE, a.againLayout.getVisibility());
        assertTrue(a.againLayout.isClickable());
        a.processMessage(new byte[] {20}, 1);
        // the turn passed: this phone no longer starts the next race
        assertFalse(a.againLayout.isClickable());

        // Loops of radius 200 and then 80 give the game a track again.
        loop(a, 200);
        loop(a, 80);
        Object track = a.trackModel;
        a.roundFinished = true;
        // Byte 4 must clear roundFinished while keeping the same track and must count one ad
        // click.
        a.processMessage(new byte[] {4}, 1);
        assertFalse(a.roundFinished);
        assertSame(track, a.trackModel);
        assertEquals(1, a.adClickCount);
        // Byte 5 must drop the track and reset the ad click count; byte 6 must finish the game.
        a.processMessage(new byte[] {5}, 1);
        assertNull(a.trackModel);
        assertEquals(0, a.adClickCount);
        a.processMessage(new byte[] {6}, 1);
        assertTrue(a.isFinishing());
        BluetoothGameActivity b = game(0);
        // Byte 100 must also finish a newly started game.
        b.processMessage(new byte[] {100}, 1);
        assertTrue(b.isFinishing());
    }
}
