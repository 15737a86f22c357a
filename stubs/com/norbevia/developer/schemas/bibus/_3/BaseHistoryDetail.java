// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class BaseHistoryDetail extends BaseClass {
	private StringProp detail;
	private DateTimeProp detailTime;
	private SeverityEnumProp severity;

	public BaseHistoryDetail() {
	}

	public StringProp getDetail() {
		return detail;
	}

	public void setDetail(StringProp detail) {
		this.detail = detail;
	}

	public DateTimeProp getDetailTime() {
		return detailTime;
	}

	public void setDetailTime(DateTimeProp detailTime) {
		this.detailTime = detailTime;
	}

	public SeverityEnumProp getSeverity() {
		return severity;
	}

	public void setSeverity(SeverityEnumProp severity) {
		this.severity = severity;
	}
}
