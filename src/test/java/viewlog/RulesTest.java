/*
 * Checks, one at a time, the building blocks the viewer's jobs rest on: message expansion, record
 * comparison, sorting with listeners, the log reader's checks against corrupt bytes, the detail
 * window's data text, the scrollbar's clamping and stepping, and VerticalFlowLayout's stacking.
 * Records are built with setters rather than read from a file. The exception is the reader test,
 * which serves Gel output altered at known offsets.
 */
package viewlog;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Date;
import org.junit.Test;

/** The rules the jobs rest on: message text, sorting, the reader's bounds, data text, scrollbar, layout. */
public class RulesTest {

  /**
   * time is in seconds and becomes milliseconds for Date. name fills source, category, user and
   * computer, so every text column compares the same string.
   */
  static EventRecord record(int num, long time, int type, long id, String name) {
    EventRecord r = new EventRecord();
    r.setRecordNum(num);
    r.setTime(new Date(time * 1000L));
    r.setEventType(new EventType(type));
    r.setEventID(id);
    r.setSourceName(name);
    r.setCategoryName(name);
    r.setUserName(name);
    r.setComputerName(name);
    r.setDomainName("");
    return r;
  }

  static String message(String raw, String[] inserts, long[] codes, String[] parms) {
    EventRecord r = record(1, 0, 1, 1, "x");
    r.setRawMessage(raw);
    r.setNumStrings(inserts.length);
    r.setStringArray(inserts);
    r.setParmStringCodes(codes);
    r.setParmStringArray(parms);
    return r.getMessageText();
  }

  @Test
  public void messageTextExpandsInsertsNewlinesAndParameters() {
    String[] none = new String[0];
    long[] noCodes = new long[0];
    String[] two = { "C:", "full" };
    assertEquals("Disk C: is full", message("Disk %1 is %2", two, noCodes, none));
    assertEquals("one\ntwo", message("one%ntwo", none, noCodes, none));
    // Line breaks in the raw text become single spaces, with a CR LF pair counting as one break;
    // %n gives a real newline.
    assertEquals("a b c", message("a\r\nb\nc", none, noCodes, none));
    // %%12 finds code 12 at index 1 and takes the parameter at that index, whose CR LF becomes one
    // space. %%13 matches no code and expands to nothing.
    assertEquals("code: B ", message("code: %%12", none, new long[] { 11, 12 }, new String[] { "A", "B\r\n" }));
    assertEquals("code: ", message("code: %%13", none, new long[] { 12 }, new String[] { "A" }));
    // A !s! format after an insert number is dropped. %0 and %3, outside the two inserts, expand
    // to nothing.
    assertEquals("C: done", message("%1!s! done", two, noCodes, none));
    assertEquals("[] []", message("[%0] [%3]", two, noCodes, none));
  }

  @Test
  public void sortCompareKeysEveryColumnThenRecordNumber() {
    // first sorts before second in every column, and descending gives exactly the opposite result.
    // Names compare ignoring case, so alpha precedes Beta.
    EventRecord first = record(2, 2000, 1, 5, "alpha");
    EventRecord second = record(1, 1000, 2, 6, "Beta");
    for (int col=0; col<8; col++) {
      assertEquals("column " + col, -1, EventRecord.sortCompare(first, second, col, true));
      assertEquals("column " + col, 1, EventRecord.sortCompare(first, second, col, false));
    }
    // same differs from first only in name case and record number, so every column ties and the
    // lower record number comes first.
    EventRecord same = record(3, 2000, 1, 5, "ALPHA");
    for (int col=0; col<8; col++)
      assertEquals("column " + col, -1, EventRecord.sortCompare(first, same, col, true));
  }

  @Test
  public void recordArraySortsInPlaceAndTellsListeners() {
    EventRecordArray recs = new EventRecordArray(5);
    long[] ids = { 30, 10, 50, 20, 40 };
    for (int i=0; i<5; i++) recs.setRecord(i, record(i, 1000 + i, 1, ids[i], "n"));
    final int[] told = new int[1];
    SortListener listener = new SortListener() {
      public void sortEvent(EventRecordArray sorted) { told[0]++; }
    };
    recs.addSortListener(listener);
    // The listener is added twice, yet two sorts call it twice in all: a duplicate add registers
    // once, and each sort notifies once.
    recs.addSortListener(listener);
    recs.sort(5, true);
    for (int i=0; i<5; i++) assertEquals(10 * (i+1), recs.getRecord(i).getEventID());
    recs.sort(5, false);
    assertEquals(50, recs.getRecord(0).getEventID());
    assertEquals(2, told[0]);
  }

  // opens the log served under this name; null if open fails
  static LogFileReader open(String name, byte[] log) throws Exception {
    Gel.files.put(name, log);
    LogFileReader reader = new LogFileReader(new ViewlogApplet());
    return reader.open(new URL(Gel.base, name)) ? reader : null;
  }

  static byte[] poke(byte[] log, int pos, int value) {
    // Works on a copy, so one valid log can be damaged differently in each case; value is written
    // little-endian.
    byte[] copy = (byte[])log.clone();
    for (int i=0; i<4; i++) copy[pos + i] = (byte)(value >> (8*i));
    return copy;
  }

  @Test
  public void readerChecksStringTableAndCountsAgainstTheBytes() throws Exception {
    byte[] log = Gel.log(2).bytes();
    // The header dword at 24 is the string table offset; table+4 holds the string count and
    // table+8 the first string's length.
    int table = (int)new LogFileReader(null).x86_dword(log, 24);
    // A string count or string length beyond the bytes, or a zero length, makes open fail.
    assertNull(open("strings.evt", poke(log, table + 4, 100000)));
    assertNull(open("strlen0.evt", poke(log, table + 8, 0)));
    assertNull(open("strlen.evt", poke(log, table + 8, 100000)));

    // 32+44 is the first record's insert count and 32+20 its domain string index. Open still
    // succeeds, but read yields null for either.
    LogFileReader reader = open("counts.evt", poke(log, 32 + 44, 100000));
    assertNull(reader.read());
    reader = open("domain.evt", poke(log, 32 + 20, 999));
    assertNull(reader.read());

    reader = open("two.evt", log);
    assertEquals(2, reader.getNumEvents());
    assertEquals("s1", reader.read().getStringArray()[0]);
    assertEquals(2, reader.read().getRecordNum());
    // A third read, past both records, returns null.
    assertNull(reader.read());
  }

  @Test
  public void detailDataShowsBytesAndLittleEndianWords() {
    byte[] data = { 0x41, 0x42, 0x07, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x4b, 0x4c,
                    0x4d, 0x4e, 0x4f, 0x50, 0x51, 0x52, (byte)0x80 };
    EventRecord r = record(1, 0, 1, 1, "x");
    r.setRawMessage("m");
    r.setStringArray(new String[0]);
    r.setData(data);
    r.setDataLength(data.length);
    EventRecordArray recs = new EventRecordArray(1);
    recs.setRecord(0, r);
    EventDetailFrame detail = new EventDetailFrame(null);
    detail.setRecordArray(recs);
    detail.setEventRecord(0);
    assertEquals("0000: 41 42 07 44 45 46 47 48    AB.DEFGH\n" +
                 "0008: 49 4a 4b 4c 4d 4e 4f 50    IJKLMNOP\n" +
                 "0010: 51 52 80                   QR\u0080", detail.dataArea.getText());

    // setSelectedCheckbox fires no event, so the ItemEvent is dispatched by hand to switch to
    // words.
    detail.dataDisplayGroup.setSelectedCheckbox(detail.dataDisplayWords);
    detail.dataDisplayWords.dispatchEvent(new ItemEvent(detail.dataDisplayWords,
      ItemEvent.ITEM_STATE_CHANGED, "Words", ItemEvent.SELECTED));
    // A word takes four bytes, least significant first, so 41 42 07 44 reads 44074241, with four
    // words a line. The three bytes left over give 805251, unpadded.
    assertEquals("0000: 44074241 48474645 4c4b4a49 504f4e4d\n0010: 805251", detail.dataArea.getText());
  }

  @Test
  public void scrollbarClampsValuesAndStepsOnPresses() {
    RScrollbar bar = new RScrollbar(RScrollbar.VERTICAL);
    // Value is held to max minus the visible amount: 95 with 10 visible out of 100 becomes 90.
    bar.setValues(95, 10, 0, 100);
    assertEquals(90, bar.getValue());
    // The visible amount is cut to the range, and value is raised to min.
    bar.setValues(-3, 500, 0, 100);
    assertEquals(0, bar.getValue());
    assertEquals(100, bar.getVisibleAmount());
    // A range where max equals min grows to fit a visible amount of at least 1: max 11, visible 1,
    // value 10.
    bar.setValues(5, 0, 10, 10);
    assertEquals(11, bar.getMaximum());
    assertEquals(1, bar.getVisibleAmount());
    assertEquals(10, bar.getValue());

    final int[] heard = { -1 };
    bar.addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) { heard[0] = e.getValue(); }
    });
    bar.setSize(16, 200);
    bar.setValues(10, 10, 0, 100);
    // On a 200-pixel bar at value 10 with 10 visible: 195 hits the bottom arrow (+1), 150 the
    // track below the thumb (+10, one page), 20 the track above it (-10), and 5 the top arrow
    // (-1). The listener hears each new value.
    int[] ys = { 195, 150, 20, 5 };
    int[] values = { 11, 21, 11, 10 };
    for (int i=0; i<ys.length; i++) {
      bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 8, ys[i], 1, false));
      bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, 8, ys[i], 1, false));
      assertEquals(values[i], bar.getValue());
      assertEquals(values[i], heard[0]);
    }
    // an arrow steps by the unit increment
    bar.setUnitIncrement(3);
    bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 8, 195, 1, false));
    bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, 8, 195, 1, false));
    assertEquals(13, bar.getValue());
  }

  @Test
  public void verticalFlowLayoutStacksTheDetailAndMessageWindows() {
    EventDetailFrame detail = new EventDetailFrame(null);
    detail.validate();
    Insets in = detail.getInsets();
    Component[] parts = detail.getComponents();
    assertEquals(6, parts.length);
    int y = in.top;
    // Each part of the detail window sits at the inner left edge, spans the inner width, and
    // starts no higher than the one before it ended.
    for (int i=0; i<parts.length; i++) {
      assertEquals(in.left, parts[i].getX());
      assertEquals(detail.getWidth() - in.left - in.right, parts[i].getWidth());
      assertTrue(parts[i].getY() >= y);
      assertTrue(parts[i].getHeight() > 0);
      y = parts[i].getY() + parts[i].getHeight();
    }

    MessageFrame box = new MessageFrame("About", ViewlogApplet.aboutString);
    box.validate();
    // The OK button keeps its narrower preferred width below the message and is centred. With
    // equal side insets, twice x plus its width equals the frame width, within 1 for the halving.
    assertTrue(box.okButton.getY() >= box.messageArea.getY() + box.messageArea.getHeight());
    assertTrue(box.okButton.getWidth() < box.messageArea.getWidth());
    assertEquals(box.getWidth(), 2 * box.okButton.getX() + box.okButton.getWidth(), 1);
  }
}
