/*
 * Error handler for the payment stream that only prints the stack trace.
 */
package com.ali.pay

import io.reactivex.functions.Consumer

object StartPayErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
