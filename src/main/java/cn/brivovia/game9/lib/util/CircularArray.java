/*
 * Implements a growable FIFO queue on a ring buffer. Indexes wrap by masking with length minus
 * one, so the array length must stay a power of two. Empty slots are always null.
 */
package cn.brivovia.game9.lib.util;

import java.util.AbstractQueue;
import java.util.Iterator;

/**
 * 环形数组实现的队列（容量为 2 的幂，满时翻倍），不接受 null 元素，非线程安全。
 */
class CircularArray extends AbstractQueue implements TaskQueue {

    /**
     * Starts at 16 and only ever doubles, which keeps the index masks valid.
     */
    Object[] elements = new Object[16];
    /** Index of the first element. */
    int head;
    /** Index one past the last element; head == tail means empty. */
    int tail;

    @Override
    public boolean offer(Object element) {
        if (element == null) {
            throw new NullPointerException();
        }
        elements[tail] = element;
        // Wraps the index by masking. With a length of 16, a tail at 15 moves to 0.
        tail = (tail + 1) & (elements.length - 1);
        // After an insert, tail equal to head means every slot is full, so the array doubles at
        // once and head never equals tail while full.
        if (tail == head) {
            grow();
        }
        return true;
    }

    @Override
    public Object poll() {
        // Nulls are rejected, so a null at head can only mean the queue is empty.
        Object element = elements[head];
        if (element != null) {
            elements[head] = null;
            head = (head + 1) & (elements.length - 1);
        }
        return element;
    }

    @Override
    public Object peek() {
        return elements[head];
    }

    @Override
    public int size() {
        // With a length of 16, head 14 and tail 2 give (2 - 14) & 15 = 4 elements.
        return (tail - head) & (elements.length - 1);
    }

    @Override
    public Iterator iterator() {
        return new CircularArrayIterator(this);
    }

    private void grow() {
        int n = elements.length;
        Object[] bigger = new Object[n * 2];
        // Copies head to the array's end first, then the wrapped part, so the elements sit in
        // order from index 0 and tail becomes the old length.
        int right = n - head;
        System.arraycopy(elements, head, bigger, 0, right);
        System.arraycopy(elements, 0, bigger, right, head);
        elements = bigger;
        head = 0;
        tail = n;
    }

    /**
     * Removes the element at index i by moving the later elements one slot toward it. Returns true,
     * meaning the element after i now sits at i.
     */
    static boolean removeAt(CircularArray array, int i) {
        int mask = array.elements.length - 1;
        // Shifts every element after i one slot back, then clears the old last slot and pulls tail
        // back by one.
        while (i != ((array.tail - 1) & mask)) {
            int next = (i + 1) & mask;
            array.elements[i] = array.elements[next];
            i = next;
        }
        array.elements[i] = null;
        array.tail = i;
        return true;
    }
}
