/*
 * Tests the BravoviaModule and ConsentManagerModule that BravoviaPackage creates. Every module
 * call settles one shared promise that appends its value to answers, so each test asserts the
 * whole sequence of resolved values, starting with setUp's initialize. Consent changes drive the
 * HISourceKit singleton, whose started flag, key and IAB string the tests read directly. Consent
 * dialogs are found and clicked through Robolectric's AlertDialog shadow once an activity is
 * resumed on the context.
 */
package io.bravovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import io.bravovia.react.BravoviaModule;
import io.bravovia.react.BravoviaPackage;
import io.bravovia.react.ConsentManagerModule;
import io.huq.sourcekit.HISourceKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BravoviaModulesTest {
    private final List<Object> answers = new ArrayList<>();
    /**
     * Promise has only resolve, so a method reference implements it; resolved values land in call
     * order.
     */
    private final Promise promise = answers::add;
    private final HISourceKit huq = HISourceKit.getInstance();
    private ReactApplicationContext context;
    private BravoviaModule bravovia;
    private ConsentManagerModule consent;

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<?> modules = new BravoviaPackage().createNativeModules(context);
        // Relies on the package listing BravoviaModule first and ConsentManagerModule second;
        // either cast fails otherwise.
        bravovia = (BravoviaModule) modules.get(0);
        consent = (ConsentManagerModule) modules.get(1);
        // Runs before every test, so answers starts with this call's result, which the tests
        // expect to be true.
        bravovia.initialize("key", false, promise);
    }

    @After
    public void tearDown() {
        bravovia.stop();
    }

    private Activity resumeActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        return activity;
    }

    private int dialogs() {
        return ShadowAlertDialog.getShownDialogs().size();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Dialog buttons run their listener through a main-looper message, so the looper is
        // drained first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeResolvesTrueAndReadinessFollowsConsent() {
        bravovia.waitForInitialization(promise);
        bravovia.isInitialized(promise);
        bravovia.isReady(promise);
        consent.set(true);
        bravovia.isReady(promise);
        bravovia.initialize(" ", false, promise);
        // Reading the list: initialize, waitForInitialization and isInitialized give true; isReady
        // is false until consent is set, then true; initialize with a blank key resolves false.
        assertEquals(List.of(true, true, true, false, true, false), answers);
    }

    @Test
    public void foundAdaptersAreHuq() {
        bravovia.getFoundAdapters(promise);
        // Index 1, because index 0 is setUp's initialize result.
        assertEquals(List.of("huq"), ((WritableArray) answers.get(1)).toArrayList());
    }

    @Test
    public void setStoresConsentAndEmitsOnChanged() {
        consent.set(true);
        consent.isGranted(promise);
        consent.canCollectPersonalData(promise);
        assertEquals(List.of(true, true, true), answers);
        // getJSModule hands back one emitter per type, so this reads the event the module emitted
        // when consent was set.
        Map.Entry<String, Object> event = context.getJSModule(RCTDeviceEventEmitter.class).getEvents().get(0);
        assertEquals("onChanged", event.getKey());
        assertEquals(Map.of("granted", true), ((WritableMap) event.getValue()).toHashMap());
    }

    @Test
    public void startRunsHuqOnlyUnderConsentAndStopStopsIt() {
        bravovia.start();
        assertFalse(huq.isStarted());
        consent.set(true);
        // Granting consent after start launches the SDK with the key from initialize; revoking it
        // stops the SDK.
        assertTrue(huq.isStarted());
        assertEquals("key", huq.getApiKey());
        consent.set(false);
        assertFalse(huq.isStarted());
        consent.set(true);
        bravovia.isStarted(promise);
        bravovia.stop();
        assertFalse(huq.isStarted());
        bravovia.isStarted(promise);
        assertEquals(List.of(true, true, false), answers);
    }

    @Test
    public void disableNetworkSwitchesHuqOffAndKeepsIt() {
        consent.set(true);
        bravovia.start();
        bravovia.disableNetwork("nope", true);
        assertTrue(huq.isStarted());
        bravovia.disableNetwork("huq", true);
        assertFalse(huq.isStarted());
        bravovia.stop();
        bravovia.start();
        // A disabled network stays off across stop and start, even with consent, until it is
        // enabled again.
        assertFalse(huq.isStarted());
        bravovia.disableNetwork("huq", false);
        assertTrue(huq.isStarted());
    }

    @Test
    public void adaptersActivityListsHuqAndSwitchesItOff() {
        Activity activity = resumeActivity();
        bravovia.startAdaptersActivity();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The activity resumed on the context launches AdaptersActivity, so its shadow holds the
        // intent.
        assertEquals(AdaptersActivity.class.getName(), intent.getComponent().getClassName());
        AdaptersActivity screen = Robolectric.buildActivity(AdaptersActivity.class, intent).setup().get();
        // The list is the first child of the content view; its one adapter is listed checked,
        // meaning enabled.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("huq", list.getItemAtPosition(0));
        assertTrue(list.isItemChecked(0));
        // Unchecking it disables that adapter, as the later start under consent shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        consent.set(true);
        bravovia.start();
        assertFalse(huq.isStarted());
    }

    @Test
    public void requestShowsDialogAndResolvesTheAnswer() {
        resumeActivity();
        consent.request(false, promise);
        click(AlertDialog.BUTTON_POSITIVE);
        consent.requestOnce(false, promise);
        // After a granted answer requestOnce shows no second dialog and resolves true.
        assertEquals(1, dialogs());
        assertEquals(List.of(true, true, true), answers);
    }

    @Test
    public void iabStringIsHandedToHuqAndKeptForItsStart() {
        consent.setIabString("CPiab");
        assertEquals("CPiab", huq.getIabString());
        // Clears the SDK's copy directly; start then hands back the string the module kept itself.
        huq.setIabString(null);
        consent.set(true);
        bravovia.start();
        assertEquals("CPiab", huq.getIabString());
    }

    @Test
    public void requestAsksUntilGrantedRequestOnceUntilAnsweredForceAlwaysWithAnActivity() {
        resumeActivity();
        consent.requestOnce(false, promise);
        click(AlertDialog.BUTTON_NEGATIVE);
        consent.request(false, promise);
        click(AlertDialog.BUTTON_POSITIVE);
        consent.request(false, promise);
        assertEquals(2, dialogs());
        consent.requestOnce(true, promise);
        click(AlertDialog.BUTTON_POSITIVE);
        context.onHostResume(null);
        consent.request(true, promise);
        assertEquals(3, dialogs());
        // In order: setUp, a denied requestOnce, a repeat request that asks again and is granted,
        // a request after granting with no dialog, a forced requestOnce showing the third dialog,
        // and a forced request with no activity that resolves true.
        assertEquals(List.of(true, false, true, true, true, true), answers);
    }
}
