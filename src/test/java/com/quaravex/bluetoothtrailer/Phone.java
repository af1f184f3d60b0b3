package com.quaravex.bluetoothtrailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host: plays the phone and its user under Robolectric. It starts the app's activities
 * as the manifest joins them, passes time, taps views and prints what came of each action.
 */
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<TrailerTester> testers = new ArrayList<>();
    private final StringBuilder printed = new StringBuilder();
    private final PrintStream echo;
    private int toasts;
    private boolean prompted;

    /**
     * A phone with Bluetooth LE and Bluetooth on. echo, when not null, gets every line printed.
     */
    public Phone(PrintStream echo) {
        this.echo = echo;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Carries out one action and returns what it printed.
     */
    public String act(String line) throws InterruptedException {
        int from = printed.length();
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "ble":
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, onOff(arg));
                break;
            case "bluetooth":
                shadowOf(adapter).setEnabled(onOff(arg));
                // The answer to the prompt brings the app's screen back.
                if (prompted) {
                    prompted = false;
                    front().resume();
                }
                break;
            case "start":
                launch(arg.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(pkg)
                        : new Intent().setClassName(pkg, pkg + "." + arg));
                break;
            case "wait":
                for (long left = Long.parseLong(arg); left > 0; left -= 10) {
                    Thread.sleep(Math.min(10, left));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                    settle();
                }
                break;
            case "tap":
                View view = dialog() != null ? find(dialog().getWindow().getDecorView(), arg) : null;
                if (view == null) {
                    view = find(front().get().getWindow().getDecorView(), arg);
                }
                if (view == null) {
                    throw new IllegalArgumentException("nothing to tap: " + arg);
                }
                view.performClick();
                break;
            case "pick":
                AdapterView<?> list = dialog() == null ? null : list(dialog().getWindow().getDecorView());
                int row = Integer.parseInt(arg);
                if (list == null || row >= list.getCount()) {
                    throw new IllegalArgumentException("no row " + arg);
                }
                list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
                break;
            case "back":
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    front().get().onBackPressed();
                }
                break;
            case "show":
                print("screen: " + front().get().getClass().getSimpleName());
                show(front().get().getWindow().getDecorView(), "");
                if (dialog() != null) {
                    print("dialog:");
                    show(dialog().getWindow().getDecorView(), "");
                }
                break;
            case "tester":
                String[] tester = arg.split("\\s+", 2);
                testers.add(new TrailerTester(tester[0], tester.length > 1 ? tester[1] : ""));
                break;
            case "lights":
                for (TrailerTester t : testers) {
                    t.setLights(arg);
                }
                break;
            case "unplug":
                for (TrailerTester t : testers) {
                    t.unplug();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
        settle();
        return printed.substring(from);
    }

    /**
     * Ends the app's activities.
     */
    public void close() {
        for (ActivityController<? extends Activity> controller : activities) {
            controller.close();
        }
    }

    public Activity activity() {
        return front().get();
    }

    private ActivityController<? extends Activity> front() {
        if (activities.isEmpty()) {
            throw new IllegalStateException("no screen: the app is not running");
        }
        return activities.get(activities.size() - 1);
    }

    private static boolean onOff(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException("on or off, not " + word);
        }
        return word.equals("on");
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (intent == null || app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new IllegalArgumentException("no such activity: " + intent);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : front();
        if (below != null) {
            below.pause();
        }
        activities.add(Robolectric.buildActivity(type, intent));
        front().setup();
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Runs what is due, then reports new toasts, started activities (starting the app's own) and
     * finished ones.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            print("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg)) {
                print("started: " + intent.getComponent().getShortClassName().substring(1));
                launch(intent);
            } else {
                print("started: " + intent.getAction());
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && !prompted) {
                    prompted = true;
                    front().pause();
                }
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                print("finished: " + controller.get().getClass().getSimpleName());
                boolean wasFront = controller == front();
                activities.remove(controller);
                controller.close();
                if (wasFront && !activities.isEmpty()) {
                    front().restart().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The view whose id is name, else the one whose text is name, else the one that shows the
     * drawable name (the clear button has neither id nor text).
     */
    private View find(View view, String name) {
        View byText = null;
        View byDrawable = null;
        for (View v : shown(view, new ArrayList<>())) {
            if (name.equals(idName(v))) {
                return v;
            }
            if (byText == null && v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                byText = v;
            }
            if (byDrawable == null && drawable("=", v.getBackground()).equals("=" + name)) {
                byDrawable = v;
            }
        }
        return byText != null ? byText : byDrawable;
    }

    private AdapterView<?> list(View view) {
        for (View v : shown(view, new ArrayList<>())) {
            if (v instanceof AdapterView) {
                return (AdapterView<?>) v;
            }
        }
        return null;
    }

    /**
     * The visible views below view, itself included; lists without their rows.
     */
    private static List<View> shown(View view, List<View> into) {
        if (view.getVisibility() == View.VISIBLE) {
            into.add(view);
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), into);
                }
            }
        }
        return into;
    }

    private void show(View root, String indent) {
        for (View v : shown(root, new ArrayList<>())) {
            StringBuilder line = new StringBuilder();
            String id = idName(v);
            if (id != null) {
                line.append(id).append(' ');
            }
            line.append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                line.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                line.append(" checked");
            }
            if (v instanceof ImageView) {
                line.append(drawable(" image=", ((ImageView) v).getDrawable()));
            }
            line.append(drawable(" background=", v.getBackground()));
            if (id != null || line.indexOf("\"") >= 0) {
                print(indent + line);
            }
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int row = 0; row < list.getCount(); row++) {
                    print(indent + "  row " + row + ":");
                    show(list.getAdapter().getView(row, null, list), indent + "    ");
                }
            }
        }
    }

    private String drawable(String label, Drawable drawable) {
        int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return own(res) ? label + app.getResources().getResourceEntryName(res) : "";
    }

    /**
     * The name of the view's id, for the app's own resource ids.
     */
    private String idName(View v) {
        return own(v.getId()) ? app.getResources().getResourceEntryName(v.getId()) : null;
    }

    private static boolean own(int res) {
        return res >>> 24 == 0x7f;
    }

    private void print(String line) {
        printed.append(line).append('\n');
        if (echo != null) {
            echo.println(line);
        }
    }
}
