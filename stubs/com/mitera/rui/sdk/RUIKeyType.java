// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
package com.mitera.rui.sdk;

public enum RUIKeyType {
	EVALUATION,
	PURCHASED,
	UNKNOWN
}
