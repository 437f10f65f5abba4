/*
 * Exposes HISourceKit.getInstance() as a no-argument function object that callers can invoke.
 */
package io.bravovia.adapters

import io.huq.sourcekit.HISourceKit

internal object HuqAdapterInstance : (() -> HISourceKit) {
    /**
     * Nothing is cached here, so each call asks HISourceKit again.
     */
    override fun invoke() = HISourceKit.getInstance()
}
