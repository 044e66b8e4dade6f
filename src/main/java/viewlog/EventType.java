/*
 * Wraps a numeric event type from 1 to 5 and gives it a display name and an icon taken from the
 * applet's fields; any other ID gets "Unknown type" and an empty string in place of an icon.
 */
package viewlog;

class EventType {
	int eventTypeID;

	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFORMATION = 3;
	public static final int AUDIT_SUCCESS = 4;
	public static final int AUDIT_FAILURE = 5;

	public EventType(int eventTypeID) {
		this.eventTypeID = eventTypeID;
	}

	public String toString() {
		switch (this.eventTypeID) {
			case ERROR:
				return ("Error");
			case WARNING:
				return ("Warning");
			case INFORMATION:
				return ("Information");
			case AUDIT_SUCCESS:
				return ("Audit success");
			case AUDIT_FAILURE:
				return ("Audit failure");
		}

		return ("Unknown type");
	}

	public Object getImage(ViewlogApplet applet) {
		switch (this.eventTypeID) {
			case ERROR:
				return (applet.iconError);
			case WARNING:
				return (applet.iconWarning);
			case INFORMATION:
				return (applet.iconInformation);
			case AUDIT_SUCCESS:
				return (applet.iconAuditSuccess);
			case AUDIT_FAILURE:
				return (applet.iconAuditFailure);
		}

		// Callers filling the icon column receive this String rather than an image for unknown
		// IDs.
		return ("");
	}
}
