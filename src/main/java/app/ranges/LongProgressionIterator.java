/*
 * Long version of the progression iterator: it yields first, then first plus step and so on, up to
 * and including last. It ends only when the current value equals last exactly, so last must lie on
 * the step grid.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
    private long next;
    private boolean hasNext;
    private final long step;
    private final long finalElement;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.finalElement = last;
        boolean notEmpty = step > 0L ? first <= last : first >= last;
        this.hasNext = notEmpty;
        if (!notEmpty) {
            first = last;
        }
        this.next = first;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Example: first 0, last 6 and step 3 yield 0, 3 and 6, and a further call throws
        // NoSuchElementException.
        if (value == this.finalElement) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }
}
