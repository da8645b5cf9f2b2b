/*
 * Runs a demo against the config folder named on the command line. It builds trial-license
 * parameters, opens a connection and tracks one event in each form: plain, numeric, list, map and
 * exception. It then ends the session and prints where events.log lies. With any argument count
 * but one, it prints usage and returns.
 */
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import mitera.MiteraConnection;
import mitera.MiteraParams;

/**
 * Connects with the config folder given as argument, tracks a few events and disconnects.
 * Run it as README.md says.
 */
public class TrackEvents {

	public static void main(String[] args) {
		if(args.length != 1) {
			System.out.println("usage: java -cp target/classes examples/TrackEvents.java <config folder>");
			return;
		}
		final MiteraParams params = new MiteraParams();
		params.setConfigFilePath(args[0]);
		params.setLicenseKeyType(MiteraParams.TRIAL_LICENSE_TYPE);

		final MiteraConnection connection = new MiteraConnection(params);
		connection.trackEvent("AppStarted");
		connection.trackEvent("Zoom", "View", 1.5);
		connection.trackEvent("Export", "Editor", List.of("pdf", "a4"));
		connection.trackEvent("Settings", "Editor", Map.of("theme", "dark"));
		connection.trackEvent("SaveFailed", "Editor", new IOException("disk full"));
		// Called last because every later tracking call on this connection fails once the session
		// is stopped.
		connection.disconnectSession();

		System.out.println("Event log: " + Paths.get(args[0], "events.log").toAbsolutePath());
	}
}
