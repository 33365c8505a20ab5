/*
 * Story sort orders, each carrying the string that getOrder returns. The constant _new maps to
 * "new" because new is a reserved Java word.
 */
package com.dalvonix.reddit.type;

public enum StoryOrder {
	
	hot("hot"),top("top"),_new("new"),controversial("controversial"),
	topcommented("topcommented"),focus("focus"),random("random");
	
	private String order;
	private StoryOrder(String order){
		this.order = order;
	}
	public String getOrder() {
		return order;
	}
	
}
