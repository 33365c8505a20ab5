/*
 * Result list that also carries its "after" and "before" paging cursors.
 */
package com.dalvonix.reddit;

import java.util.List;

public interface IResultList<T> extends List<T>
{
	public String getAfter();

	public String getBefore();
}
