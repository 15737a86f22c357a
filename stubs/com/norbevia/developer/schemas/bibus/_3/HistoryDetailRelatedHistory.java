// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.HistoryDetailRelatedHistory: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class HistoryDetailRelatedHistory extends BaseHistoryDetail {
	private BaseClassArrayProp related;

	public HistoryDetailRelatedHistory() {
	}

	public BaseClassArrayProp getRelated() {
		return related;
	}

	public void setRelated(BaseClassArrayProp related) {
		this.related = related;
	}
}
