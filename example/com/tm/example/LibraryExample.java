/*
 * Runs the library inside a Robolectric test so it can be driven as a plain program: main runs
 * Host's single test through JUnit, prints each failure's trace and sets the exit status. The test
 * starts the core against a local server that serves task files from a temporary directory. It
 * then runs three scenarios in order: a simulated phone call whose record is awaited in the
 * traffic storage; a task load carrying a delete task for wifi, with the Wi-Fi entry count printed
 * before and after; and a usage summary without usage access. All scenarios share the one started
 * core and its traffic storage, so their order matters. The test ends by creating the React Native
 * modules and printing what their promises resolve to.
 */
package com.tm.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.tm.ab.timespan.TimeSpan;
import com.tm.monitor.CoreMediator;
import com.tm.monitor.TrafficStorage;
import com.tm.tasks.BackgroundExecutor;
import com.tm.traffic.summary.DataRequestManager;
import com.tm.traffic.summary.UsageSummary;

import io.bravovia.react.BravoviaModule;
import io.bravovia.react.BravoviaPackage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * The library in its host: Robolectric's application plays the phone, StandInServer the task
 * server. Run: mvn -q test-compile exec:java -Dexec.mainClass=com.tm.example.LibraryExample -Dexec.classpathScope=test
 */
public class LibraryExample {

    public static void main(String[] args) {
        // Robolectric reads this property to choose its Android jars, so it has to be set before
        // runClasses starts the runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        // Exit status is 0 only when every test passed, so a calling script can tell a failed run
        // apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The Robolectric runner gives the test a simulated application whose system services, traffic
     * counters and main looper are shadows the test can set.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The server serves task files from this directory, so the file written next is the
            // one it hands out.
            File tasks = Files.createTempDirectory("tasks").toFile();
            // The file number 7 matches the task set requested later with requestTaskLoad(7); it
            // holds an event task and a delete_tasks task whose name_del is wifi, both with
            // start_long 1000 and dur_min 1.
            Files.write(new File(tasks, "7.task").toPath(), ("{\"tasks\":[{\"type\":\"event_task\",\"id\":\"t1\","
                    + "\"start_long\":1000,\"dur_min\":1,\"task_rule\":{\"type\":\"1\"}},{\"type\":\"delete_tasks\","
                    + "\"id\":\"d1\",\"start_long\":1000,\"dur_min\":1,\"name_del\":\"wifi\"}]}").getBytes(StandardCharsets.UTF_8));
            StandInServer server = new StandInServer(tasks);
            // The receive counters the library sees at start are 1000 mobile bytes out of 3000
            // total; they are raised before the summary, so the deltas there can be checked by
            // hand.
            ShadowTrafficStats.setMobileRxBytes(1000);
            ShadowTrafficStats.setTotalRxBytes(3000);
            // The server is started first so that its URL can go into server_url, which
            // Config.serverUrl() later reads back for the task-set heading.
            CoreMediator core = CoreMediator.start(app, new JSONObject().put("server_url", server.start())
                    .put("settings", new JSONObject().put("debug", true)));

            System.out.println("== one phone call");
            TelephonyManager phone = app.getSystemService(TelephonyManager.class);
            // Ringing and then off-hook on the shadow telephony service reach the listeners
            // registered through ListenerRegistry as two call state changes.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4917012345678");
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            // The call lasts until the refresh its start asked for has run.
            CountDownLatch talking = new CountDownLatch(1);
            // The countdown is queued behind the work already on the background executor; await
            // gives up after 10 seconds without failing the test.
            BackgroundExecutor.getInstance().execute(talking::countDown);
            talking.await(10, TimeUnit.SECONDS);
            // Going back to idle is the third state change and ends the call.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            // Polls up to 100 times, 50 ms apart (about 5 seconds), until printLog finds an entry
            // with this prefix, which ends with the id{ that CallSession.appendTo writes first; a
            // timeout prints nothing and does not fail the test.
            for (int i = 0; i < 100 && !printLog("CaTv2{id{"); i++) {
                Thread.sleep(50);
            }

            System.out.println("== task set 7 from " + CoreMediator.getConfig().serverUrl());
            // The scanner's current session is finished before the first count is taken.
            CoreMediator.getMonitor().getWifiScanner().getSession().finish();
            System.out.println("Wi-Fi entries before: " + count("wifi"));
            // This asks for the task set written above; the loop after it waits up to about 5
            // seconds for an entry starting with TMEvent{TIME_EVENT before the count is taken
            // again.
            core.getTaskManager().requestTaskLoad(7);
            for (int i = 0; i < 100 && !printLog("TMEvent{TIME_EVENT"); i++) {
                Thread.sleep(50);
            }
            System.out.println("Wi-Fi entries after the delete task: " + count("wifi"));
            server.stop();

            System.out.println("== usage summary of today, from the traffic the library sampled (no usage access)");
            // With usage-stats access set to ignored, the summary cannot use usage access and has
            // to rest on the traffic the library sampled.
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
            // Compared with the start values, mobile receive grew by 4000 bytes (1000 to 5000) and
            // total receive by 6000 bytes (3000 to 9000).
            ShadowTrafficStats.setMobileRxBytes(5000);
            ShadowTrafficStats.setTotalRxBytes(9000);
            // The listener sets this from its callback and the polling loop reads it; an
            // AtomicReference makes the value visible across threads.
            AtomicReference<List<UsageSummary>> summaries = new AtomicReference<>();
            DataRequestManager.getInstance().requestSummary(new DataRequestManager.SummaryListener() {
                public void onStart() {
                }

                public void onResult(List<UsageSummary> list) {
                    summaries.set(list);
                }
            }, TimeSpan.today());
            // Polls up to 200 times, 20 ms apart. Each pass idles the paused main looper, which
            // runs anything posted to it. If no result arrives, summaries.get() is still null and
            // the loop below throws, which fails the test.
            for (int i = 0; i < 200 && summaries.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (UsageSummary summary : summaries.get()) {
                System.out.println("at " + summary.getTimestamp() + ": mobile rx " + summary.getOverall().rx1
                        + ", Wi-Fi rx " + summary.getOverall().rx2 + ", roaming rx " + summary.getRoaming().rx1);
            }

            System.out.println("== React Native modules");
            // Creates the package's native modules on a React context built over the test
            // application. Only the module of that one class is called; all other modules are
            // skipped.
            for (NativeModule module : new BravoviaPackage().createNativeModules(new ReactApplicationContext(app))) {
                if (module instanceof BravoviaModule) {
                    BravoviaModule bravovia = (BravoviaModule) module;
                    // Each call gets its own promise from print, so the output names the method
                    // whose result it shows.
                    bravovia.initialize("example-key", false, print("initialize"));
                    bravovia.getFoundAdapters(print("getFoundAdapters"));
                }
            }
        }

        /**
         * Reads all storage entries again on every call and prints each one whose text starts with
         * the prefix. The poll loops stop at the first true, so a match is printed once.
         */
        private static boolean printLog(String prefix) {
            boolean found = false;
            for (TrafficStorage.Entry entry : CoreMediator.getTrafficStorage().getEntries()) {
                if (entry.text.startsWith(prefix)) {
                    System.out.println(entry.text);
                    found = true;
                }
            }
            return found;
        }

        /**
         * Counts entries whose name equals name exactly; an empty storage gives 0.
         */
        private static int count(String name) {
            int count = 0;
            for (TrafficStorage.Entry entry : CoreMediator.getTrafficStorage().getEntries()) {
                count += entry.name.equals(name) ? 1 : 0;
            }
            return count;
        }

        /**
         * Builds a promise that prints the method name with the value it resolves to; a
         * WritableArray goes through toArrayList so that its items are shown.
         */
        private static Promise print(String method) {
            return value -> System.out.println(method + " resolved "
                    + (value instanceof WritableArray ? ((WritableArray) value).toArrayList() : value));
        }
    }
}
