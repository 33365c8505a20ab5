/*
 * Holds a tag's id, name, creation time and link count, each filled through its setter, and can be
 * serialized with fixed version 1.
 */
package com.dalvonix.reddit.bean;

import java.io.Serializable;

public class Tag extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long created_utc;
	private String id;
	private String name;
	private int num_links;

	public void setCreated_utc(long created_utc) {
		this.created_utc = created_utc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum_links(int num_links) {
		this.num_links = num_links;
	}
}
