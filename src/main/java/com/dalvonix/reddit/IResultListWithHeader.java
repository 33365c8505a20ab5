/*
 * Paged result list that also carries one header item of type H.
 */
package com.dalvonix.reddit;

public interface IResultListWithHeader<T,H> extends IResultList<T>
{

	public H getHeader();
}
