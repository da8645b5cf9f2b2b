/*
 * Sends analytics events for one session through a RUISDK and refuses every tracking call until
 * the setup sequence in connect has finished. The constructor creates the SDK and runs connect.
 * connect configures the SDK, tests the connection, starts the SDK, waits for it to run, opens the
 * session and sets licence data, and it stops at the first failed step with a MiteraException.
 * Each trackEvent overload checks the shared connected flag, converts its data into the SDK's form
 * and forwards it with the session ID read from params at call time. disconnectSession ends the
 * session, stops the SDK and clears the flag.
 */
package mitera;

import com.google.common.annotations.VisibleForTesting;
import com.mitera.rui.sdk.RUIExceptionEvent;
import com.mitera.rui.sdk.RUIKeyStatus;
import com.mitera.rui.sdk.RUIKeyType;
import com.mitera.rui.sdk.RUINameValuePair;
import com.mitera.rui.sdk.RUIProtocol;
import com.mitera.rui.sdk.RUIResult;
import com.mitera.rui.sdk.RUISDK;
import com.mitera.rui.sdk.RUIState;
import com.mitera.rui.sdk.core.SDKImpl;

import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps one RUISDK for one session. The constructor connects at once, so construction throws
 * MiteraException if any setup step fails. params stay fixed for the object's lifetime.
 */
public class MiteraConnection implements AnalyticsConnection {

	private final RUISDK sdk;
	private final MiteraParams params;
	/**
	 * Set to true only as the last step of connect and cleared only by disconnectSession. Any step
	 * that throws leaves it false, so a later connect call reruns the whole sequence.
	 */
	private boolean connected = false;

	/**
	 * The reference is stored, not copied, so changes made later to the caller's MiteraParams,
	 * such as a new session ID, reach every tracking call.
	 */
	public MiteraConnection(final MiteraParams params) {
		this.params = params;

		sdk = new SDKImpl(false);
		connect(params);
	}

	@Override
	@SneakyThrows
	public void connect(final MiteraParams params){
		if(!connected) {
            final String appID = "YOUR_PRODUCT_ID";
            final String tenantID = "SMC";
            final String appSecret = "YOUR_AES_KEY_HEX";

			final String applicationName = "06832.tbnet1.com";
			final RUIProtocol protocol = RUIProtocol.HTTPS_WITH_FALLBACK;

			RUIResult result = sdk.createConfig(params.getConfigFilePath(), appID, tenantID, applicationName, protocol, appSecret, true, false);
			
			// A failed createConfig throws without calling stopSDK, unlike the later steps checked
			// with stopOnError set.
			if(result != RUIResult.OK) {
				throw new MiteraException("Mitera configuration failed");
			}
			checkResult(sdk.setCustomProperty(1, ""), "Custom property setting failed", false);

			// The cast keeps only the low 16 bits, so a port of 40000 reaches setProxy as -25536.
			checkResult(sdk.setProxy(params.getHost(), (short)params.getPort(), params.getUsername(), params.getPassword()),
					"Mitera proxy setting failed", true);
			checkResult(sdk.testConnection(), "Mitera connection test failed", false);

			checkResult(sdk.setProductData(params.getProductEdition(), params.getProductLanguage(), params.getProductVersion(),
					params.getProductBuildNumber()),
					"Mitera product data setting failed", false);
			checkResult(sdk.startSDK(), "Mitera SDK start failed", false);
			// checks the state of the sdk, and after startSDK waits & re-checks until it's running or 10 seconds
			checkResult(awaitRunning(), "Could not start mitera", true);
			checkResult(sdk.startSession(params.getSessionID()), "Mitera session start failed", true);
			// Only the second key status is YES. The session ID is passed again as the last
			// argument.
			checkResult(sdk.setLicenseData(toKeyType(params.getLicenseKeyType()), RUIKeyStatus.NO, RUIKeyStatus.YES, RUIKeyStatus.NO, RUIKeyStatus.NO, params.getSessionID()),
					"License Data setting failed", false);

			connected = true;
		}
	}

	/**
	 * Polls only while the state is STARTED_NEW_REG_RUNNING, at most 100 times with 100 ms sleeps.
	 * Any other state ends the loop at once, and only RUNNING yields OK.
	 */
	private RUIResult awaitRunning() {
		RUIState runningState = sdk.getState();
		int cycles = 0;
		while(runningState == RUIState.STARTED_NEW_REG_RUNNING && cycles<100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			runningState = sdk.getState();
			cycles++;
		}
		if( runningState == RUIState.RUNNING) {
			return RUIResult.OK;
		}
		return RUIResult.SDK_NOT_STARTED;
	}

	/**
	 * Does nothing on OK. Otherwise it stops the SDK first when stopOnError is set, then throws
	 * with the given message, which ends connect at that step.
	 */
	@SneakyThrows
	private void checkResult(RUIResult result, String errorMessage, boolean stopOnError) {
		if(result != RUIResult.OK) {
			if( stopOnError ) {
				sdk.stopSDK(0);
			}
			throw new MiteraException(errorMessage);
		}
	}

	@Override
	public void trackEvent(String name) {
		// Delegates to the two-argument form, so the same connected check and failure handling
		// apply.
		trackEvent(name, "");
	}
	
	@Override
	@SneakyThrows
	public void trackEvent(String name, String category) {
		if(connected) {
			// The SDK takes the category before the name, so the arguments are passed in reverse
			// order.
			RUIResult res = sdk.trackEvent(category, name, params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException("Mitera event tracking failed:" );
			}
		} else {
			throw new MiteraException("Tracking failed. Not connected.");
		}
	}

	@Override
	@SneakyThrows
	public void trackEvent(String name, String category, double value) {
		if(connected) {
			RUIResult res = sdk.trackEventNumeric(category, name, value, params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException("Mitera event tracking failed.");
			}
		} else {
			throw new MiteraException("Tracking failed. Not connected.");
		}
	}
	
	@Override
	@SneakyThrows
	public void trackEvent(String name, String category, List<String> customData) {
		if(connected) {
			final List<RUINameValuePair> nvps = toNameValuePairs(customData);
			RUIResult res = sdk.trackEventCustom(category, name, nvps, params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException( "Mitera event tracking failed.");
			}
		} else {
			throw new MiteraException("Tracking failed. Not connected.");
		}
	}
	
	/**
	 * Every value gets the same name "data", in list order, and duplicates are kept. For example,
	 * ["a","b"] becomes (data,a),(data,b), and an empty list gives an empty list.
	 */
	@VisibleForTesting
	static List<RUINameValuePair> toNameValuePairs(List<String> customData) {
		final List<RUINameValuePair> nvps = new ArrayList<>();
		for(String value : customData){
			nvps.add(new RUINameValuePair("data", value));
		}
		return nvps;
	}

	@Override
	@SneakyThrows
	public void trackEvent(String name, String category, Map<String, String> customData) {
		if(connected) {
			final ArrayList<RUINameValuePair> nvps = new ArrayList<>();
			// Pairs follow the map's own iteration order. Each value is looked up again by its
			// key.
			customData.keySet().forEach((key) -> nvps.add(new RUINameValuePair(key, customData.get(key))));
			RUIResult res = sdk.trackEventCustom(category, name, nvps, params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException("Mitera event tracking failed.");
			}
		} else {
			throw new MiteraException("Tracking failed. Not connected.");
		}
	}
	
	@Override
	@SneakyThrows
	public void trackEvent(String name, String category, String customData) {
		if(connected) {
			RUIResult res = sdk.trackEventText(category, name, customData, params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException("Mitera event tracking failed.");
			}
		} else {
			throw new MiteraException("Tracking failed. Not connected.");
		}
	}

	@Override
	public void trackEvent(String name, String category, Throwable t) {
		final String stackTrace = stackTraceToString(t);
		// A throwable without a message is sent under its simple class name, so new
		// IllegalStateException() is sent as "IllegalStateException".
		trackEvent(name, category, t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName(), stackTrace);
	}
	
	/**
	 * Prints the stack trace into an in-memory buffer, encoding and decoding it as UTF-8 so the
	 * text survives unchanged.
	 */
	private String stackTraceToString(Throwable t) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(baos, false, StandardCharsets.UTF_8);
		t.printStackTrace(ps);
		return baos.toString(StandardCharsets.UTF_8);
	}
	
	@Override
	@SneakyThrows
	public void trackEvent(String name, String category, String message, String stackTrace) {
		if(connected) {
			final RUIExceptionEvent ex = new RUIExceptionEvent(name, category, message, stackTrace);
			RUIResult res = sdk.trackException(ex, params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException("Mitera exception tracking failed.");
			}
		} else {
			throw new MiteraException("Exception Tracking failed. Not connected.");
		}
	}
	
	@Override
	@SneakyThrows
	public void disconnectSession() {
		if(connected) {
			// The session is stopped before the SDK. If stopSession fails, stopSDK is skipped and
			// connected stays true.
			RUIResult res = sdk.stopSession(params.getSessionID());
			if (res != RUIResult.OK) {
				throw new MiteraException("Session stop failed.");
			}
			res = sdk.stopSDK(0);
			if (res != RUIResult.OK) {
				throw new MiteraException("SDK stop failed.");
			}
			connected = false;
		} else {
			throw new MiteraException("Not connected when disconecting!");
		}
	}

	@Override
	public void setParameters(MiteraParams params) {
		// Always throws an unchecked exception, because params can only be given through the
		// constructor.
		throw new RuntimeException("Give parameters in the constructor");
	}

	/**
	 * Unmatched strings map to UNKNOWN. A null string makes the switch throw NullPointerException,
	 * so the licence key type must be set before connect runs.
	 */
	private RUIKeyType toKeyType(String keyTypeString) {
		switch(keyTypeString) {
			case MiteraParams.TRIAL_LICENSE_TYPE:
				return RUIKeyType.EVALUATION;
			case MiteraParams.PURCHASED_LICENSE_TYPE:
				return RUIKeyType.PURCHASED;
			case MiteraParams.UNKNOWN_LICENSE_TYPE:
			default:
				return RUIKeyType.UNKNOWN;
		}
	}
	

	
}
