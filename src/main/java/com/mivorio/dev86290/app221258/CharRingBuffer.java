/*
 * Fixed-capacity char deque backed by a power-of-two array, indexed with a mask so positions wrap
 * without division. Adding to either end of a full buffer overwrites the char at the opposite end,
 * so the buffer keeps the latest chars. endsWith compares a sequence against the tail, and
 * toString copies the contents out in order, handling the wrap.
 */
package com.mivorio.dev86290.app221258;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] buffer;
    int head;
    int mask;
    int size;

    public CharRingBuffer(int capacity) {
        // round the capacity up to a power of two, at least 4
        if (capacity >= 4) {
            // Bit smearing fills every bit below the highest set bit. For capacity 5, n = 4 (100)
            // becomes 111 = 7, giving 8; for capacity 8, n = 7 gives 8 exactly.
            int n = capacity - 1;
            n |= n >>> 1;
            n |= n >>> 2;
            n |= n >>> 4;
            n |= n >>> 8;
            capacity = (n | (n >>> 16)) + 1;
        } else {
            capacity = 4;
        }
        this.buffer = new char[capacity];
        // The mask is all ones below the capacity (8 gives 7), so index & mask is the index modulo
        // capacity, and -1 maps to 7.
        this.mask = this.buffer.length - 1;
    }

    public final int remainingCapacity() {
        return this.buffer.length - this.size;
    }

    public final void addFirst(char c) {
        // When the buffer is full, the new head lands on the last char's slot and overwrites it,
        // while size stays at capacity.
        int i = (this.head - 1) & this.mask;
        this.head = i;
        this.buffer[i] = c;
        if (this.size != this.buffer.length) {
            this.size++;
        }
    }

    public final boolean endsWith(CharSequence charSequence) {
        if (this.size >= charSequence.length()) {
            int length = charSequence.length();
            // start may go past the array end; masking each index wraps it. With capacity 8, head
            // 6, size 4 and length 2, start is 8 and slots 0 and 1 are compared.
            int start = (this.head + this.size) - charSequence.length();
            for (int i = 0; i < length; i++) {
                if (this.buffer[(start + i) & this.mask] != charSequence.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean endsWith(char[] chars) {
        if (this.size >= chars.length) {
            int length = chars.length;
            int start = (this.head + this.size) - chars.length;
            for (int i = 0; i < length; i++) {
                if (this.buffer[(start + i) & this.mask] != chars[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        char c = this.buffer[this.head];
        this.head = (this.head + 1) & this.mask;
        this.size--;
        return c;
    }

    public final boolean addLast(char c) {
        // When full, the write lands on the oldest char at head, and head then advances, dropping
        // that char; the method returns true either way.
        int i = (this.head + this.size) & this.mask;
        this.buffer[i] = c;
        if (this.size == this.buffer.length) {
            this.head = (this.head + 1) & this.mask;
            return true;
        }
        this.size++;
        return true;
    }

    public final char peekFirst() {
        if (this.size == 0) {
            // An empty buffer returns char 0 rather than throwing, unlike removeFirst, so a stored
            // '\0' can't be told apart from empty.
            return (char) 0;
        }
        return this.buffer[this.head];
    }

    public final char peekLast() {
        if (this.size == 0) {
            return (char) 0;
        }
        return this.buffer[((this.head + this.size) - 1) & this.mask];
    }

    @Override
    public final String toString() {
        // i is one past the last char; when the buffer is full it equals head.
        int i = (this.head + this.size) & this.mask;
        char[] chars = new char[this.size];
        if (this.size > 0) {
            // The data is either contiguous or, when head is 0 and the buffer is full, already in
            // order; otherwise it wraps and is copied in two parts. With capacity 8, head 6 and
            // size 4, i is 2, and slots 6-7 are copied, then 0-1.
            if (this.head < i) {
                System.arraycopy(this.buffer, this.head, chars, 0, this.size);
            } else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, chars, 0, this.size);
            } else if (this.head >= i) {
                int length = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, chars, 0, length);
                System.arraycopy(this.buffer, 0, chars, length, i);
            }
        }
        return new String(chars);
    }
}
