// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class SimpleParmValueItem extends ParmValueItem {
	private String display;
	private String use;

	public SimpleParmValueItem() {
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}
}
