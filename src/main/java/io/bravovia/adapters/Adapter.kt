/*
 * The adapter contract that Bravovia drives for each network. HuqAdapter maps start, stop and the
 * IAB string onto an HISourceKit obtained from its supplier on every call.
 */
package io.bravovia.adapters

import io.huq.sourcekit.HISourceKit

/** What Bravovia asks of a network's SDK. */
internal interface Adapter {
    fun start(key: String, iabString: String?)

    fun stop()

    fun setIabString(iabString: String?)
}

/** The Huq network, over the HISourceKit that [HuqAdapterInstance] supplies. */
internal class HuqAdapter(private val kit: () -> HISourceKit = HuqAdapterInstance) : Adapter {
    override fun start(key: String, iabString: String?) {
        // The IAB string is handed over before start, so the kit already has it when it starts.
        setIabString(iabString)
        kit().start(key)
    }

    override fun stop() = kit().stop()

    override fun setIabString(iabString: String?) = kit().setIabString(iabString)
}
