/*
 * Drives ACGroupManager end to end under Robolectric, against CloudStandIn, which is started
 * before each test and stopped after it. Each call gets a Wait as its callback, and Wait.get pumps
 * the main looper, where deliver posts outcomes, until one arrives, then returns the result or
 * throws the error. show and mistake wrap this for calls expected to succeed or to fail, and print
 * each outcome. Sign-in is set up by writing the user id and token straight into preferences, so
 * switching users between calls needs no request.
 */
package com.bradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACGroupMgr;
import com.bradalin.service.ACHome;
import com.bradalin.service.ACHomeUser;
import com.bradalin.service.ACRoom;
import com.bradalin.service.ACUserDevice;
import com.bradalin.stub.CloudStandIn;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.Consumer;

/**
 * Robolectric supplies the application, preferences, Settings and the main looper that Wait.get
 * idles to run posted callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private CloudStandIn cloud;
    private ACGroupMgr mgr;

    /* A callback whose result the main thread waits for; a failure is thrown. */
    private static class Wait<T> implements PayloadCallback<T>, VoidCallback {
        /**
         * Written by callbacks that run on the main looper inside get's idle call, so the same
         * test thread reads them back and no synchronisation is needed.
         */
        private boolean done;
        private T result;
        private ACException error;

        public void success(T result) {
            this.result = result;
            done = true;
        }

        public void success() {
            done = true;
        }

        public void error(ACException e) {
            error = e;
            done = true;
        }

        /**
         * Polls up to 1000 times, idling the main looper to run any callback deliver has posted
         * and sleeping 10 ms so the worker can finish its request; that is roughly ten seconds
         * before it stops waiting.
         */
        public T get() throws Exception {
            for (int i = 0; !done && i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The callback's ACException is rethrown as it is, so mistake can read its error code.
            if (error != null) {
                throw error;
            }
            return result;
        }
    }

    /* Makes the call, waits for its result and prints it. */
    private static <T> T show(String what, Consumer<Wait<T>> call) throws Exception {
        Wait<T> wait = new Wait<>();
        call.accept(wait);
        T result = wait.get();
        // A VoidCallback leaves result null, so its success prints as "done".
        System.out.println(what + ": " + (result == null ? "done" : result));
        return result;
    }

    /* Makes a call that must fail, prints the error and gives its code. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static int mistake(String what, Consumer<Wait> call) throws Exception {
        try {
            // The raw cast lets one helper take a call of any result type, since only the error
            // matters here.
            show(what, (Consumer) call);
        } catch (ACException e) {
            System.out.println(what + ": error " + e.getErrorCode() + ", " + e.getMessage());
            return e.getErrorCode();
        }
        // Reached only when the call succeeded, or when no outcome arrived in time.
        throw new AssertionError(what + " did not fail");
    }

    /**
     * Stores the id and token where ACGroupManager.call and ACHelper read them, so the next call
     * is made and signed as this user.
     */
    private static void signIn(long userId, String token) {
        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_USERID, String.valueOf(userId));
        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_TOKEN, token);
    }

    @Before
    public void start() throws Exception {
        // AC.context must be set first, because PreferencesUtils and the signing both read it.
        AC.init(RuntimeEnvironment.getApplication(), "teltetec", "smartwear");
        // Every test starts in mode 0, whatever mode an earlier test left set.
        ACConfiguration.setMode(0);
        cloud = CloudStandIn.start("1:alice:token-a", "2:bob:token-b");
        signIn(1, "token-a");
        // AC caches one manager in a static field, so every test shares the same instance and its
        // worker thread.
        mgr = AC.groupMgr();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Checks whether LogUtil currently writes, by logging one line and looking for it in
     * Robolectric's captured log.
     */
    private static boolean logs() {
        ShadowLog.clear();
        LogUtil.d("SdkTest", "x");
        return ShadowLog.getLogsForTag("SdkTest").size() > 0;
    }

    /**
     * Expects setMode to switch debug logging and both addresses together, and a router set with
     * setRouterAddr to be remembered for each mode separately.
     */
    @Test
    public void configurationFollowsModeAndKeepsRouterPerMode() {
        ACConfiguration.setMode(0);
        assertTrue(logs());
        assertEquals("http://test.ablecloud.cn:9001", ACConfiguration.getAppGatewayAddr());
        assertEquals("test.ablecloud.cn:5000", ACConfiguration.getRouterAddr());
        ACConfiguration.setRouterAddr("sandbox.router:1");

        ACConfiguration.setMode(2);
        assertEquals(false, logs());
        assertEquals("http://production.ablecloud.cn:9001", ACConfiguration.getAppGatewayAddr());
        assertEquals("production.ablecloud.cn:5000", ACConfiguration.getRouterAddr());
        ACConfiguration.setRouterAddr("online.router:2");

        // Calling AC.init again must not reset the router set for the current mode, and going back
        // to mode 0 must restore the router set for it earlier.
        AC.init(RuntimeEnvironment.getApplication(), "teltetec", "smartwear");
        assertEquals("online.router:2", ACConfiguration.getRouterAddr());
        ACConfiguration.setMode(0);
        assertEquals("sandbox.router:1", ACConfiguration.getRouterAddr());
    }

    /**
     * Expects an ACContext to carry the user id, AUTH_TIMEOUT as text, a signature made with the
     * token stored by signIn, the model and release from Build, and the ANDROID_ID from Settings.
     */
    @Test
    public void contextIsSignedWithTheStoredToken() throws Exception {
        signIn(42, "secret");
        Settings.Secure.putString(AC.context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        ACContext context = new ACContext("major", "sub", 42);
        assertEquals("42", context.getUserId());
        assertEquals("300", context.getTimeout());
        // The signature is recomputed from the context's own timestamp and nonce, so the check
        // holds whatever time and random nonce it drew.
        assertEquals(ACHelper.sign("secret", "300", context.getTimestamp(), context.getNonce()), context.getSignature());
        // sign joins timeout, timestamp and nonce with nothing between them, so these three pieces
        // are signed as one sentence under the key "key"; %064x keeps the hex at 64 digits even
        // when the digest starts with zero bits.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                ACHelper.sign("key", "The quick brown fox", " jumps over the lazy", " dog"));
        assertEquals("AndroidOS:" + Build.MODEL, context.getOs());
        assertEquals(Build.VERSION.RELEASE, context.getVersion());
        assertEquals("dev-1", context.getDeviceID());

        // The two-argument context has no subdomain, signature or nonce; ACGroupManager.request
        // leaves such null headers out.
        ACContext plain = new ACContext("major", 7);
        assertNull(plain.getSubDomain());
        assertNull(plain.getSignature());
        assertNull(plain.getNonce());
    }

    /**
     * The SDK's example (README): playing the app's part, which started the SDK and stored a user as
     * sign-in would, it takes a home through its life against the cloud stand-in, printing each result.
     */
    @Test
    public void example() throws Exception {
        // The explicit type argument gives show its T, which a lambda alone can't supply, so
        // getHomeId can be chained.
        long home = SdkTest.<ACHome>show("createHome", w -> mgr.createHome("Home", w)).getHomeId();
        show("changeHomeName", w -> mgr.changeHomeName(home, "House", w));
        ACRoom bed = show("createRoom", w -> mgr.createRoom(home, "Bedroom", w));
        ACRoom kitchen = show("createRoom", w -> mgr.createRoom(home, "Kitchen", w));
        ACUserDevice band = show("addDeviceToHome", w -> mgr.addDeviceToHome(home, bed.getRoomId(), "band-1", w));
        // This overload places the device by room name; the assertion below expects "Bedroom" to
        // resolve to the room created above.
        ACUserDevice watch = show("addDeviceToHome", w -> mgr.addDeviceToHome("watch", "watch-1", home, "Bedroom", w));
        // No room is named "Study" yet; the test later deletes the room ring landed in, then
        // expects two rooms and ring in none.
        ACUserDevice ring = show("addDeviceToHome", w -> mgr.addDeviceToHome("ring", "ring-1", home, "Study", w));
        assertEquals(bed.getRoomId(), watch.getRoomId());
        show("moveDeviceToRoom", w -> mgr.moveDeviceToRoom(home, bed.getRoomId(), kitchen.getRoomId(), band.getDeviceId(), w));
        List<ACUserDevice> inKitchen = show("listRoomDevices", w -> mgr.listRoomDevices(home, kitchen.getRoomId(), w));
        assertEquals(1, inKitchen.size());
        // Taking band out of the kitchen is expected to leave it in no room, which the sum at the
        // end checks.
        show("removeDeviceFromRoom", w -> mgr.removeDeviceFromRoom(home, kitchen.getRoomId(), band.getDeviceId(), w));
        show("deleteDeviceFromHome", w -> mgr.deleteDeviceFromHome(home, watch.getDeviceId(), w));
        show("deleteRoom", w -> mgr.deleteRoom(home, ring.getRoomId(), w));
        String code = show("getHomeShareCode", w -> mgr.getHomeShareCode(home, w));
        // From here on, calls are made and signed as user 2, who joins with the code user 1
        // received.
        signIn(2, "token-b");
        SdkTest.<ACHome>show("joinHomeWithShareCode", w -> mgr.joinHomeWithShareCode(code, w));
        List<ACHome> homes = show("listHomes", mgr::listHomes);
        assertEquals("House", homes.get(0).getName());
        List<ACHomeUser> users = show("listHomeUsers", w -> mgr.listHomeUsers(home, w));
        // bob is expected second, after the user who created the home.
        assertEquals("bob", users.get(1).getAccount());
        List<ACRoom> rooms = show("listRooms", w -> mgr.listRooms(home, w));
        assertEquals(2, rooms.size());
        List<ACUserDevice> devices = show("listHomeDevices", w -> mgr.listHomeDevices(home, w));
        // band and ring remain after watch was deleted; the sum is 0 when both room ids are 0.
        assertEquals(0, devices.get(0).getRoomId() + devices.get(1).getRoomId());
        assertEquals(CloudStandIn.WRONG_SHARE_CODE, mistake("joinHomeWithShareCode", w -> mgr.joinHomeWithShareCode("wrong", w)));
        show("deleteHome", w -> mgr.deleteHome(home, w));
        // User 2 deletes the home and is then expected to see no homes.
        assertEquals(0, SdkTest.<List<ACHome>>show("listHomes", mgr::listHomes).size());
    }

    @Test
    public void groupFailuresReachTheCallback() throws Exception {
        // The typed lambda parameter fixes T for show, so getHomeId can be chained.
        long home = show("createHome", (Wait<ACHome> w) -> mgr.createHome("Home", w)).getHomeId();
        // An id 100 above the new home is expected to name no home.
        assertEquals(CloudStandIn.NOT_FOUND, mistake("listRooms", w -> mgr.listRooms(home + 100, w)));
        // A validity of 0 seconds gives a code that has already expired when user 2 tries it
        // below.
        String expired = show("getHomeShareCode", w -> mgr.getHomeShareCode(home, 0, w));
        signIn(2, "token-b");
        // User 2 has not joined this home, so its rooms are refused.
        assertEquals(CloudStandIn.NOT_IN_HOME, mistake("listRooms", w -> mgr.listRooms(home, w)));
        assertEquals(CloudStandIn.SHARE_CODE_EXPIRED, mistake("joinHomeWithShareCode", w -> mgr.joinHomeWithShareCode(expired, w)));

        // With the token gone, call fails with NO_LOGIN before any request, and the error still
        // arrives through the main looper.
        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_TOKEN, null);
        assertEquals(ACException.NO_LOGIN, mistake("listHomes", mgr::listHomes));
        signIn(2, "token-b");
        // With CloudStandIn stopped, the connection throws IOException, which request reports as
        // INTERNET_ERROR.
        cloud.stop();
        assertEquals(ACException.INTERNET_ERROR, mistake("listHomes", mgr::listHomes));
    }
}
