/*
 * Lists the supported networks with their id, the SDK class whose presence marks them as found,
 * and a factory for their adapter.
 */
package io.bravovia.networks

import io.bravovia.adapters.Adapter
import io.bravovia.adapters.HuqAdapter

/** The networks Bravovia can run: each is found when its SDK class is on the class path. */
enum class Network(val id: String, internal val sdkClass: String, internal val adapter: () -> Adapter) {
    /**
     * The factory builds a new HuqAdapter on each call. Bravovia keeps the first one it gets.
     */
    HUQ("huq", "io.huq.sourcekit.HISourceKit", { HuqAdapter() });

    companion object {
        /** The network of that name, null when there is none. */
        @JvmStatic
        fun get(name: String?): Network? = entries.firstOrNull { it.id.equals(name, ignoreCase = true) }
    }
}
