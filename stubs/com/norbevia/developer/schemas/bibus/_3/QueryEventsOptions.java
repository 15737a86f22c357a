// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryEventsOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryEventsOptions implements java.io.Serializable {
	private java.util.Calendar endTime;
	private int maxObjects;
	private OrderEnum order;
	private EventRefProp[] refProps;
	private int skipObjects;
	private java.util.Calendar startTime;
	private String[] status;

	public QueryEventsOptions() {
	}

	public java.util.Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(java.util.Calendar endTime) {
		this.endTime = endTime;
	}

	public int getMaxObjects() {
		return maxObjects;
	}

	public void setMaxObjects(int maxObjects) {
		this.maxObjects = maxObjects;
	}

	public OrderEnum getOrder() {
		return order;
	}

	public void setOrder(OrderEnum order) {
		this.order = order;
	}

	public EventRefProp[] getRefProps() {
		return refProps;
	}

	public void setRefProps(EventRefProp[] refProps) {
		this.refProps = refProps;
	}

	public int getSkipObjects() {
		return skipObjects;
	}

	public void setSkipObjects(int skipObjects) {
		this.skipObjects = skipObjects;
	}

	public java.util.Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(java.util.Calendar startTime) {
		this.startTime = startTime;
	}

	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}
}
