/*
 * Appends unsent event records to a file as one JSON line each and reads them all back as JSON
 * objects. Both methods lock the instance, so a read never overlaps a write made through the same
 * store.
 */
package eventstore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import requests.EventRecord;
import storage.StoreException;

/** Keeps records that could not be sent, one JSON line each, in a file. */
public class FailedEventStore {

    private final File file;

    public FailedEventStore(File file) {
        this.file = file;
    }

    public synchronized void save(EventRecord record) {
        try {
            // CREATE together with APPEND makes the file on first use and keeps earlier lines.
            // org.json escapes newlines inside strings, so each record stays on a single line.
            Files.write(file.toPath(), (record.toJson() + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | JSONException e) {
            // Serialization and disk errors both surface as StoreException, with the cause kept.
            throw new StoreException("cannot keep the failed record", e);
        }
    }

    public synchronized List<JSONObject> read() {
        List<JSONObject> records = new ArrayList<>();
        try {
            // A missing file gives an empty list.
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    // Any line that does not parse, including a blank one, fails the whole read,
                    // so no partial list is returned.
                    records.add(new JSONObject(line));
                }
            }
        } catch (IOException | JSONException e) {
            throw new StoreException("cannot read the failed records", e);
        }
        return records;
    }
}
