package viewlog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

class LogFileReader 
{
    ViewlogApplet	applet;	    
    URL		logfile;
    int		fileSize;
    int		filePos;
    byte	fileArray[];
    boolean	valid;
    int		curRecord;
    int		recStart;
    
    LogFileHeader header = new LogFileHeader();
    String 	stringTable[];
    int		numStrings;
    
    final static int SIZEOF_DWORD = 4;

    // *********************************************************************
    // LogFileReader
    //
    // Purpose: Construct LogFileReader object
    //
    // Parameters:
    //	applet	the applet that owns this reader
    //
    public LogFileReader(ViewlogApplet applet) 
    {
    	this.applet  	= applet;
	valid	= false;
    }
    
    // Convert Intel byte ordering 
    // to Java Big Endian byte ordering
    long x86_dword(byte array[], int pos)
    {
	long rv;
	
	rv  = array[pos] & 0xffL;
	rv |= ((long)array[pos+1] << 8) & 0xff00L;
	rv |= ((long)array[pos+2] << 16) & 0xff0000L;
	rv |= ((long)array[pos+3] << 24) & 0xff000000L;
	
	return rv;
    }

    char[] x86_char_array(byte []array, int pos, int length)
    {
    	int i,bPos;
	char dest[] = new char[length];

    	// convert the characters to unicode
    	// we have to do this manually
    	// Cast byte to char after &
    
    	bPos = pos;
    	for (i=0; i < length; i++)
    	{
	    dest[i]  = (char)(array[bPos++] & 0xff);
	    dest[i] |= (char)((array[bPos++] << 8) & 0xff00);
    	}
      
    	return dest;    	
    }
    
    // ********************************************************************
    // readFileHeader
    //
    // Purpose:	read the file header from the .EVT file
    //
    // Returns:
    //	true if read ok, 
    //  false if file invalid
    //
    boolean readFileHeader()
    {
	filePos = 0;
	header.signature = new String(fileArray, 0, LogFileHeader.sigLength);
	filePos += LogFileHeader.sigLength;
	
	if(!header.signature.equals(LogFileHeader.sigRef)) 
	{
	    return false;
	}
	
	header.fileTypeID = x86_dword(fileArray, filePos);
	filePos += SIZEOF_DWORD;
	header.toolVersion = x86_dword(fileArray, filePos);
	filePos += SIZEOF_DWORD;
	header.stringTableOffset = (int)x86_dword(fileArray, filePos);
	filePos += SIZEOF_DWORD;
	header.numEvents = (int)x86_dword(fileArray, filePos);
	filePos += SIZEOF_DWORD;
	
	// make sure its an event log file
	if(header.fileTypeID != 2L) 
	{
	    return false;
	}

	return true;
    }
    
    //**************************************************************************
    // getNumEvents
    //
    // Purpose: returns the number of events in the log file
    //
    // Returns: 
    //	the number of event log records
    //  0 if LogFileReader is not valid
    //
    public int getNumEvents() 
    {
    	if(valid) 
	{
	    return header.numEvents;
    	} 
	else 
	{
	    return 0;
    	}
    }	
    
    //**************************************************************************
    // readFileStringTable
    //
    // Purpose: read the evt file string table into stringTable
    //
    // Parameters:
    //	None
    //
    void readFileStringTable() 
    {
    	int i;
    	LogFileTableHeader tableHeader = new LogFileTableHeader();
    	int curStringLength;
    	
    	filePos 		= header.stringTableOffset;			
    	tableHeader.length    	= x86_dword(fileArray, filePos);				
    	filePos += SIZEOF_DWORD;
    	tableHeader.numStrings = x86_dword(fileArray, filePos);				
    	filePos += SIZEOF_DWORD;
    	if(tableHeader.numStrings > (fileArray.length - filePos) / SIZEOF_DWORD)
	{
	    throw new IllegalArgumentException("String table count exceeds file size");
	}
    	numStrings = (int)tableHeader.numStrings;
    	
    	
    	stringTable = new String[numStrings];
    	
    	for(i = 0; i < numStrings; i++) 
	{
	    curStringLength = (int)x86_dword(fileArray, filePos);
	    filePos += SIZEOF_DWORD;
	    if((curStringLength < 1) || (curStringLength - 1 > (fileArray.length - filePos) / 2))
	    {
		throw new IllegalArgumentException("String length out of range in string table");
	    }
	    stringTable[i] = new String(x86_char_array(fileArray, filePos, curStringLength-1),0,curStringLength-1);
	    filePos += curStringLength*2;
    	}
    }
    
    //**************************************************************************
    // open
    //
    // Purpose: load the Windows Event Log file given by the URL, trying the
    //	.zip, plain and .gz variants in turn
    //
    // Parameters:
    //	filename	the URL of the event log file
    //
    // Returns: 
    //	true if opened ok, read header and string table
    //  false otherwise
    //
    public boolean open(URL filename) 
    {
	DataInputStream remoteFile = null;
	int bytesRead;
	int blockSize;
	int i, pos;
	InputStream rawStream = null;
	ZipInputStream zipStream = null;
	ByteArrayOutputStream tempByteArrayOut;
	ProgressFrame progress = new ProgressFrame(0,100,"Loading Event Log file...");
	URLConnection urlConn = null;
	String logfileExtension = null;

	valid = false;
	
	try {
	    Thread.sleep(100);
	} catch (InterruptedException e) {
	}

	try 
    	{
	    // Try the possible connections in order:
	    for (i=1; i<=3; i++)
	    {
	        switch (i)
	        {
		    case 1: {logfileExtension = ".zip"; break;}
		    case 2: {logfileExtension = ""; break;}
		    case 3: {logfileExtension = ".gz"; break;}
	        }
            
	        logfile = new URL(filename.toString() + logfileExtension);
	        System.out.println("Trying log file " + logfile.toString());
                // Try Connection at most twice
	        for (int j=1; j<=2; j++)
	        {
		    // Connect to file
		    System.out.println("\tTrying to connect, attempt " + j);
		    urlConn = logfile.openConnection();
		    fileSize = urlConn.getContentLength();
		    // An HTTP answer other than 200 OK (a 404 page has a length too) counts as inaccessible
		    if (urlConn instanceof HttpURLConnection && ((HttpURLConnection)urlConn).getResponseCode() != HttpURLConnection.HTTP_OK)
			fileSize = -1;
		    if (fileSize >=0)
                        break; // Connection opened, exit for loop
		    if (urlConn instanceof HttpURLConnection)
			((HttpURLConnection)urlConn).disconnect();
                }
		if (fileSize < 0)
                    System.out.println("\tUnable to access this URL");
                else
                    break; // URL has opened, so exit i-for loop
	    }
            
	    // Assume connection is ok, or throw exeption if not
            if(fileSize < 0) 
	    {
                throw new Exception("Unable to access any URL");            
            } 
            else if(fileSize == 0) 
	    {
		throw new Exception("\tEvent Log file is empty");
            }
            System.out.println("\tOK, fileSize=" + fileSize);
            if (logfileExtension.equals(".gz"))
            {            
		// Stream the data across in blocks, load progress bar as we go
		remoteFile = new DataInputStream(new GZIPInputStream(rawStream = urlConn.getInputStream()));
		tempByteArrayOut = new ByteArrayOutputStream();
	        blockSize = 1024;
		fileArray = new byte[blockSize];
		pos = 0;
		fileSize = fileSize*20; // Just to make a suitable progress bar!
		progress.setValues(0,fileSize);
		while ((bytesRead = remoteFile.read(fileArray)) > -1) {
		    tempByteArrayOut.write(fileArray, 0, bytesRead);
                    pos = (pos < fileSize-bytesRead)?pos+bytesRead:0;
	            progress.increaseDone(pos);
		}
                progress.increaseDone(fileSize);
		fileSize = tempByteArrayOut.size();
		System.out.println("\tUn-compressed fileSize=" + fileSize);
		fileArray = tempByteArrayOut.toByteArray();
		tempByteArrayOut.close();
            }
            else if (logfileExtension.equals(".zip"))
            {            
		// Stream the data across in blocks, load progress bar as we go
		rawStream = urlConn.getInputStream();
		zipStream =  new ZipInputStream(rawStream);
		// Position at the first entry in the archive
		zipStream.getNextEntry();
		remoteFile = new DataInputStream(zipStream);
		tempByteArrayOut = new ByteArrayOutputStream();
	        blockSize = 1024;
		fileArray = new byte[blockSize];
		pos = 0;
		fileSize = fileSize*20; // Just to make the visual bar show!
		progress.setValues(0,fileSize);
		while ((bytesRead = remoteFile.read(fileArray)) > -1) {
		    tempByteArrayOut.write(fileArray, 0, bytesRead);
                    pos = (pos < fileSize-bytesRead)?pos+bytesRead:0;
	            progress.increaseDone(pos);
		}
		progress.increaseDone(fileSize);
		fileSize = tempByteArrayOut.size();
		System.out.println("\tUn-compressed fileSize=" + fileSize);
		fileArray = tempByteArrayOut.toByteArray();
		tempByteArrayOut.close();
		zipStream.close();
            }
            else
            {
		// Stream the data across in blocks, load progress bar as we go    
	        remoteFile = new DataInputStream(rawStream = urlConn.getInputStream());
		progress.setValues(0,fileSize);
		fileArray  = new byte[fileSize];
	        blockSize = 1000;
		for (pos = 0; pos < fileSize; pos += blockSize)
                {
		    progress.increaseDone(pos);
		    remoteFile.readFully(fileArray,pos,(blockSize<fileSize-pos)?blockSize:fileSize-pos);
                    if (applet.stopped) // User has cancelled load from applet
                    {
                        throw new Exception("Stopped during load");
                    }
		}
		progress.increaseDone(fileSize);
            }
            remoteFile.close();
	    rawStream.close();
	    
	    stringTable = null;

	    if(!readFileHeader()) 
	    {	
	    	// bad event log file
		throw new Exception("Bad event log file header");
	    }
	
	    recStart = filePos;
	
	    readFileStringTable();
	
	    filePos = recStart;
	    curRecord = 0;
	    
	    valid = true;
	}
	catch (Exception e) 
	{
	    // close the streams
	    System.out.println("Exception caught in LogFileReader.Open - " + e.toString());
	    try
	    {
                if (remoteFile!=null) remoteFile.close();
	        if (rawStream!=null)  rawStream.close();
	    } catch (Exception e1) {};
	    fileArray = null;
	    stringTable = null;
	    valid = false;
	}
	progress.setVisible(false);
	progress.dispose();
	progress = null;
	return valid;
    }

    //**************************************************************************
    // close
    //
    // Purpose: releases the loaded Windows Event Log data
    //
    // Parameters:
    //	None
    //
    // Returns: 
    //  nothing
    //
    public void close() 
    {
	valid = false;
	fileArray = null;
	stringTable = null;
    }

    //**************************************************************************
    // lookupString
    //
    // Purpose: look up a string in the file string table
    //
    // Parameters:
    //	stringID	the ID of the string to lookup
    //
    // Returns: 
    //	a string if ok, 
    //  null if not
    //
    String lookupString(int stringID) 
    {
	// check bounds
	if((stringID < 0) || (stringID >= stringTable.length)) 
	{
	    return null;
    	}
    
	// return string
    	return stringTable[stringID];
    }
    
    //**************************************************************************
    // removeCRLF
    //
    // Purpose: replace LFs in src string with spaces and drop CRs
    //
    // Parameters:
    //	src 		a String to process
    //
    // Returns: 
    //	a copy of the src string with spaces instead of LF and without CR
    //
    public static String removeCRLF(String src) 
    {
	int srcLength = src.length();
	StringBuffer dest = new StringBuffer(srcLength);
	char tempChar;
	
    	for(int i = 0; i < srcLength; i++) 
	{
	    tempChar = src.charAt(i);
	    if(tempChar == '\n') 
	    {
		dest.append(' ');
	    } 
	    else
	    {
		if(tempChar != '\r') 
		{
		    dest.append(tempChar);
		}
	    }
    	}
    	return dest.toString();
    }

    //**************************************************************************
    // read
    //
    // Purpose: read the evt file and return the next log event 
    //
    // Parameters:
    //	None
    //
    // Returns: 
    //	an event record
    //  null if at end of file or if the record is invalid
    //
    public EventRecord read() 
    {
    	int i, length, numStrings, numParmStrings, dataLength;
    	EventRecord record;
    	String stringArray[];
    	long   parmStringCodes[];
    	String parmStringArray[];
    	byte   data[];
    
    	if(curRecord >= header.numEvents) 
	{
	    return null;
    	}
    
    	// create a new event log record
    	try {
    
	    record = new EventRecord();
	    
    	    // record physical length of structure (header + stuff + footer)
    	    length = (int)x86_dword(fileArray, filePos);
    	    filePos += SIZEOF_DWORD;
    
    	    // record record number
    	    record.setRecordNum((int)x86_dword(fileArray, filePos));
    	    filePos += SIZEOF_DWORD;
    
    	    // record generation time
    	    long timeGenerated = x86_dword(fileArray, filePos);
    	    record.setTime(new Date(timeGenerated * 1000L));
    	    filePos += SIZEOF_DWORD;
    
    	    // record event identifier
    	    record.setEventID(x86_dword(fileArray, filePos) & 0xFFFFL);
    	    filePos += SIZEOF_DWORD;
    
    	    // record event type
    	    record.setEventType(new EventType((int)x86_dword(fileArray, filePos)));
    	    filePos += SIZEOF_DWORD;
    
    	    // record domain, user, computer and source names
    	    record.setDomainName(removeCRLF(lookupString((int)x86_dword(fileArray, filePos))));
    	    filePos += SIZEOF_DWORD;
    	    
    	    record.setUserName(removeCRLF(lookupString((int)x86_dword(fileArray, filePos))));
    	    filePos += SIZEOF_DWORD;

    	    record.setComputerName(removeCRLF(lookupString((int)x86_dword(fileArray, filePos))));
    	    filePos += SIZEOF_DWORD;

    	    record.setSourceName(removeCRLF(lookupString((int)x86_dword(fileArray, filePos))));
    	    filePos += SIZEOF_DWORD;
    
    	    // record event category
    	    record.setCategoryName(removeCRLF(lookupString((int)x86_dword(fileArray, filePos))));
    	    filePos += SIZEOF_DWORD;
    
    	    // get raw message
    	    record.setRawMessage(lookupString((int)x86_dword(fileArray, filePos)));
    	    filePos += SIZEOF_DWORD;
    
    	    // record number of strings
    	    record.setNumStrings(numStrings = (int)x86_dword(fileArray, filePos));
    	    filePos += SIZEOF_DWORD;
    	    
    	    // record number of parameterized strings
    	    record.setNumParmStrings(numParmStrings = (int)x86_dword(fileArray, filePos));
    	    filePos += SIZEOF_DWORD;
    	    
    	    // record data length
    	    record.setDataLength(dataLength = (int)x86_dword(fileArray, filePos));
    	    filePos += SIZEOF_DWORD;
    	    
    	    // check counts against the bytes remaining in the file
    	    int remaining = fileArray.length - filePos;
    	    if((numStrings < 0) || (numStrings > remaining / SIZEOF_DWORD) ||
    		(numParmStrings < 0) || (numParmStrings > remaining / (2 * SIZEOF_DWORD)) ||
    		(dataLength < 0) || (dataLength > remaining))
	    {
    		throw new Exception("Count out of range in record " + curRecord);
    	    }
    	    
    	    // check length: 56 byte header, the string ids, data and 4 byte footer
    	    if(length != (56 + (numStrings * SIZEOF_DWORD) +
    		(numParmStrings * (2 * SIZEOF_DWORD)) + dataLength +
    		SIZEOF_DWORD)) 
	    {
    		throw new Exception("Length mismatch in record " + curRecord);
    	    }
    	    
    	    // read strings
    	    stringArray = new String[numStrings];
    	    record.setStringArray(stringArray);
    	    for(i = 0; i < numStrings; i++) 
	    {
    		stringArray[i] = lookupString((int)x86_dword(fileArray, filePos));
    		filePos += SIZEOF_DWORD;
    	    }
    	    
    	    // read parm strings codes
    	    parmStringCodes = new long[numParmStrings];
    	    record.setParmStringCodes(parmStringCodes);
    	    for(i = 0; i < numParmStrings; i++) 
	    {
    		parmStringCodes[i] = x86_dword(fileArray, filePos);
    		filePos += SIZEOF_DWORD;
    	    }
    		    
    	    // read parm strings
    	    parmStringArray = new String[numParmStrings];
    	    record.setParmStringArray(parmStringArray);
    	    for(i = 0; i < numParmStrings; i++) 
	    {
    		parmStringArray[i] = lookupString((int)x86_dword(fileArray, filePos));
    		filePos += SIZEOF_DWORD;
    	    }
    		    
    	    // read data
    	    data = new byte[dataLength];
    	    record.setData(data);
    	    for(i = 0; i < dataLength; i++) 
	    {
    		data[i] = fileArray[filePos];
    		filePos++;
    	    }
    	    
    	    // skip record length in footer
    	    filePos += SIZEOF_DWORD;
    	    
    	    curRecord++;
    	    
    	    // return the log record
    	    return record;
    	    
    	} catch(Exception e) {
    	    return null;
    	}
    	    
    }
}
