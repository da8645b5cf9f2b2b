/*
 * Checked exception carrying only a message, thrown by MiteraConnection on failed steps.
 */
package mitera;

public class MiteraException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public MiteraException(String message) {
		super(message);
	}
}
