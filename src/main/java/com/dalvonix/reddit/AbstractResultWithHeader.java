/*
 * Generic ArrayList result type that implements IResultListWithHeader with header type H.
 */
package com.dalvonix.reddit;

import java.util.ArrayList;

public abstract class AbstractResultWithHeader <T, H>extends ArrayList<T> implements IResultListWithHeader<T, H> {
	private static final long serialVersionUID = 1L;
}
