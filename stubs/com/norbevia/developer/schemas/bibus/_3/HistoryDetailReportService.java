// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class HistoryDetailReportService extends BaseHistoryDetail {
	public HistoryDetailReportService() {
	}
}
