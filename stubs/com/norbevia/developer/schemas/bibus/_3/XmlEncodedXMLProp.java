// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.XmlEncodedXMLProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class XmlEncodedXMLProp implements java.io.Serializable {
	private XmlEncodedXML value;

	public XmlEncodedXMLProp() {
	}

	public XmlEncodedXML getValue() {
		return value;
	}

	public void setValue(XmlEncodedXML value) {
		this.value = value;
	}
}
