package mitera;

import java.util.List;
import java.util.Map;

/**
 * Event sink for an analytics backend. In MiteraConnection, every trackEvent throws unless
 * connect has fully succeeded.
 */
public interface AnalyticsConnection {
	
	void connect(MiteraParams params);

	void trackEvent(String name);
	
	void trackEvent(String name, String category);
	
	void trackEvent(String name, String category, double value);

	void trackEvent(String name, String category, List<String> customData);
	
	void trackEvent(String name, String category, Map<String, String> customData);
	
	void trackEvent(String name, String category, String customData);
	
	void trackEvent(String name, String category, Throwable t);
	
	void trackEvent(String name, String category, String message, String stackTrace);
	
	void disconnectSession();

	void setParameters(MiteraParams params);
}
