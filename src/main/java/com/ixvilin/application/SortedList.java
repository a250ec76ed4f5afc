package com.ixvilin.application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A list kept in its elements' natural order: add puts each element in its place.
 */
public class SortedList<E extends Comparable<E>> extends ArrayList<E> {

	@Override
	public boolean add(E e) {
		int i = Collections.binarySearch(this, e);
		super.add(i < 0 ? -i - 1 : i, e);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		for (E e : c)
			add(e);
		return !c.isEmpty();
	}
}
