/*
 * Plain holder of SDK configuration, proxy, session, product and licence settings with getters and
 * setters and no validation. MiteraConnection reads the setup values when it connects. It reads
 * the session ID again on every tracking and disconnect call, so changing it later affects those
 * calls.
 */
package mitera;

/**
 * Mutable settings that MiteraConnection reads during connect and on every tracking call.
 * Fields not set keep the defaults below.
 */
public class MiteraParams {

	/**
	 * The default joins the user's home directory to a subfolder and ends with a slash. The path
	 * is passed as given to createConfig.
	 */
	private String configFilePath = System.getProperty("user.home") + "/testfolder/";

	private String sessionId = "javaTestingSession";
	private String productEdition = "Professional";
	private String productLanguage = "US English";
	private String productVersion = "0.0.1";
	private String productBuildNumber = "1243";

	/**
	 * The empty host, empty credentials and port 0 below are passed unchanged to setProxy when
	 * nothing else is set.
	 */
	private String host = "";
	private String username = "";
	private String password = "";
	private int port = 0;

	/**
	 * Has no default and stays null until setLicenseKeyType is called, so the mapping done during
	 * connect needs it set first.
	 */
	private String licenseKeyType;

	public String getConfigFilePath() {
		return configFilePath;
	}
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
	public String getSessionID() {
		return sessionId;
	}
	public void setSessionID(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getProductEdition() {
		return productEdition;
	}
	public void setProductEdition(String productEdition) {
		this.productEdition = productEdition;
	}
	public String getProductLanguage() {
		return productLanguage;
	}
	public void setProductLanguage(String productLanguage) {
		this.productLanguage = productLanguage;
	}
	public String getProductVersion() {
		return productVersion;
	}
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	public String getProductBuildNumber() {
		return productBuildNumber;
	}
	public void setProductBuildNumber(String productBuildNumber) {
		this.productBuildNumber = productBuildNumber;
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Matched by MiteraConnection.toKeyType. Any other string counts as unknown.
	 */
	public static final String UNKNOWN_LICENSE_TYPE = "UNKNOWN";
	/**
	 * Compared by exact string equality in a switch, so a value with different case or extra
	 * spaces counts as unknown.
	 */
	public static final String TRIAL_LICENSE_TYPE = "SMC-TRIAL";
	public static final String PURCHASED_LICENSE_TYPE = "SMC-PURCHASED";

	public void setLicenseKeyType(String keyString) {
		this.licenseKeyType = keyString;
	}

	public String getLicenseKeyType() {
		return licenseKeyType;
	}
}
