/*
 * Walks a CircularArray from its head slot to its tail slot, copying both indexes when the
 * iterator is created. Each step masks with length minus 1, so wrapping back to slot 0 relies on
 * the element array length being a power of two.
 */
package cn.brivovia.game9.lib.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class CircularArrayIterator implements Iterator
{

    CircularArrayIterator(CircularArray array)
    {
        deque = array;
        head = deque.head;
        tail = deque.tail;
        lastReturned = -1;
    }

    public boolean hasNext()
    {
        return head != tail;
    }

    public Object next()
    {
        if (head == tail)
        {
            throw new NoSuchElementException();
        }
        Object obj = deque.elements[head];
        // A changed tail or an emptied slot means the array was modified behind the iterator, and
        // this is reported as ConcurrentModificationException.
        if (deque.tail != tail || obj == null)
        {
            throw new ConcurrentModificationException();
        }
        else
        {
            lastReturned = head;
            head = head + 1 & deque.elements.length - 1;
            return obj;
        }
    }

    public void remove()
    {
        if (lastReturned < 0)
        {
            throw new IllegalStateException();
        }
        // When removeAt reports true, head steps back one slot and tail is reread. Resetting
        // lastReturned stops remove from running twice for a single next.
        if (CircularArray.removeAt(deque, lastReturned))
        {
            head = head - 1 & deque.elements.length - 1;
            tail = deque.tail;
        }
        lastReturned = -1;
    }

    final CircularArray deque;
    private int head;
    private int lastReturned;
    private int tail;
}
