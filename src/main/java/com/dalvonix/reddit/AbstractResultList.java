/*
 * Generic list result type: an ArrayList that implements IResultList.
 */
package com.dalvonix.reddit;

import java.util.ArrayList;

public abstract class AbstractResultList<T> extends ArrayList<T> implements
		IResultList<T> {

	private static final long serialVersionUID = 1L;

}
