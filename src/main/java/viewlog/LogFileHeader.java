/*
 * Plain fields read from a log file's header, with its expected 16-character signature.
 */
package viewlog;

class LogFileHeader
{
	static final int sigLength = 16;
	static final String sigRef = "_EGATHER_EVTLOG_";

	String signature;
	long fileTypeID;
	long toolVersion;
	int stringTableOffset;
	int numEvents;
}
