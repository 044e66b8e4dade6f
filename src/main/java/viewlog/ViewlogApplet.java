package viewlog;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads GEL Log file for offline viewing
 *
 **/

public class ViewlogApplet extends Applet
                            implements Runnable {

  boolean isStandalone = false;
  public static String[] aboutString = {
    "Acme Gathered Event Log (GEL) Viewer v1.22",
    "Copyright 2000 Acme Ltd",
    "All rights reserved"
  };

  // variables
  ViewerFrame viewer;
  LogFileReader logReader;
  EventRecordArray recordArray;
  String fileurl;
  Thread loaderThread;

  // first initialization, only done once
  boolean firstInit = true;
  /**
   * Stays true until a load finishes, so run() reloads the same URL after a load was cut short or
   * failed.
   */
  boolean needReload = false;

  // interrupt flag, tells thread to stop
  public volatile boolean stopped = false;

  // image icons, loaded from the image base URL
  Image iconError;
  Image iconWarning;
  Image iconInformation;
  Image iconAuditSuccess;
  Image iconAuditFailure;


  // Initialize objects (called when restarted)
  public void init() {

    // only do work of loading icons the first time, a single GEL
    // displayer object is reused each time the applet restarts
    if (firstInit == false) return;

    // create LogFileReader object
    logReader = new LogFileReader(this);

    // load images
    URL base;
    // imgbase is taken relative to the page. If it is malformed, icons load from the code base.
    try { base = new URL(getDocumentBase(), getParameter("imgbase")); }
    catch(MalformedURLException e) { base = getCodeBase(); }

    iconError        = getImage(base, "error.gif");
    iconWarning      = getImage(base, "warning.gif");
    iconInformation  = getImage(base, "info.gif");
    iconAuditSuccess = getImage(base, "success.gif");
    iconAuditFailure = getImage(base, "failure.gif");

    // set background color
    setBackground(Color.white);

    // create viewer frame
    viewer = new ViewerFrame(this);

    // set the very-first-init flag to false
    firstInit = false;
  }


  // load an event log file
  private void loadLogFile(String fileurl) {

    // clear out any existing data array
    needReload = true;
    // The viewer is emptied first, so old records never show beside a new file's title.
    viewer.setRecordArray(null);

    // save file url, open it
    this.fileurl = fileurl;
    // Any file left open by an earlier load is closed before opening the next.
    logReader.close();

    try {
      boolean openOK = logReader.open(new URL(fileurl));
      // stopped is checked after the open and after each record, so stop() ends a load promptly
      // through the catch below.
      if (stopped) throw new Exception("Stopped in loadLogFile");

      // if opening was OK, read all the records from the file
      if (openOK) {

        // allocate record array of correct size
        int numRecords = logReader.getNumEvents();
        recordArray = new EventRecordArray(numRecords);

        // read records
        for (int i=0; i<numRecords; i++) {
          EventRecord rec = logReader.read();
          if (rec==null) {
            // One unreadable record aborts the whole load. A partial table is never shown.
            throw new Exception("Unable to read record " + i);
          }
          recordArray.setRecord(i, rec);
          if (stopped) throw new Exception("Stopped in loadLogFile");
        }

        // sort records in default order
        int sortCol = EventRecord.getDefaultSortColumn();
        boolean ascending = EventRecord.getDefaultSortAscendingFor(sortCol);
        recordArray.sort(sortCol, ascending);

        // Only a completed load clears needReload. Failure paths close the reader in the catch.
        logReader.close();
        needReload = false;

      }

      // otherwise open wasn't OK, show error message
      else {
        recordArray = null;
        // Clearing fileurl makes the next run retry this URL.
        this.fileurl = null;

        String errorLines[] = new String[2];
        errorLines[0] = "Unable to load event log file from given URL:";
        errorLines[1] = fileurl;
        MessageFrame errorFrame = new MessageFrame("Error", errorLines);
        errorFrame.setVisible(true);

      }
    }

    catch(MalformedURLException e) {
      System.out.println("Malformed URL in loadLogFile");
      recordArray = null;
    }
    catch(Exception e) {
      System.out.println("Exception in loadLogFile : " + e.toString());

      // release any used resources
      logReader.close();
      recordArray = null;
    } 
    
    // notify viewer frame that a new record array is in place
    if (viewer != null) viewer.setRecordArray(recordArray);
  }



  // Start this applet
  public void start() {

    // stop any previous thread (but don't destroy)
    if (loaderThread != null) {
      // Flag the old loader to stop, then wait for it. Interrupted joins are retried until the
      // thread ends.
      stopped = true;
      while(loaderThread.isAlive()) {
        try {loaderThread.join();}
        catch (InterruptedException e) {}
      }
    }

    // set standard title on viewer
    viewer.setViewerTitle(null);

    // reset stopped flag, start new thread
    stopped = false;
    // Each start runs a fresh loader. run() skips the reload if the same URL already loaded fully.
    loaderThread = new Thread(this, "Viewlog loader thread");
    loaderThread.start();

    // show viewer frame
    viewer.setVisible(true);
  }


  // Stop this applet (usually when web browser goes away)
  public void stop() {

    // set stopped flag so any loading loops terminate
    stopped = true;

    // viewer is hidden, but not destroyed, in case of restart
    viewer.setVisible(false);
  }


  // Run thread
  public void run() {

    // extract URL parameter for file, bail if we can't get it
    String newFileurl;
    // fileurl is resolved against the page address. If it is malformed, an error is shown instead
    // of loading.
    try { newFileurl = (new URL(getDocumentBase(),
      getParameter("fileurl"))).toString(); }
    catch(MalformedURLException e) { newFileurl = null; }

    // load new URL if not previously loaded
    if (newFileurl!=null) {
      // Reload when nothing is loaded, the URL changed, or the last load did not finish.
      if (fileurl==null || fileurl.equals(newFileurl)==false || needReload)
        loadLogFile(newFileurl);
    }else{
      viewer.setRecordArray(null);
      MessageFrame errorFrame = new MessageFrame("Error","The given event log file URL is invalid");
      errorFrame.setVisible(true);
    }

    // set title of viewer to reflect new URL
    viewer.setViewerTitle(fileurl);

  } // run()


  // Get Applet information
  public String getAppletInfo() {
    String infoString = "";
    for (int i=0; i<aboutString.length; i++) {
      infoString = infoString + aboutString[i] + "\n";
    }
    return infoString;
  }


  // Get parameter info
  public String[][] getParameterInfo() {
    // Null means no parameter descriptions are offered.
    return null;
  }

}
