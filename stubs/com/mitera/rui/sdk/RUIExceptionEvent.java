// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
package com.mitera.rui.sdk;

public class RUIExceptionEvent {

	private final String name;
	private final String category;
	private final String message;
	private final String stackTrace;

	public RUIExceptionEvent(String name, String category, String message, String stackTrace) {
		this.name = name;
		this.category = category;
		this.message = message;
		this.stackTrace = stackTrace;
	}

	public String getName() {
		return name;
	}
	public String getCategory() {
		return category;
	}
	public String getMessage() {
		return message;
	}
	public String getStackTrace() {
		return stackTrace;
	}
}
