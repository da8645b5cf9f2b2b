// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
package com.mitera.rui.sdk;

public enum RUIResult {
	OK,
	SDK_NOT_STARTED,
	CONFIG_NOT_CREATED,
	INVALID_PARAMETER,
	INVALID_SESSION,
	CONNECTION_FAILED,
	IO_ERROR
}
