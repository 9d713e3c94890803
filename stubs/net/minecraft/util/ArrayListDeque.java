// Stand-in for Minecraft's ArrayListDeque: a list that is also used as a double-ended queue (chat history).
package net.minecraft.util;

import java.util.ArrayList;

public class ArrayListDeque<T> extends ArrayList<T> {
    public ArrayListDeque() {}
    public ArrayListDeque(int capacity) { super(capacity); }

    public void addLast(T t) { add(t); }
    /**
     * On an empty list this throws IndexOutOfBoundsException, unlike Minecraft's, which throws
     * NoSuchElementException.
     */
    public T removeFirst() { return remove(0); }
    public T peekLast() { return isEmpty() ? null : get(size() - 1); }
}
