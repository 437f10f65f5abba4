/*
 * Answers questions about the host app's state through the context held by CoreMediator.
 * Permissions.getUsageAccessState reads the app-op mode for usage stats and falls back on the
 * manifest permission only when the op is in its default mode.
 */
package com.vodafone.netperform;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.tm.monitor.CoreMediator;

/**
 * The SDK's view of the host app.
 */
public final class NetPerformContext {

    public static final class Permissions {

        public enum UsageAccessState {
            GRANTED,
            DENIED,
            DEFAULT
        }

        /**
         * Whether the app has usage access (app op GET_USAGE_STATS). In the op's default mode the
         * PACKAGE_USAGE_STATS permission decides.
         */
        public static UsageAccessState getUsageAccessState() {
            // The CoreMediator instance must already hold a context, or this call has nothing to
            // read.
            Context context = CoreMediator.getInstance().getContext();
            AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
            // The unsafeCheckOpNoThrow call reports the mode without throwing, and it needs API 29
            // or higher.
            int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED)
                return UsageAccessState.GRANTED;
            // MODE_IGNORED, MODE_ERRORED or any other mode that is not the default counts as
            // denied.
            if (mode != AppOpsManager.MODE_DEFAULT)
                return UsageAccessState.DENIED;
            return context.checkSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
                    ? UsageAccessState.GRANTED : UsageAccessState.DEFAULT;
        }
    }
}
