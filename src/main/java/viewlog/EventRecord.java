/*
 * Holds one decoded event-log entry and turns it into table cells and readable message text. The
 * setters for the four name fields also store lower-case copies, which sortCompare uses for
 * case-insensitive ordering. getTableHeadings, getTableDataColumns and getTableDataItem describe
 * and fill the same eight columns, indexed 0 to 7. getMessageText runs getParameterisedString
 * twice over the raw message: the first pass splices in insertion strings and drops format specs,
 * and the second replaces the remaining numeric codes with parameter strings.
 */
package viewlog;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

class EventRecord
{
	private int recordNum;
	private Date time;
	private String domainName;
	private String userName;
	private String computerName;
	private long eventID;
	private String sourceName;
	private EventType eventType;
	private String categoryName;
	private String rawMessage;
	private int numStrings;
	private String stringArray[];
	private int numParmStrings;
	private long parmStringCodes[];
	private String parmStringArray[];
	private int dataLength;
	private byte data[];

	/**
	 * Lower-case copies kept by the matching setters so that sorting ignores case; each stays null
	 * until its setter runs, and sortCompare then skips that column.
	 */
	private String lcComputerName;
	private String lcSourceName;
	private String lcCategoryName;
	private String lcUserName;

	/**
	 * Built on the first call to getTableHeadings and shared by every record afterwards.
	 */
	private static TableHeaderInfo header[] = null;
	private static DateFormat dateFormatter;
	private static DateFormat timeFormatter;

	static {
		// Short date and medium time in the default locale and time zone, used only to render
		// columns 1 and 2.
		dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormatter.setTimeZone(TimeZone.getDefault());
		timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		timeFormatter.setTimeZone(TimeZone.getDefault());
	}
	
	public int getRecordNum() { return( this.recordNum ); }
	public void setRecordNum(int recordNum) { this.recordNum = recordNum; }

	public Date getTime() { return (this.time ); }
	public void setTime(Date time) { this.time = time; }

	public String getDomainName() { return( this.domainName ); }
	public void setDomainName(String domainName) { this.domainName = domainName; }

	public String getUserName() { return( this.userName ); }
	/**
	 * The argument must be non-null because toLowerCase is called on it; the same holds for the
	 * other three name setters.
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
		this.lcUserName = userName.toLowerCase();
	}

	public String getComputerName() { return( this.computerName ); }
	public void setComputerName(String computerName)
	{
		this.computerName = computerName;
		this.lcComputerName = computerName.toLowerCase();
	}

	public long getEventID() { return( this.eventID ); }
	public void setEventID(long eventID) { this.eventID = eventID; }

	public String getSourceName() { return( this.sourceName ); }
	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
		this.lcSourceName = sourceName.toLowerCase();
	}

	public EventType getEventType() { return( this.eventType ); }
	public void setEventType(EventType eventType) { this.eventType = eventType; }

	public String getCategoryName() { return( this.categoryName ); }
	public void setCategoryName(String categoryName)
	{
		this.categoryName = categoryName;
		this.lcCategoryName = categoryName.toLowerCase();
	}

	public String getRawMessage() { return( this.rawMessage ); }
	public void setRawMessage(String rawMessage) { this.rawMessage = rawMessage; }

	public int getNumStrings() { return( this.numStrings ); }
	public void setNumStrings(int numStrings) { this.numStrings = numStrings; }

	public String[] getStringArray() { return( this.stringArray ); }
	public void setStringArray(String[] stringArray) { this.stringArray = stringArray; }

	public int getNumParmStrings() { return( this.numParmStrings ); }
	public void setNumParmStrings(int numParmStrings) { this.numParmStrings = numParmStrings; }

	public long[] getParmStringCodes() { return( this.parmStringCodes ); }
	public void setParmStringCodes(long[] parmStringCodes) { this.parmStringCodes = parmStringCodes; }

	public String[] getParmStringArray() { return( this.parmStringArray ); }
	public void setParmStringArray(String[] parmStringArray) { this.parmStringArray = parmStringArray; }

	public int getDataLength() { return( this.dataLength ); }
	public void setDataLength(int dataLength) { this.dataLength = dataLength; }

	public byte[] getData() { return( this.data ); }
	public void setData(byte[] data) { this.data = data; }

	// EventRecord table methods.

	public static TableHeaderInfo[] getTableHeadings()
	{
		if (header != null)
			return header;

		// Widths match getTableDataColumns index for index, so headings and cells line up;
		// changing one array means changing the other.
		header = new TableHeaderInfo[8];
		header[0] = new TableHeaderInfo("",          16, "event type");
		header[1] = new TableHeaderInfo("Date",      71, "date/time", "Newest first");
		header[2] = new TableHeaderInfo("Time",     105, 1);
		header[3] = new TableHeaderInfo("Source",   120, "source");
		header[4] = new TableHeaderInfo("Category", 108, "category");
		header[5] = new TableHeaderInfo("Event",     61, "event ID");
		header[6] = new TableHeaderInfo("User",      87, "user");
		header[7] = new TableHeaderInfo("Computer", 189, "computer");

		return( header );
	}

	/**
	 * Orders two records by the chosen column and returns -1, 0 or 1, with the sign flipped when
	 * ascending is false. Ties and skipped columns fall back to recordNum, so two records compare
	 * equal only when their record numbers match. Example: with sortCol 5 and ascending, IDs 7 and
	 * 9 give -1; with equal IDs and record numbers 12 and 4 the result is 1.
	 */
	public static int sortCompare(EventRecord r1, EventRecord r2,
								  int sortCol, boolean ascending)
	{
		int less = 0;
		int greater = 0;
		int comp;

		if (ascending)
		{
			less = -1;
			greater = 1;
		}
		else
		{
			less = 1;
			greater = -1;
		}

		switch (sortCol)
		{
		case 0: // event type
			if (r1.eventType.eventTypeID < r2.eventType.eventTypeID)
				return( less );
			if (r1.eventType.eventTypeID > r2.eventType.eventTypeID)
				return( greater );
			break;

		// Date and time share one comparison on the full Date, so sorting by either column gives
		// the same order.
		case 1: // date
			// Fall through to compare time property.
		case 2: // time
			// Most recent date first, so reverse the sort.
			if (r1.time.before(r2.time))
				return( greater );
			// An earlier r1 yields greater, so an ascending sort puts later times first.
			if (r1.time.after(r2.time))
				return( less );
			break;

		case 3: // source name
			// If either record lacks its lower-case name, the column counts as equal and the
			// record number decides.
			if (r1.lcSourceName != null && r2.lcSourceName != null)
			{
				comp = r1.lcSourceName.compareTo(r2.lcSourceName);
				if (comp < 0)
					return( less );
				if (comp > 0)
					return( greater );
			}
			break;

		case 4: // category name
			if (r1.lcCategoryName != null && r2.lcCategoryName != null)
			{
				comp = r1.lcCategoryName.compareTo(r2.lcCategoryName);
				if (comp < 0)
					return( less );
				if (comp > 0)
					return( greater );
			}
			break;

		case 5: // event ID
			if (r1.eventID < r2.eventID)
				return( less );
			if (r1.eventID > r2.eventID)
				return( greater );
			break;

		case 6: // user name
			if (r1.lcUserName != null && r2.lcUserName != null)
			{
				comp = r1.lcUserName.compareTo(r2.lcUserName);
				if (comp < 0)
					return( less );
				if (comp > 0)
					return( greater );
			}
			break;

		case 7: // computer name
			if (r1.lcComputerName != null && r2.lcComputerName != null)
			{
				comp = r1.lcComputerName.compareTo(r2.lcComputerName);
				if (comp < 0)
					return( less );
				if (comp > 0)
					return( greater );
			}
			break;
		}

		// Final tie-break, also reached for sortCol values outside 0 to 7.
		if (r1.recordNum < r2.recordNum)
			return( less );
		if (r1.recordNum > r2.recordNum)
			return( greater );

		return( 0 );
	}

	public static int getDefaultSortColumn()
	{
		return( 1 );
	}

	/**
	 * Returns true for every column; combined with the reversed time comparison, this shows the
	 * newest entries first by default.
	 */
	public static boolean getDefaultSortAscendingFor(int sortCol)
	{
		return( true );
	}

	public static int[] getTableDataColumns()
	{
		int[] column;
		
		column = new int[8];
		column[0] = 16;
		column[1] = 71;
		column[2] = 105;
		column[3] = 120;
		column[4] = 108;
		column[5] = 61;
		column[6] = 87;
		column[7] = 189;
		
		return( column );
	}

	/**
	 * Returns the cell for column col: an icon object from EventType for column 0, formatted
	 * strings for date, time and event ID, the raw names otherwise, and null for any index outside
	 * 0 to 7.
	 */
	public Object getTableDataItem(ViewlogApplet applet, int col)
	{
		switch (col)
		{
		case 0:
			return( eventType.getImage(applet) );
		case 1:
			return( dateFormatter.format(time) );
		case 2:
			return( timeFormatter.format(time) );
		case 3:
			return( sourceName );
		case 4:
			return( categoryName );
		case 5:
			return( Long.toString(eventID) );
		case 6:
			return( userName );
		case 7:
			return( computerName );
		}

		return( null );
	}

	// Private methods.

	private static int stringCompareIgnoreCase(String s1, String s2)
	{
		// Compares character by character after Character.toLowerCase; when one string is a prefix
		// of the other, the shorter one sorts first. Example: "abc" vs "ABd" gives -1 at index 2,
		// "ab" vs "abc" gives -1, and "Ab" vs "aB" gives 0.
		int pos;
		int len1 = s1.length();
		int len2 = s2.length();
		char c1;
		char c2;
		
		for (pos = 0; pos < len1 && pos < len2; ++pos)
		{
			c1 = Character.toLowerCase(s1.charAt(pos));
			c2 = Character.toLowerCase(s2.charAt(pos));
			if (c1 < c2)
				return( -1 );
			if (c1 > c2)
				return( 1 );
		}
		
		// We've either reached the end of one (or both) strings.
		if (pos >= len1)
		{
			if (pos >= len2)
				return( 0 );
			return( -1 );
		}
		
		return( 1 );
	}

	/**
	 * Copies source into a new string and expands % sequences according to type: 1 is the first
	 * pass over the raw message, 2 is the second pass over its result, and 3 is an insertion
	 * string nested inside pass 1. Returns as soon as no further % is found, so text after the
	 * last token is kept.
	 */
	private String getParameterisedString(String source, String insertStrings[],
										  String parmStrings[], long parmCodes[],
										  int type)
	{
		int curPos;					// Current position within source string.
		int srcLength;				// Length of source string.
		int tokenLen;				// Length of token in plain char. sequence.
		int tagPos;					// Position of opening tag.
		char tempChar;
		char tokenChar;				// Current character within plain char. seq.
		int tokenVal;				// Integer value of token.

		boolean notFormatString;	// True if isn't a format string name.
		int percentCount;			// Holds count of nested %'s
		
		StringBuffer dest;				// Result of conversion.
		int i;

		srcLength = source.length();
		percentCount = 0;
		dest = new StringBuffer(100);
		
		curPos = 0;
		while (curPos < srcLength)
		{
			// tagPos stays at srcLength when the scan finds no %, which signals the end of the
			// source.
			tagPos = srcLength;
			
			// Scan source string until the next % occurrence.

			for (i = curPos; i < srcLength; ++i)
			{
				tempChar = source.charAt(i);

				// Parameterised text starts with single '%'.
				if (tempChar == '%')
				{
					tagPos = i;
					curPos = i;
					break;
				}

				// Coerce to single message line if NL translation.
				if (type == 1)
				{
					// A CR LF pair therefore becomes a single space, and line breaks in the result
					// come only from %n tokens.
					if (tempChar == '\n')
						dest.append(' ');
					else if (tempChar != '\r')
						dest.append(tempChar);
				}
				else
					dest.append(tempChar);
			}
			
			if (tagPos >= srcLength)
			{
				return( dest.toString() );
			}
			curPos++;
			
			// In nested strings, the '%' is written doubled for the
			// second pass.
			
			if (type == 3)
			{
				dest.append("%%");
				// percentCount counts the % signs seen in a row, and a digit starts a token only
				// once it reaches 2. A lone %5 in an insertion string is written as %%5 and comes
				// out of pass 2 as the literal text %5.
				percentCount = 1;		// Expect another literal '%'.
			}
			
			// Get digits in token.
			
			tokenLen = 0;
			tokenVal = 0;
			notFormatString = true;

			while (curPos < srcLength)
			{
				tokenChar = source.charAt(curPos);

				if ((tokenChar >= '0') && (tokenChar <= '9') && notFormatString)
				{
					if (type == 3 && percentCount < 2)
						break;
					if (type == 3 && tokenLen == 0)
					{
						// A %%digits run has already written four % signs, two at the tag and two
						// from doubling. They are removed here, and the digits are resolved as a
						// parameter code during this nested pass.
						dest.setLength(dest.length() - 4);
					}
					// Digits accumulate in decimal, so "%12" gives tokenVal 12.
					tokenVal = tokenVal * 10 + tokenChar - '0';
					tokenLen++;
					curPos++;
					continue;
				}
				if (tokenLen == 0)
				{
					if (type == 1)
					{
						// Convert 'n' to a newline in first pass for
						// a multi-line parameterised message.
						if (tokenChar == 'n')
							dest.append('\n');
						else
							dest.append(tokenChar);
						curPos++;
						break;
					}
					if (type == 3)
					{
						// Double each '%' for the second pass.
						dest.append(tokenChar);
						curPos++;
						if (tokenChar == '%')
						{
							dest.append('%');
							percentCount += 1;
							continue;
						}
						break;
					}
					// In pass 2, %% collapses to one %, and any other non-digit keeps both the %
					// and the character.
					if (tokenChar == '%')
						dest.append('%');
					else
					{
						dest.append('%');
						dest.append(tokenChar);
					}
							
					curPos++;
					break;
				}
				
				// End of token.
				if (tokenChar == '!')
				{
					// The first ! after the digits starts a format spec, and characters up to the
					// closing ! are skipped, so "%1!s!" keeps only the token.
					curPos++;
					
					// Drop format strings.
					if (notFormatString)
					{
						notFormatString = false;
						continue;
					}
					break;
				}
				// Skip the format string up to its closing '!'.
				if (!notFormatString)
				{
					curPos++;
					continue;
				}
				// Any other character ends the token and is left for the next scan to copy.
				break;
			}
			
			// Has a token been detected ?
			
			if (tokenLen > 0)
			{
				// Pass 1 expands only insertion indexes, which are 1-based and bounded by
				// numStrings rather than by the array length; out-of-range tokens emit nothing.
				// Example: "%1 failed" with stringArray {"Spooler"} and numStrings 1 gives
				// "Spooler failed".
				if (type == 1) // NL to space translation ?
				{
					// Process just the insertion strings on 1st pass.
					if (tokenVal > 0 && tokenVal <= numStrings)
					{
						// Nested insertion string, prepared for the second pass.
						dest.append(getParameterisedString( insertStrings[tokenVal - 1],
															insertStrings, parmStrings, parmCodes, 3));
					}
				}
				else if (parmStrings != null &&	  parmCodes != null)
				{
					// Codes are matched by a linear search over parmCodes. An unmatched code emits
					// nothing, and a matched parameter string is passed through
					// LogFileReader.removeCRLF before it is appended.
					for (i = 0; i < parmCodes.length; ++i)
					{
						if (parmCodes[i] == tokenVal)
							break;
					}
					if (i < parmCodes.length)
						dest.append(LogFileReader.removeCRLF( parmStrings[i] ));
				}
			}
		}

		return( dest.toString() );
	}

	/**
	 * Requires rawMessage to be set. The order of the passes matters: pass 1 turns %n into line
	 * breaks and rewrites nested percent signs, which pass 2 then resolves.
	 */
	public String getMessageText()
	{
		String pass1, pass2;

		// Pass 1: Replace insertion strings and drop format strings.

		pass1 = getParameterisedString(rawMessage, stringArray,
									   parmStringArray, parmStringCodes, 1); // pass 1

		// Pass 2: Replace parameter codes with parameter strings.

		pass2 = getParameterisedString(pass1, stringArray,
									   parmStringArray, parmStringCodes, 2); // pass 2
		return( pass2 );
	}
}
