/*
 * Drives EventUploader against a local HTTP server and checks each upload four ways: what the
 * callback reported, the bodies the server received at /events and /records, what is left in the
 * EventStore, and what the failed-record file holds. The callback appends to results, so within a
 * test an entry's index is the number of the upload that produced it. The id and failed files live
 * in a per-test temporary folder.
 */
package eventupload;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import device.DeviceStats;
import device.SessionInfo;
import events.ApiClient;
import events.Event;
import eventstore.EventStore;
import eventstore.FailedEventStore;
import identity.IdProvider;
import standin.StandInServer;
import tags.LogTag;

@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Only /events and /records are used here; the task folder is never read.
     */
    private final StandInServer server = new StandInServer(new File("no-tasks"));
    private final EventStore store = new EventStore();
    private final List<Object> results = new ArrayList<>();

    @After
    public void stop() {
        // Releases the port after each test; stop does nothing when the server is already down.
        server.stop();
    }

    /**
     * Builds a fresh uploader on every call over the same store and id file. Its FailedEventStore
     * opens the same file each time, so a later call sees earlier failures. Asserts read results
     * right after this returns, so they rely on upload calling back before returning.
     */
    private FailedEventStore upload(String url) {
        FailedEventStore failed = new FailedEventStore(new File(dir.getRoot(), "failed"));
        new EventUploader(new ApiClient(url), store, new IdProvider(new File(dir.getRoot(), "id")), failed,
            new SessionInfo("shop-app", "2.3"), new DeviceStats(RuntimeEnvironment.getApplication()),
            new LogTag("shop")).upload(new Uploader.Callback() {
                public void onSuccess() {
                    results.add("ok");
                }

                public void onError(Exception e) {
                    results.add(e);
                }
            });
        return failed;
    }

    private void addTwo() {
        // The title "Bought" with an empty description is why the first record reports hasTitle
        // true and hasDescription false.
        store.add(new Event("purchase", "Bought", "", "{\"sku\":7}"));
        store.add(new Event("login", "", "", "{}"));
    }

    @Test
    public void uploadsBatchThenOneRecordPerEvent() throws Exception {
        addTwo();
        FailedEventStore failed = upload(server.start());

        assertEquals(List.of("ok"), results);
        assertEquals(0, store.getEvents().length);
        List<String> batches = server.received("/events");
        assertEquals(1, batches.size());
        JSONObject batch = new JSONObject(batches.get(0));
        assertEquals("shop", batch.getString("tag"));
        assertEquals("login", batch.getJSONArray("events").getJSONObject(1).getString("type"));
        assertEquals("shop-app 2.3", batch.getJSONObject("client").getString("name") + " "
            + batch.getJSONObject("client").getString("version"));
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Expected values, matched by position with keys below; sdk stays an Integer to equal the
        // JSON number, and a density of 2.0f reads "2.0".
        Object[] want = {Build.MANUFACTURER, Build.MODEL, "Android " + Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT, "1.1.8.29b", String.valueOf((double) m.density),
            m.widthPixels + "x" + m.heightPixels};
        String[] keys = {"manufacturer", "model", "os", "sdk", "libVersion", "density", "resolution"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], want[i], batch.getJSONObject("device").get(keys[i]));
        }

        List<String> records = server.received("/records");
        assertEquals(2, records.size());
        JSONObject first = new JSONObject(records.get(0));
        assertEquals("purchase", first.getString("type"));
        // Each record carries its event's payload Base64-encoded; decoding gives back the original
        // JSON text.
        assertEquals("{\"sku\":7}", new String(Base64.getDecoder().decode(first.getString("payload")), UTF_8));
        assertEquals(true, first.getBoolean("hasTitle"));
        assertEquals(false, first.getBoolean("hasDescription"));
        assertEquals("login", new JSONObject(records.get(1)).getString("type"));
        assertTrue(failed.read().isEmpty());
    }

    @Test
    public void failuresKeepEventsOrRecords() throws Exception {
        addTwo();
        String url = server.start();
        server.stop();
        upload(url);
        // With nothing listening the batch POST fails, the callback gets a RuntimeException and
        // neither event leaves the store.
        assertTrue(results.get(0) instanceof RuntimeException);
        assertEquals(2, store.getEvents().length);

        // Now the batch goes through, but a damaged id makes the server refuse both records.
        addTwo();
        // Records now carry the id "lost", which the server's record check refuses because it is
        // not UUID-shaped.
        Files.write(new File(dir.getRoot(), "id").toPath(), "lost".getBytes(UTF_8));
        url = server.start();
        FailedEventStore failed = upload(url);
        assertEquals("ok", results.get(1));
        assertEquals(0, store.getEvents().length);
        assertEquals(2, server.received("/records").size());
        // Each refused record is kept in the failed file with its id and type, so entry 1 is the
        // login event.
        assertEquals(2, failed.read().size());
        assertEquals("lost/login", failed.read().get(1).getString("id") + "/" + failed.read().get(1).getString("type"));

        // An empty store sends nothing and reports success.
        upload(url);
        assertEquals("ok", results.get(2));
        // Still one batch in total: the failed first upload reached no server and the empty third
        // one posted nothing.
        assertEquals(1, server.received("/events").size());
    }
}
