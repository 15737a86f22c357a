// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchSpecification: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchSpecification implements java.io.Serializable {
	private XmlEncodedXML value;

	public AsynchSpecification() {
	}

	public XmlEncodedXML getValue() {
		return value;
	}

	public void setValue(XmlEncodedXML value) {
		this.value = value;
	}
}
