/*
 * Coordinates the partner SDKs found on the class path. Initialization, starting and stopping,
 * per-network disabling and the consent answer each change one condition and then call update.
 * update starts an adapter only when every condition holds and stops it otherwise. Settings live
 * in the "bravovia" shared preferences, and each network's adapter is created once and reused.
 * Consent stores the user's answer, tells listeners, and can ask for it with a dialog.
 */
package io.bravovia

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import io.bravovia.adapters.Adapter
import io.bravovia.networks.Network
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the adapters of the found networks: each enabled one runs while Bravovia is initialized and started
 * and consent allows collecting personal data; any other is stopped.
 */
object Bravovia {
    private const val GRANTED = "granted"
    private const val IAB = "iab"
    /**
     * Callbacks registered before initialization, each called once by the next initialize.
     */
    private val waiting = mutableListOf<(Boolean) -> Unit>()
    private val adapters = mutableMapOf<Network, Adapter>()
    /**
     * A non-null value means initialized. The application context is kept, so no activity is held.
     */
    private var appContext: Context? = null
    private var key = ""
    private var testMode = false
    private var started = false

    private fun prefs(context: Context) = context.getSharedPreferences("bravovia", Context.MODE_PRIVATE)

    /** A missing or blank key fails; the callback and every waiting one get the result. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context, key: String?, testMode: Boolean, callback: (Boolean) -> Unit) {
        val ok = !key.isNullOrBlank()
        if (ok) {
            appContext = context.applicationContext
            this.key = key
            this.testMode = testMode
            // A failed initialization changes nothing, so earlier settings and running adapters
            // stay as they were.
            update(context)
        }
        // The list is copied before it is cleared, and the new callback goes last. With two
        // waiting callbacks, all three get the same result.
        val callbacks = waiting + callback
        waiting.clear()
        callbacks.forEach { it(ok) }
    }

    /** Answers at once when initialized, else with the next initialization's result. */
    @JvmStatic
    @Synchronized
    fun waitForInitialization(callback: (Boolean) -> Unit) {
        if (isInitialized()) callback(true) else waiting += callback
    }

    @JvmStatic
    fun isInitialized() = appContext != null

    /** Initialized, and consent lets the adapters run. */
    @JvmStatic
    fun isReady() = appContext.let { it != null && Consent.canCollectPersonalData(it) }

    @JvmStatic
    fun isStarted() = started

    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        started = true
        update(context)
    }

    @JvmStatic
    @Synchronized
    fun stop(context: Context) {
        started = false
        update(context)
    }

    /** Kept in the preferences; a disabled network's adapter is stopped and not started again. */
    @JvmStatic
    @Synchronized
    fun disableNetwork(context: Context, network: Network, disabled: Boolean) {
        // apply updates the in-memory preferences at once, so the update below already sees the
        // new flag.
        prefs(context).edit().putBoolean("disabled_" + network.id, disabled).apply()
        update(context)
    }

    internal fun isDisabled(context: Context, network: Network) =
        prefs(context).getBoolean("disabled_" + network.id, false)

    @JvmStatic
    fun getFoundAdapters(): List<String> = found().map { it.id }

    /**
     * A network counts as found only while its SDK class loads, and the check runs again on every
     * call.
     */
    internal fun found() = Network.entries.filter { runCatching { Class.forName(it.sdkClass) }.isSuccess }

    @JvmStatic
    fun startAdaptersActivity(activity: Activity) {
        activity.startActivity(Intent(activity, AdaptersActivity::class.java))
    }

    @Synchronized
    private fun adapter(network: Network) = adapters.getOrPut(network, network.adapter)

    @Synchronized
    private fun update(context: Context) {
        // Example: started and initialized with consent denied gives run = false, so every found
        // adapter is stopped.
        val run = started && isInitialized() && Consent.canCollectPersonalData(context)
        for (network in found()) {
            val on = run && !isDisabled(context, network)
            if (testMode) Log.d("Bravovia", "${network.id} running: $on")
            // stop is also sent to adapters that never ran, which creates them through adapter().
            if (on) adapter(network).start(key, prefs(context).getString(IAB, null)) else adapter(network).stop()
        }
    }

    /** The user's answer on collecting personal data, kept in the preferences. */
    object Consent {
        /**
         * A copy-on-write list lets listeners be added while set is going through them.
         */
        private val listeners = CopyOnWriteArrayList<(ConsentData) -> Unit>()

        @JvmStatic
        fun addListener(listener: (ConsentData) -> Unit) {
            listeners += listener
        }

        @JvmStatic
        fun isGranted(context: Context) = prefs(context).getBoolean(GRANTED, false)

        /** Personal data is collected only under a granted consent. */
        @JvmStatic
        fun canCollectPersonalData(context: Context) = isGranted(context)

        /** Stores the answer, tells the listeners, then starts or stops the adapters to match. */
        @JvmStatic
        fun set(context: Context, granted: Boolean) {
            prefs(context).edit().putBoolean(GRANTED, granted).apply()
            // Listeners hear the answer before the adapters are started or stopped to match it.
            listeners.forEach { it(ConsentData(granted)) }
            update(context)
        }

        /** Kept for the adapters' next start and handed to each found one now. */
        @JvmStatic
        fun setIabString(context: Context, iabString: String?) {
            prefs(context).edit().putString(IAB, iabString).apply()
            // The string goes to every found adapter, even disabled or stopped ones.
            found().forEach { adapter(it).setIabString(iabString) }
        }

        /** Asks unless consent is granted (or [force]); without an activity it answers the stored state. */
        @JvmStatic
        fun request(activity: Activity?, force: Boolean, callback: (ConsentData) -> Unit) =
            ask(activity, force, false, callback)

        /** Asks only if never answered (or [force]); without an activity it answers the stored state. */
        @JvmStatic
        fun requestOnce(activity: Activity?, force: Boolean, callback: (ConsentData) -> Unit) =
            ask(activity, force, true, callback)

        private fun ask(activity: Activity?, force: Boolean, once: Boolean, callback: (ConsentData) -> Unit) {
            // With neither an activity nor an initialized context, the answer is false and no one
            // is asked.
            val context = activity ?: appContext ?: return callback(ConsentData(false))
            // In once mode any stored answer, even a denial, settles the question. Otherwise only
            // a grant settles it, so a denial leads to asking again.
            val settled = if (once) prefs(context).contains(GRANTED) else isGranted(context)
            if (activity == null || settled && !force) return callback(ConsentData(isGranted(context)))
            val answer = { granted: Boolean ->
                DialogInterface.OnClickListener { _, _ ->
                    set(activity, granted)
                    callback(ConsentData(granted))
                }
            }
            activity.runOnUiThread {
                // The dialog cannot be cancelled, so it closes only through Allow or Deny, and
                // each of them answers.
                AlertDialog.Builder(activity)
                    .setTitle("Consent")
                    .setMessage("Allow the partner SDKs in this app to collect personal data?")
                    .setPositiveButton("Allow", answer(true))
                    .setNegativeButton("Deny", answer(false))
                    .setCancelable(false)
                    .show()
            }
        }
    }
}
