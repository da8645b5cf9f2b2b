/*
 * Checks MiteraConnection against SDKImpl by reading the files SDKImpl writes into a JUnit
 * temporary folder: config.properties for the settings, and events.log for one line per session
 * start, stop or event. Each test builds a connection through params or connect, acts on it, and
 * compares the log lines or the exact MiteraException message. A log line holds kind, session id,
 * category, name and data, separated by tabs, so the session-start line ends in three tabs.
 */
package mitera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class MiteraConnectionTest {

	/**
	 * No test sets a session id, so the tests expect the connection to use this one when
	 * MiteraParams keeps its default.
	 */
	private static final String SESSION = "javaTestingSession";

	/**
	 * JUnit injects a new empty folder for each test, so events.log starts absent and log() sees
	 * only that test's lines.
	 */
	@TempDir
	Path dir;

	/**
	 * Only the folder and the license key type are set; every other setting keeps its MiteraParams
	 * default.
	 */
	private static MiteraParams params(Path folder, String licenseKeyType) {
		final MiteraParams params = new MiteraParams();
		params.setConfigFilePath(folder.toString());
		params.setLicenseKeyType(licenseKeyType);
		return params;
	}

	private MiteraConnection connect() {
		return new MiteraConnection(params(dir, MiteraParams.TRIAL_LICENSE_TYPE));
	}

	private List<String> log() throws IOException {
		return Files.readAllLines(dir.resolve("events.log"));
	}

	private static void assertFails(String message, Executable executable) {
		// Passes only if a MiteraException is thrown and its message matches exactly, character
		// for character.
		assertEquals(message, assertThrows(MiteraException.class, executable).getMessage());
	}

	/**
	 * A port below 32768, which the narrowing to short keeps, bound and let go so that nothing listens there.
	 */
	private static int freePortKeptByShort() {
		// Scans upward from 20000 and returns the first port that binds; closing the socket at the
		// end of the try leaves the port free again.
		for(int port = 20000; ; port++) {
			try(ServerSocket socket = new ServerSocket(port)) {
				return port;
			} catch(IOException e) {
				// taken: try the next one
			}
		}
	}

	@Test
	void connectStartsSessionAndMapsLicenseKeyType() throws IOException {
		// TRIAL maps to EVALUATION, PURCHASED to PURCHASED, and any other string, such as
		// SMC-OTHER, to UNKNOWN.
		final String[][] cases = {{MiteraParams.TRIAL_LICENSE_TYPE, "EVALUATION"}, {MiteraParams.PURCHASED_LICENSE_TYPE, "PURCHASED"},
				{"SMC-OTHER", "UNKNOWN"}};
		for(String[] keyType : cases) {
			// Each case gets its own subfolder, so its config.properties and events.log hold only
			// that connection's data.
			final Path folder = dir.resolve(keyType[0]);
			new MiteraConnection(params(folder, keyType[0]));
			final Properties config = new Properties();
			try(Reader in = Files.newBufferedReader(folder.resolve("config.properties"))) {
				config.load(in);
			}
			assertEquals(keyType[1], config.getProperty("licenseKeyType"));
			assertEquals("Professional", config.getProperty("productEdition"));
			// A clientId present once the constructor returns shows that the registration begun in
			// SDKImpl.startSDK finished before the session was opened.
			assertNotNull(config.getProperty("clientId"));
			assertEquals(List.of("sessionStart\t" + SESSION + "\t\t\t"), Files.readAllLines(folder.resolve("events.log")));
		}
	}

	@Test
	void tracksEventsOfEachForm() throws IOException {
		final MiteraConnection connection = connect();
		// Without a category, the third field stays empty.
		connection.trackEvent("Opened");
		connection.trackEvent("Saved", "Editor");
		connection.trackEvent("Zoom", "View", 1.5);
		// A list becomes pairs that are all named data, and a map becomes its own key=value pairs;
		// either is joined with a comma and a space.
		connection.trackEvent("Tags", "Editor", List.of("draft", "new"));
		connection.trackEvent("Export", "Editor", Map.of("format", "pdf"));
		// The newline is written as a backslash and n, which keeps one line per event; otherwise
		// readAllLines would split the entry in two.
		connection.trackEvent("Note", "Editor", "two\nlines");
		assertEquals(List.of("sessionStart\t" + SESSION + "\t\t\t",
				"event\t" + SESSION + "\t\tOpened\t",
				"event\t" + SESSION + "\tEditor\tSaved\t",
				"numeric\t" + SESSION + "\tView\tZoom\t1.5",
				"custom\t" + SESSION + "\tEditor\tTags\tdata=draft, data=new",
				"custom\t" + SESSION + "\tEditor\tExport\tformat=pdf",
				"text\t" + SESSION + "\tEditor\tNote\ttwo\\nlines"), log());
	}

	@Test
	void tracksExceptionsUnderTheirNameAndCategory() throws IOException {
		final MiteraConnection connection = connect();
		connection.trackEvent("SaveFailed", "Editor", new IOException("disk full"));
		connection.trackEvent("SaveFailed", "Editor", "disk full", "trace");
		connection.trackEvent("SaveFailed", "Editor", new IllegalStateException());
		// Index 0 is the sessionStart line, so the three exceptions sit at 1 to 3.
		final List<String> log = log();
		final String prefix = "exception\t" + SESSION + "\tEditor\tSaveFailed\t";
		// Message and stack trace are joined by an escaped newline. The tab before "at" stays raw
		// because only line breaks are escaped, and the first frame lies in package mitera.
		assertTrue(log.get(1).startsWith(prefix + "disk full\\njava.io.IOException: disk full\\n\tat mitera."), log.get(1));
		assertEquals(prefix + "disk full\\ntrace", log.get(2));
		// An exception with no message is logged with its simple class name as the message.
		assertTrue(log.get(3).startsWith(prefix + "IllegalStateException\\njava.lang.IllegalStateException\\n"), log.get(3));
	}

	@Test
	void disconnectStopsSessionAndLaterCallsFail() throws IOException {
		final MiteraConnection connection = connect();
		connection.disconnectSession();
		assertEquals("sessionStop\t" + SESSION + "\t\t\t", log().get(1));
		assertFails("Tracking failed. Not connected.", () -> connection.trackEvent("Opened"));
		assertFails("Exception Tracking failed. Not connected.", () -> connection.trackEvent("Failed", "Editor", new IOException()));
		assertFails("Not connected when disconecting!", connection::disconnectSession);
		// Two lines, start and stop, show that none of the failed calls reached the log.
		assertEquals(2, log().size());
	}

	@Test
	void setParametersThrows() {
		final MiteraConnection connection = connect();
		assertThrows(RuntimeException.class, () -> connection.setParameters(new MiteraParams()));
	}

	@Test
	void connectFailsOnBadSettings() throws IOException {
		final Path file = Files.createFile(dir.resolve("file"));
		// Files.createDirectories fails on a path that is a regular file, so SDKImpl.createConfig
		// returns IO_ERROR.
		assertFails("Mitera configuration failed", () -> new MiteraConnection(params(file, MiteraParams.TRIAL_LICENSE_TYPE)));

		final MiteraParams params = params(dir, MiteraParams.TRIAL_LICENSE_TYPE);
		// 40000 narrowed to short is 40000 - 65536 = -25536, which SDKImpl.setProxy rejects as
		// negative.
		params.setPort(40000);
		assertFails("Mitera proxy setting failed", () -> new MiteraConnection(params));

		// The same params object carries on, so each step keeps the settings before it. A free
		// port with a host makes SDKImpl.testConnection fail to connect within its two-second
		// timeout.
		params.setPort(freePortKeptByShort());
		params.setHost("localhost");
		assertFails("Mitera connection test failed", () -> new MiteraConnection(params));

		// An empty host skips the connection test, so the empty session id is the first thing to
		// fail, in SDKImpl.startSession.
		params.setHost("");
		params.setSessionID("");
		assertFails("Mitera session start failed", () -> new MiteraConnection(params));
	}

	@Test
	void trackingAnEmptyNameFails() {
		final MiteraConnection connection = connect();
		// SDKImpl.track rejects an empty name with INVALID_PARAMETER before anything is logged.
		assertFails("Mitera event tracking failed:", () -> connection.trackEvent(""));
	}
}
