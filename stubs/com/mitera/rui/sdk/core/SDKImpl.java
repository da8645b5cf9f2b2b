// Stand-in for the analytics SDK, which no registry serves (see README.md): only what mitera calls.
// It keeps everything in the folder given to createConfig: the settings in config.properties and one
// line a session start, session stop or tracked event in events.log. The server name is stored, never contacted.
package com.mitera.rui.sdk.core;

import com.mitera.rui.sdk.RUIExceptionEvent;
import com.mitera.rui.sdk.RUIKeyStatus;
import com.mitera.rui.sdk.RUIKeyType;
import com.mitera.rui.sdk.RUINameValuePair;
import com.mitera.rui.sdk.RUIProtocol;
import com.mitera.rui.sdk.RUIResult;
import com.mitera.rui.sdk.RUISDK;
import com.mitera.rui.sdk.RUIState;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class SDKImpl implements RUISDK {

	private final Properties config = new Properties();
	private final Set<String> sessions = new HashSet<>();
	private Path folder;
	private volatile RUIState state = RUIState.STOPPED;

	/**
	 * The flag is taken and not used by the stand-in.
	 */
	public SDKImpl(boolean flag) {
	}

	@Override
	public RUIResult createConfig(String configFilePath, String productId, String tenantId, String serverName, RUIProtocol protocol,
			String aesKeyHex, boolean option1, boolean option2) {
		for(String value : new String[] {configFilePath, productId, tenantId, serverName, aesKeyHex}) {
			if(value == null || value.isEmpty()) {
				return RUIResult.INVALID_PARAMETER;
			}
		}
		config.clear();
		try {
			folder = Files.createDirectories(Paths.get(configFilePath));
			final Path file = folder.resolve("config.properties");
			if(Files.exists(file)) {
				try(Reader in = Files.newBufferedReader(file)) {
					config.load(in);
				}
			}
		} catch(IOException | InvalidPathException e) {
			folder = null;
			return RUIResult.IO_ERROR;
		}
		final RUIResult result = store("productId", productId, "tenantId", tenantId, "serverName", serverName,
				"protocol", protocol.name(), "aesKeyHex", aesKeyHex, "option1", String.valueOf(option1), "option2", String.valueOf(option2));
		if(result != RUIResult.OK) {
			folder = null;
		}
		return result;
	}

	@Override
	public RUIResult setCustomProperty(int index, String value) {
		return store("customProperty" + index, value);
	}

	@Override
	public RUIResult setProxy(String host, short port, String username, String password) {
		if(port < 0) {
			return RUIResult.INVALID_PARAMETER;
		}
		return store("proxyHost", host, "proxyPort", String.valueOf(port), "proxyUsername", username);
	}

	@Override
	public RUIResult testConnection() {
		if(folder == null) {
			return RUIResult.CONFIG_NOT_CREATED;
		}
		final String host = config.getProperty("proxyHost", "");
		if(!host.isEmpty()) {
			try(Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(host, Integer.parseInt(config.getProperty("proxyPort"))), 2000);
			} catch(IOException e) {
				return RUIResult.CONNECTION_FAILED;
			}
		}
		return RUIResult.OK;
	}

	@Override
	public RUIResult setProductData(String edition, String language, String version, String buildNumber) {
		return store("productEdition", edition, "productLanguage", language, "productVersion", version, "productBuildNumber", buildNumber);
	}

	/**
	 * The first start in a folder registers: a background thread writes a new client id, and the
	 * state is STARTED_NEW_REG_RUNNING until it has.
	 */
	@Override
	public RUIResult startSDK() {
		if(folder == null) {
			return RUIResult.CONFIG_NOT_CREATED;
		}
		if(config.getProperty("clientId") != null) {
			state = RUIState.RUNNING;
		} else {
			state = RUIState.STARTED_NEW_REG_RUNNING;
			new Thread(() -> state = store("clientId", UUID.randomUUID().toString()) == RUIResult.OK ? RUIState.RUNNING : RUIState.STOPPED).start();
		}
		return RUIResult.OK;
	}

	@Override
	public RUIState getState() {
		return state;
	}

	@Override
	public RUIResult startSession(String sessionId) {
		if(state != RUIState.RUNNING) {
			return RUIResult.SDK_NOT_STARTED;
		}
		if(sessionId.isEmpty() || !sessions.add(sessionId)) {
			return RUIResult.INVALID_SESSION;
		}
		return log("sessionStart", sessionId, "", "", "");
	}

	@Override
	public RUIResult setLicenseData(RUIKeyType keyType, RUIKeyStatus status1, RUIKeyStatus status2, RUIKeyStatus status3,
			RUIKeyStatus status4, String sessionId) {
		return store("licenseKeyType", keyType.name(), "licenseSessionId", sessionId);
	}

	@Override
	public RUIResult trackEvent(String category, String name, String sessionId) {
		return track("event", sessionId, category, name, "");
	}

	@Override
	public RUIResult trackEventNumeric(String category, String name, double value, String sessionId) {
		return track("numeric", sessionId, category, name, String.valueOf(value));
	}

	@Override
	public RUIResult trackEventCustom(String category, String name, List<RUINameValuePair> data, String sessionId) {
		return track("custom", sessionId, category, name, data.stream().map(RUINameValuePair::toString).collect(Collectors.joining(", ")));
	}

	@Override
	public RUIResult trackEventText(String category, String name, String text, String sessionId) {
		return track("text", sessionId, category, name, text);
	}

	@Override
	public RUIResult trackException(RUIExceptionEvent event, String sessionId) {
		return track("exception", sessionId, event.getCategory(), event.getName(), event.getMessage() + "\n" + event.getStackTrace());
	}

	@Override
	public RUIResult stopSession(String sessionId) {
		if(state != RUIState.RUNNING) {
			return RUIResult.SDK_NOT_STARTED;
		}
		if(!sessions.remove(sessionId)) {
			return RUIResult.INVALID_SESSION;
		}
		return log("sessionStop", sessionId, "", "", "");
	}

	@Override
	public RUIResult stopSDK(int timeout) {
		if(state == RUIState.STOPPED) {
			return RUIResult.SDK_NOT_STARTED;
		}
		state = RUIState.STOPPED;
		return RUIResult.OK;
	}

	private RUIResult track(String kind, String sessionId, String category, String name, String data) {
		if(state != RUIState.RUNNING) {
			return RUIResult.SDK_NOT_STARTED;
		}
		if(!sessions.contains(sessionId)) {
			return RUIResult.INVALID_SESSION;
		}
		if(name.isEmpty()) {
			return RUIResult.INVALID_PARAMETER;
		}
		return log(kind, sessionId, category, name, data);
	}

	/**
	 * Appends the fields, tab separated, as one line of events.log; line breaks are written as \n.
	 */
	private RUIResult log(String... fields) {
		final String line = String.join("\t", fields).replaceAll("\r?\n", "\\\\n") + "\n";
		try {
			Files.writeString(folder.resolve("events.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch(IOException e) {
			return RUIResult.IO_ERROR;
		}
		return RUIResult.OK;
	}

	/**
	 * Sets the name and value pairs and writes the whole config to config.properties.
	 */
	private synchronized RUIResult store(String... namesAndValues) {
		if(folder == null) {
			return RUIResult.CONFIG_NOT_CREATED;
		}
		for(int i = 0; i < namesAndValues.length; i += 2) {
			config.setProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		try(Writer out = Files.newBufferedWriter(folder.resolve("config.properties"))) {
			config.store(out, "analytics SDK stand-in");
		} catch(IOException e) {
			return RUIResult.IO_ERROR;
		}
		return RUIResult.OK;
	}
}
