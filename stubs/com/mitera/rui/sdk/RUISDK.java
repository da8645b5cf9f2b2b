// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
package com.mitera.rui.sdk;

import java.util.List;

public interface RUISDK {

	RUIResult createConfig(String configFilePath, String productId, String tenantId, String serverName, RUIProtocol protocol,
			String aesKeyHex, boolean option1, boolean option2);

	RUIResult setCustomProperty(int index, String value);

	RUIResult setProxy(String host, short port, String username, String password);

	RUIResult testConnection();

	RUIResult setProductData(String edition, String language, String version, String buildNumber);

	RUIResult startSDK();

	RUIState getState();

	RUIResult startSession(String sessionId);

	RUIResult setLicenseData(RUIKeyType keyType, RUIKeyStatus status1, RUIKeyStatus status2, RUIKeyStatus status3,
			RUIKeyStatus status4, String sessionId);

	RUIResult trackEvent(String category, String name, String sessionId);

	RUIResult trackEventNumeric(String category, String name, double value, String sessionId);

	RUIResult trackEventCustom(String category, String name, List<RUINameValuePair> data, String sessionId);

	RUIResult trackEventText(String category, String name, String text, String sessionId);

	RUIResult trackException(RUIExceptionEvent event, String sessionId);

	RUIResult stopSession(String sessionId);

	RUIResult stopSDK(int timeout);
}
