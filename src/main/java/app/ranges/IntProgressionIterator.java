/*
 * Walks an int arithmetic progression from first by step, yielding last itself as the final
 * element. last must equal first plus a whole number of steps, because nextInt stops only on an
 * exact match.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int finalElement;
    private boolean hasNext;
    private final int step;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        int start = first;
        boolean notEmpty = step > 0 ? first <= last : first >= last;
        this.hasNext = notEmpty;
        // An empty range starts at last with hasNext false, so a call to nextInt throws; for
        // example first 5, last 1, step 1.
        if (!notEmpty) {
            start = last;
        }
        this.next = start;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public int nextInt() {
        int value = this.next;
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
