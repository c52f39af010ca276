/*
 * Robolectric tests drive the about screen, the bind screen and the launcher's device manager.
 * WearDevice.advertise stands in for real hardware by feeding scan results to the scan callbacks
 * the bind screen registers, and idle() then runs the main-looper work those results queue. Binds
 * live in DeviceViewMgr's static list, which every test reads and changes, so @Before empties it
 * first. startBind opens a bind screen from a blank activity and keeps the device its callback
 * hands back in binded.
 */
package com.teltetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetec.bluetooth.BluetoothBLE;
import com.teltetec.smartwear.R;
import com.teltetec.stub.WearDevice;
import com.teltetec.view.DeviceViewMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set by the callback given to BindActivity.start, so a test can check it is the same object
     * DeviceViewMgr now holds as its current bind.
     */
    private BluetoothBLE.DeviceInfo binded;

    @Before
    public void unbindAll() {
        // Removing index 0 on each pass relies on removeBindDev lowering the count, or the loop
        // would not end; without it, one test's binds would show up in the next.
        while (DeviceViewMgr.getBindCount() > 0) {
            DeviceViewMgr.removeBindDev(DeviceViewMgr.getBindDev(0).devInfo);
        }
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.device_list);
    }

    /**
     * Builds a fresh row from the adapter instead of reading the one on screen, so it shows
     * current data without a layout pass. Clicks on it only work through listeners the adapter
     * sets on the row itself, not through the ListView's item click listener.
     */
    private static View row(Activity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records the intent `from` started without launching it, so this builds a
     * BindActivity from that intent and runs it through setup.
     */
    private static Activity next(Activity from) {
        return Robolectric.buildActivity(BindActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private Activity startBind(String product) {
        Activity from = Robolectric.setupActivity(Activity.class);
        BindActivity.start(from, product, dev -> binded = dev);
        return next(from);
    }

    /**
     * Runs the work queued on the main looper, such as list updates from scan results, so the
     * following asserts see it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsVersionAndBackCloses() {
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("版本1.0.0", text(about.getWindow().getDecorView(), R.id.version));
        about.findViewById(R.id.nav_btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void bindListsMatchingDevicesStrongestFirstAndBindsTheTappedOne() {
        Activity bind = startBind("band");
        // Arguments are mac, name, status, product, version and rssi. Only 01 and 02 may be
        // listed: Boot has status 0 and Watch has product 1. The second advert from 01 at -10
        // neither adds a row nor changes the -70 it shows, so Strong at -40 comes before Weak.
        WearDevice.advertise("00:00:00:00:00:01", "Weak", 1, 0, 12, -70);
        WearDevice.advertise("00:00:00:00:00:02", "Strong", 1, 0, 12, -40);
        WearDevice.advertise("00:00:00:00:00:01", "Weak", 1, 0, 12, -10);
        WearDevice.advertise("00:00:00:00:00:03", "Boot", 0, 0, 12, -20);
        WearDevice.advertise("00:00:00:00:00:04", "Watch", 1, 1, 12, -20);
        idle();
        assertEquals(2, list(bind).getCount());
        assertEquals("00:00:00:00:00:01, rssi:-70", text(row(bind, 1), R.id.deviceMac));
        row(bind, 0).performClick();
        assertSame(binded, DeviceViewMgr.getCurrentBindDev().devInfo);
        assertEquals("Strong", binded.getBluetoothDeviceName());
        assertTrue(bind.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindRefusesUnsupportedAndBoundDevicesAndStopsAtTimeout() {
        // A null product filters nothing, so both devices appear, with Odd (-30) above Band (-40).
        // Odd's product 9 is refused only when it is tapped.
        Activity bind = startBind(null);
        WearDevice.advertise("00:00:00:00:00:05", "Odd", 1, 9, 10, -30);
        WearDevice.advertise("00:00:00:00:00:06", "Band", 1, 0, 10, -40);
        idle();
        row(bind, 0).performClick();
        assertEquals("绑定失败，不支持该设备", ShadowToast.getTextOfLatestToast());
        // The first tap binds Band, and the second is refused because Band is already bound.
        row(bind, 1).performClick();
        row(bind, 1).performClick();
        assertEquals("绑定失败，设备已绑定", ShadowToast.getTextOfLatestToast());

        // After 30 simulated seconds no scan callback is left, which shows the scan has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /* Also the app's start (README): it saves target/devmgr.png */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startFromLauncherBindsSwitchesAndUnbinds() throws Exception {
        // Resolves the launcher activity from the manifest by class name, which also checks that
        // the app can be started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.teltetec.smartwear");
        Activity devMgr = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 2; i++) {
            devMgr.findViewById(R.id.bind).performClick();
            Activity bind = next(devMgr);
            // The first pass binds Band (product 0) and the second binds Watch (product 1), each
            // at version 12.
            WearDevice.advertise("00:00:00:00:00:1" + i, i == 0 ? "Band" : "Watch", 1, i, 12, -40);
            idle();
            row(bind, 0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = devMgr.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels. The relative path requires the
        // target folder to exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/devmgr.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ViewGroup content = devMgr.findViewById(R.id.content);
        // The first bound device stays current, and its view fills the content area.
        assertSame(DeviceViewMgr.getBindDev(0).devView, content.getChildAt(0));
        assertEquals("Band(当前)", text(row(devMgr, 0), R.id.deviceName));
        assertEquals("手表V1.2", text(row(devMgr, 1), R.id.deviceMac));

        // Tapping a row makes that device current and swaps its view into the content area.
        row(devMgr, 1).performClick();
        assertEquals("Watch(当前)", text(row(devMgr, 1), R.id.deviceName));
        assertSame(DeviceViewMgr.getBindDev(1).devView, content.getChildAt(0));

        // Tapping the row's deviceType view unbinds Watch, and Band becomes current again.
        row(devMgr, 1).findViewById(R.id.deviceType).performClick();
        assertEquals(1, list(devMgr).getCount());
        assertEquals("Band(当前)", text(row(devMgr, 0), R.id.deviceName));
    }
}
