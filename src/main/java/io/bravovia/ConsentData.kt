package io.bravovia

/** A consent answer, as handed to consent listeners and request callbacks. */
data class ConsentData(val granted: Boolean)
