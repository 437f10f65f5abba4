// Stands in for Android's network-statistics service (android.net.INetworkStatsService), which
// Robolectric does not publish: NetworkStatsManager.querySummary answers from the traffic added here.
// Publish it as the host would: ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE,
// INetworkStatsService.class, standIn).
package standin;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatsStandIn extends INetworkStatsService.Default {

    private static final class Traffic {
        final int uid;
        final String subscriberId;
        final boolean roaming;
        final long time;
        final long rxBytes;
        final long txBytes;

        Traffic(int uid, String subscriberId, boolean roaming, long time, long rxBytes, long txBytes) {
            this.uid = uid;
            this.subscriberId = subscriberId;
            this.roaming = roaming;
            this.time = time;
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
        }
    }

    private final List<Traffic> traffic = new ArrayList<>();

    /**
     * Traffic of an app at a time: mobile traffic of the subscriber subscriberId, or Wi-Fi traffic
     * when subscriberId is null.
     */
    public synchronized void add(int uid, String subscriberId, boolean roaming, long time, long rxBytes, long txBytes) {
        traffic.add(new Traffic(uid, subscriberId, roaming, time, rxBytes, txBytes));
    }

    /**
     * flags and callingPackage are ignored, where Android's service uses them to check the
     * caller's access before opening a session.
     */
    @Override
    public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
        return new INetworkStatsSession.Default() {
            /** One entry per added traffic that the template matches and that lies in [start, end]. */
            @Override
            public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
                NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 0);
                synchronized (NetworkStatsStandIn.this) {
                    for (Traffic t : traffic) {
                        boolean mobile = t.subscriberId != null;
                        boolean matches = template.getMatchRule() == NetworkTemplate.MATCH_MOBILE
                                ? mobile && (template.getSubscriberIds().isEmpty() || template.getSubscriberIds().contains(t.subscriberId))
                                : template.getMatchRule() == NetworkTemplate.MATCH_WIFI && !mobile;
                        // Each added record counts whole at its one time, and includeTags is
                        // ignored, where Android's service sums its stored history buckets over
                        // the range and adds tagged rows when includeTags is true.
                        if (matches && t.time >= start && t.time <= end) {
                            stats = stats.addEntry(new NetworkStats.Entry(mobile ? "rmnet0" : "wlan0", t.uid,
                                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                                    mobile ? NetworkStats.METERED_YES : NetworkStats.METERED_NO,
                                    t.roaming ? NetworkStats.ROAMING_YES : NetworkStats.ROAMING_NO,
                                    NetworkStats.DEFAULT_NETWORK_YES, t.rxBytes, 0, t.txBytes, 0, 0));
                        }
                    }
                }
                return stats;
            }
        };
    }
}
