package ru.taltavia.faktura.multibank.ui.inner;

import java.util.ArrayList;

/**
 * A list that keeps at most maxSize items: adding one more drops the oldest (the first).
 */
public class FixedArrayList<E> extends ArrayList<E> {
    private final int maxSize;

    public FixedArrayList(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        while (size() > maxSize) {
            remove(0);
        }
        return added;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        while (size() > maxSize) {
            remove(size() - 1);
        }
    }
}
