/*
 * Runs the viewer's user-facing jobs end to end. Each test serves log bytes through Gel, loads
 * them into a real ViewlogApplet, drives it with AWT events, and checks the table, menus, detail
 * window and message boxes. The helpers at the top build those events and run them on the AWT
 * event thread with invokeAndWait, so each returns only after the handler has finished. Tests
 * share Gel's static file table and server, so each one uses its own file names.
 */
package viewlog;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** One test a job the viewer offers, run through the applet as its host starts it. */
public class JobsTest {

  static byte[] read(String path) throws Exception {
    return Files.readAllBytes(new File(path).toPath());
  }

  /**
   * The table's record array; the error tests show it is null when no log loaded.
   */
  static EventRecordArray records(ViewlogApplet applet) {
    return applet.viewer.table.recordArray;
  }

  // the toolkit hands events on through the AWT event thread, which also paints, so tests do too
  static void send(final Object target, final AWTEvent e) throws Exception {
    // invokeAndWait blocks until dispatch ends. MenuComponent is not a Component, hence the two
    // dispatch calls.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        if (target instanceof Component) ((Component)target).dispatchEvent(e);
        else ((MenuComponent)target).dispatchEvent(e);
      }
    });
  }

  static void press(Component c, int x, int y) throws Exception {
    send(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false));
  }

  static void key(final TableDataArea area, final int code) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        // Calls the listener directly instead of dispatching, so keyboard focus plays no part.
        area.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
      }
    });
  }

  // a click on the header, at the middle of column col
  static void clickHeader(TableHeaderArea hdr, int col) throws Exception {
    int left = 0;
    for (int i=0; i<col; i++) left += hdr.header[i].width;
    // Header widths are in column units, and scaling by dim.width over totalWidth turns the
    // column's middle into a pixel. With widths 100 and 200, totalWidth 300 and a 600-pixel
    // header, column 1 is hit at (100+100)*600/300 = 400.
    int x = (left + hdr.header[col].width / 2) * hdr.dim.width / hdr.totalWidth;
    press(hdr, x, 5);
    send(hdr, new MouseEvent(hdr, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
  }

  // a menu check item chosen by the user: AWT flips its state, then tells its listeners
  static void choose(CheckboxMenuItem item) throws Exception {
    // Flipping first mirrors AWT, so listeners reading the item's state see the new value, as the
    // event reports.
    item.setState(!item.getState());
    send(item, new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item.getLabel(),
                       item.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  static void click(Button button) throws Exception {
    send(button, new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
  }

  /**
   * A CheckboxMenuItem argument binds to the more specific overload above; this one sends a plain
   * action.
   */
  static void choose(MenuItem item) throws Exception {
    send(item, new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
  }

  @Test
  public void startShowsTheSampleFromThePage() throws Exception {
    Hashtable params = new Hashtable();
    // Parameters come from the shipped launch file, so the applet gets the same fileurl and
    // imgbase a real host passes.
    Matcher m = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\"")
      .matcher(new String(read("src/main/web/viewlog.jnlp")));
    while (m.find()) params.put(m.group(1), m.group(2));
    // Files are keyed by the parameter values, so the sample and icons are found only if those
    // values resolve under base to these paths.
    Gel.files.put(params.get("fileurl"), read("stubs/sample.evt"));
    String[] icons = { "error", "warning", "info", "success", "failure" };
    for (int i=0; i<icons.length; i++)
      Gel.files.put(params.get("imgbase") + icons[i] + ".gif", read("src/main/web/images/" + icons[i] + ".gif"));
    ViewlogApplet applet = Gel.applet(params);
    applet.init();
    Gel.start(applet);

    assertTrue(applet.viewer.isVisible());
    // The title carries the file URL resolved against the page: base with its last part swapped
    // for sample.evt.
    assertEquals("Gathered Event Log Viewer - " + Gel.base.toString().replace("page.html", "sample.evt"),
                 applet.viewer.getTitle());
    assertTrue(records(applet).getSize() >= 5);
    Image[] images = { applet.iconError, applet.iconWarning, applet.iconInformation,
                       applet.iconAuditSuccess, applet.iconAuditFailure };
    MediaTracker tracker = new MediaTracker(applet.viewer);
    for (int i=0; i<images.length; i++) tracker.addImage(images[i], 0);
    // Images load asynchronously; after up to 10 seconds every icon must have loaded without error
    // and be 16 pixels wide.
    tracker.waitForAll(10000);
    assertFalse(tracker.isErrorAny());
    for (int i=0; i<images.length; i++) assertEquals(16, images[i].getWidth(null));
  }

  @Test
  public void loadShowsRecordsNewestFirst() throws Exception {
    Gel.files.put("multi.evt", Gel.log(30).bytes());
    ViewlogApplet applet = Gel.load("multi.evt");

    EventRecordArray recs = records(applet);
    assertEquals(30, recs.getSize());
    // Row i holds record 30-i, newest first, the reverse of file order.
    for (int i=0; i<30; i++) assertEquals(30 - i, recs.getRecord(i).getRecordNum());
    assertTrue(applet.viewer.getTitle().endsWith("/multi.evt"));
    // A load that finished leaves nothing for the next start to redo.
    assertFalse(applet.needReload);
  }

  @Test
  public void loadErrorsShowTheirMessageAndNoTable() throws Exception {
    // A missing fileurl and one with an unknown protocol are both reported as an invalid URL.
    assertNull(records(Gel.load(null)));
    assertTrue(Gel.shown("The given event log file URL is invalid"));
    assertNull(records(Gel.load("nosuch:log")));
    assertTrue(Gel.shown("The given event log file URL is invalid"));

    byte[] good = Gel.log(3).bytes();
    byte[] badSignature = (byte[])good.clone();
    badSignature[0] = 'X';
    byte[] badType = (byte[])good.clone();
    // Byte 16 is the low byte of the dword that Gel writes as 2 right after the signature.
    badType[16] = 3;
    Gel.files.put("empty.evt", new byte[0]);
    Gel.files.put("badsig.evt", badSignature);
    Gel.files.put("badtype.evt", badType);
    String[] bad = { "absent.evt", "empty.evt", "badsig.evt", "badtype.evt" };
    for (int i=0; i<bad.length; i++) {
      assertNull(bad[i], records(Gel.load(bad[i])));
      // A 404, an empty body, a wrong signature and a wrong header dword all end in the same
      // failure box and no table.
      assertTrue(bad[i], Gel.shown("Unable to load event log file from given URL:"));
    }

    byte[] badLength = (byte[])good.clone();
    // Offset 32 is the low byte of the first record's length, so the length no longer matches the
    // bytes. The load leaves both the table and the applet without records; no message is checked
    // here.
    badLength[32]++;
    Gel.files.put("badlength.evt", badLength);
    ViewlogApplet applet = Gel.load("badlength.evt");
    assertNull(records(applet));
    assertNull(applet.recordArray);
  }

  @Test
  public void loadTriesZipPlainAndGzipOverHttp() throws Exception {
    byte[] log = Gel.log(4).bytes();
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream(zip);
    zipOut.putNextEntry(new ZipEntry("z.evt"));
    zipOut.write(log);
    zipOut.close();
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    GZIPOutputStream gzOut = new GZIPOutputStream(gz);
    gzOut.write(log);
    gzOut.close();
    Gel.files.put("z.evt.zip", zip.toByteArray());
    Gel.files.put("p.evt", log);
    Gel.files.put("g.evt.gz", gz.toByteArray());

    // Each name exists only in its .zip, plain or .gz form, so four records for each shows the
    // loader tries every form. none.evt exists in none of them.
    String[] names = { "z.evt", "p.evt", "g.evt" };
    for (int i=0; i<names.length; i++)
      assertEquals(names[i], 4, records(Gel.load(names[i])).getSize());
    assertNull(records(Gel.load("none.evt")));
    assertTrue(Gel.shown("Unable to load event log file from given URL:"));
  }

  @Test
  public void browseMovesSelectionAndScrollbar() throws Exception {
    Gel.files.put("browse.evt", Gel.log(50).bytes());
    TableDataArea area = Gel.load("browse.evt").viewer.table.dataArea;
    // Painted once, so the page size and row height read below match the real area.
    area.paint(area.getGraphics());
    int page = area.maxRows;

    key(area, KeyEvent.VK_DOWN);
    assertEquals(1, area.rowSelected);
    // With a 10-row page, Down selects 1, Page Down moves to 9 (the first page's last row), and
    // the next Page Down moves to 18 with rowTop 9, so each step advances one row less than a
    // page.
    key(area, KeyEvent.VK_PAGE_DOWN);
    assertEquals(page - 1, area.rowSelected);
    key(area, KeyEvent.VK_PAGE_DOWN);
    assertEquals(2 * page - 2, area.rowSelected);
    assertEquals(page - 1, area.rowTop);
    assertEquals(area.rowTop, area.sbar.getValue());
    // End selects the last of 50 rows and scrolls so that row closes the page, leaving the bar at
    // 50-page.
    key(area, KeyEvent.VK_END);
    assertEquals(49, area.rowSelected);
    assertEquals(50 - page, area.sbar.getValue());
    key(area, KeyEvent.VK_HOME);
    assertEquals(0, area.rowSelected);
    assertEquals(0, area.sbar.getValue());

    // With rowTop back at 0, three rows plus 2 pixels lands inside row 3.
    press(area, 5, 3 * area.rowHeight + 2);
    assertEquals(3, area.rowSelected);
  }

  @Test
  public void headerAndMenuSortAndKeepChecksInStep() throws Exception {
    Gel.files.put("sort.evt", Gel.log(12).bytes());
    ViewlogApplet applet = Gel.load("sort.evt");
    EventRecordArray recs = records(applet);
    ViewerMenu menu = applet.viewer.menuBar;

    // Column 3 holds source names. A first click sorts ascending and checks item 3; a second click
    // reverses, putting Src6, the largest of Src0..Src6, first.
    clickHeader(applet.viewer.table.hdrArea, 3);
    assertEquals(3, recs.getSortColumn());
    assertTrue(recs.getSortAscending());
    for (int i=1; i<12; i++)
      assertTrue(recs.getRecord(i-1).getSourceName().compareTo(recs.getRecord(i).getSourceName()) <= 0);
    assertTrue(menu.sortMenuItems[3].getState());
    clickHeader(applet.viewer.table.hdrArea, 3);
    assertFalse(recs.getSortAscending());
    assertEquals("Src6", recs.getRecord(0).getSourceName());

    // Item 5 sorts by event ID, and 1001 leads, so this sort runs ascending although the header
    // had left it descending.
    choose(menu.sortMenuItems[5]);
    assertEquals(5, recs.getSortColumn());
    assertEquals(1001, recs.getRecord(0).getEventID());
    CheckboxMenuItem order = menu.sortMenuItems[menu.sortMenuItems.length - 1];
    // The last item changes only the direction, bringing 1012 to the top.
    choose(order);
    assertFalse(recs.getSortAscending());
    assertEquals(1012, recs.getRecord(0).getEventID());

    // A header click on another column moves the check from item 5 to item 1. The direction item
    // stays checked as Newest first, and record 12, the latest in time, leads.
    clickHeader(applet.viewer.table.hdrArea, 2);
    assertEquals(2, recs.getSortColumn());
    assertTrue(menu.sortMenuItems[1].getState());
    assertFalse(menu.sortMenuItems[5].getState());
    assertEquals("Newest first", order.getLabel());
    assertTrue(order.getState());
    assertEquals(12, recs.getRecord(0).getRecordNum());
  }

  @Test
  public void detailShowsEventAndStepsWithTheTable() throws Exception {
    Gel log = Gel.log(3);
    // Record 4 is the newest in time, so it sorts to row 0. Its message uses an insert, a newline
    // and parameter code 12, and its data mixes printable and non-printable bytes.
    log.add(4, 2000000000L, 7, 1, "", "admin", "HOST", "Disk", "None", "Disk %1 failed%nCode %%12",
            new String[] { "C:" }, new long[] { 12 }, new String[] { "full" }, new byte[] { 'A', 'B', 1, -1 });
    Gel.files.put("detail.evt", log.bytes());
    TableDataArea area = Gel.load("detail.evt").viewer.table.dataArea;
    area.paint(area.getGraphics());
    EventDetailFrame detail = area.detailFrame;

    // One press on row 1 leaves the detail hidden; two quick presses on row 0 open it on that
    // record.
    press(area, 5, area.rowHeight + 2);
    assertFalse(detail.isVisible());
    press(area, 5, 2);
    press(area, 5, 2);
    assertTrue(detail.isVisible());
    assertEquals(4, detail.headerPanel.record.getRecordNum());
    assertEquals("Disk C: failed\nCode full", detail.messageArea.getText());
    assertEquals("0000: 41 42 01 ff                AB.\u00ff",
                 detail.dataArea.getText());

    // Next and Prev move the table selection along with the detail; rows run 4,3,2,1, so row 1 is
    // record 3.
    click(detail.buttonNext);
    assertEquals(1, detail.curEvent);
    assertEquals(1, area.rowSelected);
    assertEquals(3, detail.headerPanel.record.getRecordNum());
    click(detail.buttonPrev);
    // The second Prev, made at row 0, stays at 0.
    click(detail.buttonPrev);
    assertEquals(0, detail.curEvent);
    assertEquals(0, area.rowSelected);
    click(detail.buttonClose);
    assertFalse(detail.isVisible());
    key(area, KeyEvent.VK_ENTER);
    assertTrue(detail.isVisible());
  }

  @Test
  public void menusShowAboutAndCloseTheViewer() throws Exception {
    Gel.files.put("menu.evt", Gel.log(2).bytes());
    ViewerFrame viewer = Gel.load("menu.evt").viewer;

    choose(viewer.menuBar.aboutMenuItem);
    assertTrue(viewer.menuBar.aboutFrame.isVisible());
    assertSame(ViewlogApplet.aboutString, viewer.menuBar.aboutFrame.lines);
    click(viewer.menuBar.aboutFrame.okButton);
    assertFalse(viewer.menuBar.aboutFrame.isVisible());
    choose(viewer.menuBar.closeMenuItem);
    assertFalse(viewer.isVisible());
    viewer.setVisible(true);
    // Closing the window hides the viewer, just as the Close item does.
    send(viewer, new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
    assertFalse(viewer.isVisible());
  }

  @Test
  public void restartReloadsOnlyWhatDidNotFinish() throws Exception {
    Gel.files.put("life.evt", Gel.log(5).bytes());
    ViewlogApplet applet = Gel.load("life.evt");
    EventRecordArray loaded = records(applet);
    // Stopping hides the viewer. Starting again after a complete load shows the same record array,
    // so nothing is fetched again.
    applet.stop();
    assertFalse(applet.viewer.isVisible());
    Gel.start(applet);
    assertTrue(applet.viewer.isVisible());
    assertSame(loaded, records(applet));
    assertTrue(applet.viewer.getTitle().endsWith("life.evt"));

    applet = Gel.load("later.evt");
    assertTrue(Gel.shown("Unable to load event log file from given URL:"));
    // The file is added only after the failed load; stop and start then fetch it, because that
    // load never finished.
    Gel.files.put("later.evt", Gel.log(2).bytes());
    applet.stop();
    Gel.start(applet);
    assertEquals(2, records(applet).getSize());

    Gel.files.put("slow.evt", Gel.log(3).bytes());
    applet = Gel.applet("slow.evt");
    applet.init();
    // A 300 ms server delay keeps the load in flight when stop is called. The finally block resets
    // the shared delay so later tests stay fast.
    Gel.delay = 300;
    try {
      applet.start();
      applet.stop();
      applet.loaderThread.join(20000);
    } finally {
      Gel.delay = 0;
    }
    // A load stopped midway stores no records and marks the applet for reload, which the next
    // start carries out.
    assertNull(records(applet));
    assertTrue(applet.needReload);
    Gel.start(applet);
    assertEquals(3, records(applet).getSize());
  }
}
