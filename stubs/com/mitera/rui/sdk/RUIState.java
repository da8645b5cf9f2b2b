// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
package com.mitera.rui.sdk;

public enum RUIState {
	STOPPED,
	STARTED_NEW_REG_RUNNING,
	RUNNING
}
