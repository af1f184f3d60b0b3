/*
 * Drives the app's first screens through the Phone helper, whose act method takes commands such as
 * "start", "tap", "wait", "back" and "bluetooth off" and returns text in which the tests look for
 * lines like "started:", "finished:" and "toast:". Each test then checks that text, the views of
 * the current activity and the connector type read back through AppUtils. A new Phone is built in
 * setUp and closed in tearDown, so no activity or clock carries over between tests. Robolectric's
 * shadows supply the permission requests, package manager answers and dialogs that the screens
 * produce.
 */
package com.quaravex.bluetoothtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The screens that need no trailer tester: splash, scanning screen start, settings screen and
 * connector picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The line the log holds when the scanning screen launches the system intent that asks to turn
     * Bluetooth on.
     */
    private static final String PROMPT = "started: android.bluetooth.adapter.action.REQUEST_ENABLE";
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone(null);
        // The picker keeps its choice in statics, which outlive a test.
        Settingss.pintype = null;
        Settingss.shownMarker = null;
    }

    @After
    public void tearDown() {
        phone.close();
    }

    private View view(int id) {
        return phone.activity().findViewById(id);
    }

    /**
     * Reads the type through a new AppUtils on the test application, the same store the screens
     * write, as the save tests show by reading back what was tapped.
     */
    private String connectionType() {
        return new AppUtils(RuntimeEnvironment.getApplication()).getConnectionType();
    }

    @Test
    public void splashOpensScanningAfterOneSecond() throws Exception {
        phone.act("start");
        assertTrue(phone.activity() instanceof Splash);
        // 900 ms and then 100 more proves the handover comes at the one second mark and not before
        // it.
        assertFalse(phone.act("wait 900").contains("started"));
        String out = phone.act("wait 100");
        assertTrue(out, out.contains("started: ScanningActivity\n"));
        assertTrue(out, out.contains("finished: Splash\n"));
    }

    @Test
    public void scanningScreenAsksPermissionsAndShowsHomepage() throws Exception {
        String out = phone.act("start ScanningActivity");
        assertTrue(out, out.contains("started: android.content.pm.action.REQUEST_PERMISSIONS\n"));
        assertFalse(out, out.contains(PROMPT));
        // Nothing was stored before this start, so "3" is the default the scanning screen sets.
        assertEquals("3", connectionType());
        assertEquals("Connector View", ((TextView) view(R.id.settingsbutton)).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.middlelightpart1).getVisibility());
    }

    @Test
    public void permissionsAskedAgainOnlyWhileTheUserCanGrantThem() throws Exception {
        phone.act("start ScanningActivity");
        ScanningActivity activity = (ScanningActivity) phone.activity();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = asked.requestedPermissions;
        int[] answers = new int[permissions.length];
        // Every permission is denied while a rationale may still be shown, which is the case where
        // the screen must ask again.
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        for (String permission : permissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(asked.requestCode, permissions, answers);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A fresh request object proves the screen asked again, since the shadow keeps only the
        // last request.
        assertNotSame("denied", asked, again);

        // Dropping the rationale for just the first permission is enough to stop the asking, so
        // one permission denied for good ends it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        activity.onRequestPermissionsResult(asked.requestCode, permissions, answers);
        assertSame("denied for good", again, shadowOf(activity).getLastRequestedPermission());

        // Granting all of them must not bring another request either.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, permissions, answers);
        assertSame("granted", again, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void bluetoothOffPromptsAgainOnResume() throws Exception {
        phone.act("bluetooth off");
        assertTrue(phone.act("start ScanningActivity").contains(PROMPT));
        // The second "bluetooth off", while the screen is open, stands for declining the prompt;
        // the prompt must be logged again, but not once Bluetooth is on.
        assertTrue("declined", phone.act("bluetooth off").contains(PROMPT));
        assertFalse("turned on", phone.act("bluetooth on").contains(PROMPT));
    }

    @Test
    public void noBleHardwareClosesScanningScreen() throws Exception {
        phone.act("ble off");
        String out = phone.act("start ScanningActivity");
        assertTrue(out, out.contains("toast: BLE Hardware is required but not available!\n"));
        assertTrue(out, out.contains("finished: ScanningActivity\n"));
    }

    @Test
    public void settingsScreenShowsPicturesAndSavesConnector() throws Exception {
        phone.act("start ScanningActivity");
        phone.act("tap Settings");
        // radio2 stands for type "3" here, just as radio0 gives "1" further down.
        assertTrue(((RadioButton) view(R.id.radio2)).isChecked());
        phone.act("tap imageView1");
        View picture = ShadowDialog.getLatestDialog().findViewById(R.id.pinimage);
        assertEquals(R.drawable.pin4, shadowOf(picture.getBackground()).getCreatedFromResId());
        // Closes the picture dialog so the next tap reaches the settings screen.
        phone.act("back");
        phone.act("tap radio0");
        phone.act("tap Save");
        assertEquals("1", connectionType());
        assertEquals("Connector View", ((TextView) view(R.id.settingsbutton)).getText().toString());
        phone.act("tap Settings");
        assertTrue(((RadioButton) view(R.id.radio0)).isChecked());
    }

    @Test
    public void settingsSaveWithNothingCheckedWarns() throws Exception {
        phone.act("start ScanningActivity");
        phone.act("tap Settings");
        ((RadioGroup) view(R.id.radioGroup1)).clearCheck();
        assertTrue(phone.act("tap Save").contains("toast: Please Select any Connector type \n"));
        phone.act("tap Settings");
        assertTrue(((RadioButton) view(R.id.radio2)).isChecked());
    }

    @Test
    public void connectorPickerShowsOneMarkerAndSaves() throws Exception {
        phone.act("start Settingss");
        phone.act("tap radobtn2");
        // Picking radobtn4 after radobtn2 must hide the earlier marker, so only one is ever
        // visible.
        phone.act("tap radobtn4");
        assertEquals(View.INVISIBLE, view(R.id.radobtn2n).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.radobtn4n).getVisibility());
        // Called here rather than tapped, so that the stored type is read before ScanningActivity
        // starts and sets its own default.
        ((Settingss) phone.activity()).save(null);
        assertEquals("4", connectionType());
        // ScanningActivity starts only after a short delay following the save.
        assertTrue(phone.act("wait 10").contains("started: ScanningActivity\n"));
    }

    @Test
    public void connectorPickerSaveWithNothingChosenShowsError() throws Exception {
        // A type stored beforehand lets the test prove that Save with no pick keeps "2".
        new AppUtils(RuntimeEnvironment.getApplication()).setConnectionType("2");
        phone.act("start Settingss");
        phone.act("tap Save");
        assertEquals("2", connectionType());
        // The "show" output must hold the error title and message in quotes, and no start of
        // ScanningActivity may follow.
        String shown = phone.act("show");
        assertTrue(shown, shown.contains("\"Error!\""));
        assertTrue(shown, shown.contains("\"Please Select any Connector type \""));
        assertFalse(shown, shown.contains("started: ScanningActivity"));
    }
}
