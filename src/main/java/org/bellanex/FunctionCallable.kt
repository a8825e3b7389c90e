package org.bellanex

import java.util.concurrent.Callable

/**
 * A lightweight wrapper around a function object that implements the Java [Callable] contract.
 */
internal class FunctionCallable(
    private val action: () -> Any?
) : Callable<Any?> {
    /**
     * Returns the action's result unchanged; anything the action throws propagates to the caller.
     */
    override fun call(): Any? = action()
}
