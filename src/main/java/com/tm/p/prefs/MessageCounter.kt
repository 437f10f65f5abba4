/*
 * Keeps a message sequence number that wraps within 16 bits, alongside running counts of
 * successful, failed and dropped messages. All four values are seeded from the constructor.
 * Callers take sequence numbers with nextNumber and record outcomes with the increment methods.
 */
package com.tm.p.prefs

class MessageCounter(
    messageNumber: Int = 0,
    messagesSuccess: Int = 0,
    messagesFailed: Int = 0,
    messagesDropped: Int = 0) {

    fun getSuccessCount(): Int {
        return successCount
    }

    fun setSuccessCount(successCount: Int) {
        this.successCount = successCount
    }

    fun getFailedCount(): Int {
        return failedCount
    }

    fun setFailedCount(failedCount: Int) {
        this.failedCount = failedCount
    }

    fun getDroppedCount(): Int {
        return droppedCount
    }

    fun setDroppedCount(droppedCount: Int) {
        this.droppedCount = droppedCount
    }

    fun getNumber(): Int {
        // The constructor stores the seed without masking, so the mask is also applied on read; a
        // seed of -1 reads as 65535.
        return number and maxNumber
    }

    fun setNumber(number: Int) {
        this.number = number and maxNumber
    }

    /**
     * Returns the current number and stores its successor, so 65535 is handed out and the stored
     * value wraps to 0 (0x10000 masked).
     */
    fun nextNumber(): Int {
        val nextNumber = getNumber()
        setNumber(nextNumber + 1)
        return nextNumber
    }

    /**
     * This is a post-increment: it returns the count before adding one, so 0 is returned and 1 is
     * stored. The failed and dropped increments behave the same way.
     */
    fun incrementSuccessCount(): Int {
        return successCount++
    }

    fun incrementDroppedCount(): Int {
        return droppedCount++
    }

    fun incrementFailedCount(): Int {
        return failedCount++
    }

    // message numbers wrap around within 16 bits
    private val maxNumber = 0xFFFF

    private var successCount = messagesSuccess

    private var failedCount = messagesFailed

    private var droppedCount = messagesDropped

    private var number = messageNumber
}
