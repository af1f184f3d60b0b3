package com.quaravex.bluetoothtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Scanning, connecting, showing the lights, the connector panel, disconnecting and Back, with the
 * trailer tester stand-in, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String BRAKE_TOAST = "Continuous use of electric brake may trigger thermal protection device. ";
    private Phone phone;
    private ScanningActivity activity;

    @Before
    public void setUp() throws Exception {
        phone = new Phone(null);
        phone.act("start ScanningActivity");
        activity = (ScanningActivity) phone.activity();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    private void connect() throws Exception {
        phone.act("tester " + ADDRESS + " Trailer Tester");
        phone.act("tap scanbutton");
        phone.act("wait 3000");
        phone.act("pick 0");
        phone.act("wait 100");
    }

    /**
     * The tester's lights change, and a poll tick has read them.
     */
    private void lights(String bits) throws Exception {
        phone.act("lights " + bits);
        phone.act("wait 600");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The truck lights shown, the aux/backup buttons lit and the connector boxes ticked.
     */
    private String lit() {
        StringBuilder lit = new StringBuilder();
        String[] names = {"left-turn", "left-brake", "left-running", "right-turn", "right-brake", "right-running"};
        int[] ids = {R.id.middlelightpart1, R.id.middlelightpart2, R.id.middlelightpart3,
                R.id.middlelightrightpart1, R.id.middlelightrightpart2, R.id.middlelightrightpart3};
        for (int i = 0; i < ids.length; i++) {
            if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                lit.append(names[i]).append(' ');
            }
        }
        int[] buttons = {R.id.auxbutton, R.id.voltbutton};
        String[] buttonNames = {"aux", "backup"};
        for (int i = 0; i < buttons.length; i++) {
            if (shadowOf(activity.findViewById(buttons[i]).getBackground()).getCreatedFromResId() == R.drawable.bottomlight) {
                lit.append(buttonNames[i]).append(' ');
            }
        }
        LinearLayout boxes = activity.findViewById(R.id.rightview);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            View row = boxes.getChildAt(i);
            CheckBox box = row instanceof LinearLayout ? (CheckBox) ((LinearLayout) row).getChildAt(0) : null;
            if (box != null && box.isChecked()) {
                lit.append('[').append(box.getText()).append("] ");
            }
        }
        return lit.toString().trim();
    }

    @Test
    public void scanListsEachTesterOnceAfterThreeSeconds() throws Exception {
        phone.act("tester " + ADDRESS + " Trailer Tester");
        phone.act("tap scanbutton");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        phone.act("wait 2900");
        assertNull(ShadowDialog.getLatestDialog());
        phone.act("wait 100");
        String shown = phone.act("show");
        assertTrue(shown, shown.contains("deviceName TextView \"Trailer Tester\"\n"));
        assertTrue(shown, shown.contains("deviceAddress TextView \"" + ADDRESS + "\"\n"));
        assertTrue(shown, shown.contains("deviceRssi TextView \"RSSI: -60 dBm\"\n"));
        assertFalse(shown, shown.contains("row 1:"));
    }

    @Test
    public void scanWithNothingFoundHidesSpinnerAfterFifteenSeconds() throws Exception {
        phone.act("tap scanbutton");
        phone.act("wait 14900");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        phone.act("wait 100");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.findViewById(R.id.scanbutton).isEnabled());
    }

    @Test
    public void scanRefusedWhileConnectedOrBluetoothOff() throws Exception {
        connect();
        assertTrue(phone.act("tap scanbutton").contains("toast: Device Already Connected\n"));
        phone.act("tap disconnectbutton");
        phone.act("bluetooth off");
        assertTrue(phone.act("tap scanbutton").contains("started: android.bluetooth.adapter.action.REQUEST_ENABLE\n"));
    }

    @Test
    public void connectPollsTheFourthServicesCharacteristic() throws Exception {
        connect();
        assertEquals("Status: Connected", text(R.id.status));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        phone.act("lights 00011010");
        String shown = phone.act("wait 600") + phone.act("show");
        assertTrue(shown, shown.contains("char_details_hex_value TextView \"0x1A\"\n"));
        assertTrue(shown, shown.contains("char_details_decimal_value TextView \"26\"\n"));
    }

    @Test
    public void lightsFollowTheTestersValue() throws Exception {
        connect();
        lights("00011010");
        assertEquals("left-turn left-running right-turn right-running", lit());
        lights("00100100");
        assertEquals("aux backup", lit());
    }

    @Test
    public void labelCyclesThroughLitLightsAndEmptiesWhenAllOff() throws Exception {
        connect();
        lights("00000011");
        assertEquals(" Electric Brake", text(R.id.statuslight));
        phone.act("wait 1000");
        assertEquals(" Trailer Running Light", text(R.id.statuslight));
        phone.act("wait 2000");
        assertEquals(" Electric Brake", text(R.id.statuslight));
        lights("00000000");
        assertEquals("", text(R.id.statuslight));
    }

    @Test
    public void electricBrakeHeldWarnsEveryFiveSeconds() throws Exception {
        connect();
        phone.act("lights 00000001");
        assertFalse(phone.act("wait 4400").contains(BRAKE_TOAST));
        assertTrue(phone.act("wait 1200").contains(BRAKE_TOAST));
        assertTrue(phone.act("wait 5000").contains(BRAKE_TOAST));
    }

    @Test
    public void connectorViewTicksLitLightsAndClearRedraws() throws Exception {
        connect();
        lights("00011010");
        phone.act("tap settingsbutton");
        assertEquals("Truck View", text(R.id.settingsbutton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newlayout).getVisibility());
        assertEquals("left-turn left-running right-turn right-running [Tail/Marker Lights] "
                + "[Left Turn/Stop Lights] [Right Turn/Stop Lights]", lit());
        phone.act("tap clear_clik");
        assertFalse(lit(), lit().contains("["));
        phone.act("wait 600");
        assertTrue(lit(), lit().contains("[Tail/Marker Lights]"));
        phone.act("tap settingsbutton");
        assertEquals("Connector View", text(R.id.settingsbutton));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.newlayout).getVisibility());
    }

    @Test
    public void disconnectDropsLinkAndStopsPolling() throws Exception {
        connect();
        lights("00011010");
        assertTrue(phone.act("tap disconnectbutton").contains("toast: Device Disconnected!\n"));
        assertEquals("Status: Disconnected", text(R.id.status));
        assertEquals("", lit());
        assertEquals("", text(R.id.statuslight));
        lights("00000001");
        assertEquals("", lit());
    }

    @Test
    public void disconnectWithNoLinkShowsNoToast() throws Exception {
        assertFalse(phone.act("tap disconnectbutton").contains("toast"));
        assertEquals("Status: Disconnected", text(R.id.status));
    }

    @Test
    public void lostLinkSeenByPollAndNullValueDisconnect() throws Exception {
        connect();
        lights("00011010");
        phone.act("unplug");
        phone.act("wait 600");
        assertEquals("Status: Disconnected", text(R.id.status));
        assertEquals("", lit());

        connect();
        assertEquals("Status: Connected", text(R.id.status));
        activity.processData("null");
        phone.act("wait 600");
        assertEquals("Status: Disconnected", text(R.id.status));
    }

    @Test
    public void backDropsTheLinkAndGoesHome() throws Exception {
        connect();
        String out = phone.act("back");
        assertTrue(out, out.contains("started: android.intent.action.MAIN\n"));
        assertTrue(out, out.contains("finished: ScanningActivity\n"));
        android.bluetooth.BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .getBluetoothGatts().get(0);
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void settingsSaveRedrawsLightsWhenConnected() throws Exception {
        connect();
        lights("00011010");
        phone.act("tap Settings");
        phone.act("tap radio0");
        phone.act("tap Save");
        phone.act("wait 600");
        assertEquals("Status: Connected", text(R.id.status));
        assertEquals("left-brake left-running right-brake right-running", lit());

        // Saved while the four-pin connector panel is open, then a seven-pin light comes on.
        phone.act("tap settingsbutton");
        phone.act("tap Settings");
        phone.act("tap radio2");
        phone.act("tap Save");
        lights("00100000");
        assertEquals("backup", lit());
    }

    @Test
    public void destroyedScreenStopsPollingAndTimers() throws Exception {
        connect();
        lights("00000011");
        // As on a rotation: this screen is destroyed and a new one made.
        activity.recreate();
        phone.act("wait 10");
        String label = text(R.id.statuslight);
        lights("00011010");
        phone.act("wait 1000");
        assertEquals("left-brake left-running right-brake right-running", lit());
        assertEquals(label, text(R.id.statuslight));
    }

    @Test
    public void processDataFollowsEachConnectorsBits() throws Exception {
        String[][] cases = {
                // type, value, what is lit
                {"1", "00011010", "left-brake left-running right-brake right-running [Running Lights] [Break Lights]"},
                {"1", "00010000", "right-turn [Right Turn Lights]"},
                {"2", "00100001", "left-brake right-brake backup [Break Lights] [Reverse Lights]"},
                {"2", "00001010", "left-turn left-running right-running [Running Lights] [Left Turn Lights]"},
                {"3", "00110101", "left-brake right-turn right-brake aux backup [Electric Brakes] "
                        + "[Battery/Auxillary Power] [Right Turn/Stop Lights] [Back Up Lights]"},
                {"4", "00101111", "left-turn left-brake left-running right-brake right-running aux backup "
                        + "[Running Lights] [Break Lights] [Left Turn Lights] [Reverse Lights] [12Volts/Auxillary]"},
        };
        AppUtils utils = new AppUtils(activity);
        for (String[] c : cases) {
            utils.setConnectionType(c[0]);
            phone.act("tap settingsbutton");
            activity.processData(c[1]);
            assertEquals(c[0] + " " + c[1], c[2], lit());
            phone.act("tap settingsbutton");
        }
    }

    @Test
    public void labelListFollowsConnectorType() {
        AppUtils utils = new AppUtils(activity);
        utils.setConnectionType("3");
        activity.showstatus3("00011011");
        assertEquals(" Electric Brake| Trailer Running Light|Brake Light|null", labels());
        activity.showstatus3("00001000");
        assertEquals("Left Turn Light|null|null|null", labels());

        // Type 1 ignores position 7 and lists right turn before left; a light gone off is dropped.
        utils.setConnectionType("1");
        activity.showstatus3("00011011");
        assertEquals(" Trailer Running Light|Brake Light|null|null", labels());
        activity.showstatus3("00011000");
        assertEquals("Brake Light|null|null|null", labels());
        activity.showstatus3("00010000");
        assertEquals("Right Turn Light|null|null|null", labels());
    }

    private static String labels() {
        return ScanningActivity.arry1[1] + "|" + ScanningActivity.arry1[2] + "|" + ScanningActivity.arry1[3]
                + "|" + ScanningActivity.arry1[4];
    }

    @Test
    public void brakeWarningWindowEndsWhenTheBitDrops() {
        int toasts = ShadowToast.shownToastCount();
        activity.processData("00000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.processData("00000000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
