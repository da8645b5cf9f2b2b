// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
package com.mitera.rui.sdk;

public class RUINameValuePair {

	private final String name;
	private final String value;

	public RUINameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
