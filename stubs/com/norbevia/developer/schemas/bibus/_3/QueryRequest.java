// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryRequest: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryRequest implements java.io.Serializable {
	private QueryOptions options;
	private PropEnum[] properties;
	private String search;
	private Sort[] sortBy;

	public QueryRequest() {
	}

	public QueryOptions getOptions() {
		return options;
	}

	public void setOptions(QueryOptions options) {
		this.options = options;
	}

	public PropEnum[] getProperties() {
		return properties;
	}

	public void setProperties(PropEnum[] properties) {
		this.properties = properties;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public Sort[] getSortBy() {
		return sortBy;
	}

	public void setSortBy(Sort[] sortBy) {
		this.sortBy = sortBy;
	}
}
