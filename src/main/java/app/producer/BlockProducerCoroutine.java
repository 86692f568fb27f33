/*
 * Adapts a two-argument function into a producer coroutine. The constructor keeps the function and
 * passes context, capacity and overflow mode to the superclass, and c runs the function with the
 * producer scope and continuation.
 */
package app.producer;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.channels.ProducerScope;

import E2.b_2;
import y2.F_2;

abstract class BlockProducerCoroutine extends W2.d {
    private final Function2 block;
    public BlockProducerCoroutine(Function2 block, CoroutineContext parentContext, int capacity, U2.a_2 overflowMode) {
        super(parentContext, capacity, overflowMode);
        this.block = block;
    }

    @Override
    protected Object c(ProducerScope scope, Continuation continuation) {
        Object value = block.invoke(scope, continuation);
        // The suspension marker is passed through; any other result means the block finished.
        if (value == b_2.f()) {
            return value;
        }
        // Any other result from the block is dropped, and F_2.a is returned in its place.
        return F_2.a;

    }

    @Override
    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();

    }
}
