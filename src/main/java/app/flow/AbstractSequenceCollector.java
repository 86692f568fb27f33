/*
 * Collects a Kotlin Sequence by handing its iterator to the subclass's collectIterator. It returns
 * the coroutine-suspended marker unchanged if collection suspended, and otherwise the unit value
 * once collection has finished.
 */
package app.flow;

import java.util.Iterator;

import app.intrinsics.CoroutineIntrinsics;
import kotlin.coroutines.Continuation;
import kotlin.sequences.Sequence;

import app.unit.UnitValue;

public abstract class AbstractSequenceCollector {
    public abstract Object collectIterator(Iterator it, Continuation continuation);
    public abstract Object emit(Object obj, Continuation continuation);

    public final Object collectSequence(Sequence sequence, Continuation continuation) {
        Object obj = collectIterator(sequence.iterator(), continuation);
        return obj == CoroutineIntrinsics.getCOROUTINE_SUSPENDED() ? obj : UnitValue.INSTANCE;
    }
}
