/*
 * Uploads queued events as one batch request carrying device and client details, then reports each
 * event as a failed record. upload drives the flow: it takes all events from the event store,
 * calls sendBatch and then storeFailed, and signals the callback. If the batch is refused or a
 * store error occurs, every taken event goes back to the event store for a later upload.
 */
package eventupload;

import android.os.Build;

import java.util.Date;

import events.ApiClient;
import events.Event;
import events.EventStatus;
import device.DeviceStats;
import device.SessionInfo;
import encoding.PayloadEncoder;
import requests.DeviceInfo;
import requests.ClientInfo;
import requests.EventRecord;
import requests.SendRequest;
import tags.LogTag;
import storage.StoreException;
import eventstore.EventStore;
import eventstore.FailedEventStore;
import identity.IdProvider;

public class EventUploader implements Uploader {

    /**
     * Unchecked, so sendBatch can throw it without a throws clause; upload catches it to turn a
     * false send result into the error path.
     */
    private class ServerException extends RuntimeException {
        ServerException(String message) {
            super(message);
        }
    }

    private final ApiClient sender;
    private final EventStore store;
    private final IdProvider idProvider;
    private final FailedEventStore failedStore;
    private final SessionInfo sessionInfo;
    private final DeviceStats deviceStats;
    private final LogTag tag;

    public EventUploader(ApiClient sender,
                         EventStore store,
                         IdProvider idProvider,
                         FailedEventStore failedStore,
                         SessionInfo sessionInfo,
                         DeviceStats deviceStats,
                         LogTag tag) {
        this.sender = sender;
        this.store = store;
        this.idProvider = idProvider;
        this.failedStore = failedStore;
        this.sessionInfo = sessionInfo;
        this.deviceStats = deviceStats;
        this.tag = tag;
    }

    /**
     * Wraps all events, the tag text, device details from Build and DeviceStats, and the session
     * name and version into one request; density goes in as text, e.g. 2.0 becomes "2.0".
     */
    private void sendBatch(Event[] events) {
        boolean sent = sender.sendEvents(new SendRequest(events, tag.toString(), new DeviceInfo(
            Build.MANUFACTURER,
            Build.MODEL,
            "Android " + Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT,
            "1.1.8.29b",
            Double.toString(this.deviceStats.getDensity()),
            this.deviceStats.getResolution()),
            new ClientInfo(
                sessionInfo.getName(),
                sessionInfo.getVersion())));
        if (!sent) {
            throw new ServerException("some problem with a server or connection");
        }
    }

    // Sends a record per event; records that cannot be sent are kept in the failed store.
    private void storeFailed(Event[] events) {
        // One timestamp is shared by every record built in this call.
        Date date = new Date();

        for (Event event : events) {
            // The last two flags only show whether the title and description are non-empty; the
            // payload goes through PayloadEncoder first.
            EventRecord record = new EventRecord(
                idProvider.getCurrent().getId(),
                date,
                tag.toString(),
                event.getDetails().getType(),
                EventStatus.Failed,
                PayloadEncoder.encode(event.getPayload()),
                event.getDetails().getTitle().length() > 0,
                event.getDetails().getDescription().length() > 0
            );

            if (!sender.sendRecord(record)) {
                failedStore.save(record);
            }
        }
    }

    @Override
    public void upload(Callback callback) {
        // Taken before the try so the catch can put the same events back; a failure here is not
        // caught.
        Event[] events = store.getEvents();
        try {
            // With no events nothing is sent, yet the callback still gets onSuccess.
            if (events.length > 0) {
                sendBatch(events);
                // Reached only after the batch was accepted, because sendBatch throws otherwise.
                storeFailed(events);
            }
            callback.onSuccess();
        } catch (StoreException | ServerException e) {
            // Every taken event goes back, even if some records were already sent or saved before
            // the error.
            store.putBack(events);
            callback.onError(e);
        }
    }
}
