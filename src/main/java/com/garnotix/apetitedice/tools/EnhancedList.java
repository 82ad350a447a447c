/*
 * ArrayList with a Filter method that returns a new list of the elements the predicate accepts, in
 * their original order, and leaves this list unchanged.
 */
package com.garnotix.apetitedice.tools;

import java.util.ArrayList;

public class EnhancedList<T> extends ArrayList<T> {

	public EnhancedList() {
		super();
	}
	
	public EnhancedList(ArrayList<T> data) {
		super(data);
	}
	
	public EnhancedList<T> Filter(Predicate<T> predicate) {
		EnhancedList<T> newResult = new EnhancedList<T>();
		for (T t : this) {
			if (predicate.predicate(t)) {
				newResult.add(t);
			}
		}
		return newResult;
	}
	
	public interface Predicate<T> {
		/**
		 * @return true to include the element in final result
		 */
		boolean predicate(T val);
	}
}
