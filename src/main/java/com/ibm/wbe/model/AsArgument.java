/*
 * A field written under the XML tag "argument", optionally built with a name and a data type.
 */
package com.ibm.wbe.model;

public class AsArgument extends AsField {
	public AsArgument() {
		this.setXmlTag("argument");
	}

	public AsArgument(String name, int fieldType) {
		this.setXmlTag("argument");
		this.setName(name);
		this.setDataType(fieldType);
	}

}
