package viewlog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Test helper: writes GEL files (the format LogFileReader reads), serves files over HTTP on
 * 127.0.0.1 and hands the applet its parameters as its host would.
 */
class Gel {

  /**
   * String table being built. A string's position here is the index written into records, and
   * bytes() writes the strings out in this order.
   */
  Vector strings = new Vector();
  /**
   * Record bytes appended by add, copied in after the 32-byte header; count feeds the header's
   * record count.
   */
  ByteArrayOutputStream records = new ByteArrayOutputStream();
  int count;

  /**
   * Writes the low 32 bits of v, least significant byte first; any higher bits are dropped.
   */
  static void dword(ByteArrayOutputStream out, long v) {
    for (int i=0; i<4; i++) out.write((int)(v >> (8*i)));
  }

  /**
   * Appends s on first use and returns its position, so repeated strings share one table entry.
   */
  int id(String s) {
    if (!strings.contains(s)) strings.addElement(s);
    return strings.indexOf(s);
  }

  // one record with every field given
  Gel add(int num, long time, int eventID, int type, String domain, String user,
          String computer, String source, String category, String message,
          String[] inserts, long[] codes, String[] parms, byte[] data) {
    // The length counts the whole record: 4 for itself, 52 for the thirteen fixed dwords, 4 per
    // insert, 8 per code (its code dword plus one parameter index, so parms must be as long as
    // codes), the data bytes, and the 4-byte trailer. A plain record with one insert comes to 56 +
    // 4 + 4 = 64.
    dword(records, 56 + inserts.length*4 + codes.length*8 + data.length + 4);
    long[] fixed = { num, time, eventID, type, id(domain), id(user), id(computer), id(source),
                     id(category), id(message), inserts.length, codes.length, data.length };
    for (int i=0; i<fixed.length; i++) dword(records, fixed[i]);
    for (int i=0; i<inserts.length; i++) dword(records, id(inserts[i]));
    for (int i=0; i<codes.length; i++) dword(records, codes[i]);
    for (int i=0; i<parms.length; i++) dword(records, id(parms[i]));
    records.write(data, 0, data.length);
    dword(records, 0);
    count++;
    return this;
  }

  // a plain record: the rest of its fields follow from its number
  Gel add(int num, long time, int type, String source) {
    // The derived fields let tests check order: event ID 1000+num, computer PC0..PC2, category
    // Cat0..Cat3, and one insert s<num> for the message's %1.
    return add(num, time, 1000 + num, type, "DOM", "user" + num, "PC" + (num % 3), source,
               "Cat" + (num % 4), "Message %1", new String[] { "s" + num }, new long[0],
               new String[0], new byte[0]);
  }

  // n records numbered 1..n, each a minute later than the one before
  static Gel log(int n) {
    Gel g = new Gel();
    // Type runs 1..5 and source Src0..Src6; for i=5 that gives type 1, Src5 and time 1000000300.
    for (int i=1; i<=n; i++) g.add(i, 1000000000L + i*60, 1 + i % 5, "Src" + (i % 7));
    return g;
  }

  byte[] bytes() {
    // Each entry is a dword character count that includes the terminator, then each character as
    // two little-endian bytes, then a 0 character: "ab" gives 03 00 00 00 61 00 62 00 00 00.
    ByteArrayOutputStream table = new ByteArrayOutputStream();
    for (int i=0; i<strings.size(); i++) {
      String s = (String)strings.elementAt(i);
      dword(table, s.length() + 1);
      for (int j=0; j<=s.length(); j++) {
        char c = j < s.length() ? s.charAt(j) : 0;
        table.write(c);
        table.write(c >> 8);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The header is 16 signature bytes, dwords 2 and 1, the string table offset and the record
    // count, 32 bytes in all, so records start at 32 and the table at 32 plus their size.
    out.write(LogFileHeader.sigRef.getBytes(), 0, 16);
    dword(out, 2);
    dword(out, 1);
    dword(out, 32 + records.size());
    dword(out, count);
    out.write(records.toByteArray(), 0, records.size());
    // The block size also counts its own two leading dwords, hence the 8.
    dword(out, table.size() + 8);
    dword(out, strings.size());
    out.write(table.toByteArray(), 0, table.size());
    return out.toByteArray();
  }

  // serves files by name; a missing name gets a 404 with a page, as python's http.server does
  static Hashtable files = new Hashtable();
  static int delay;
  static URL base;

  static {
    try {
      // Port 0 lets the system pick a free port; base reads the chosen port back once the server
      // runs.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", new HttpHandler() {
        public void handle(HttpExchange x) throws IOException {
          // Each response first waits delay milliseconds, which lets a test stop the applet while
          // its load is in flight.
          try { Thread.sleep(delay); } catch (InterruptedException e) {}
          // The files key is the path without its leading slash, so names live at the server root
          // beside page.html.
          byte[] body = (byte[])files.get(x.getRequestURI().getPath().substring(1));
          int code = body == null ? 404 : 200;
          if (body == null) body = "<html><body>404 Not Found</body></html>".getBytes();
          x.sendResponseHeaders(code, body.length);
          x.getResponseBody().write(body);
          x.close();
        }
      });
      server.start();
      base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  // an applet whose host hands it these parameters, with the page at base
  static ViewlogApplet applet(final Hashtable params) {
    ViewlogApplet applet = new ViewlogApplet();
    // One proxy serves as both stub and context. getAppletContext returns the proxy itself,
    // getDocumentBase and getCodeBase both match the Base suffix, isActive answers true, and any
    // other call gets null.
    applet.setStub((AppletStub)Proxy.newProxyInstance(Gel.class.getClassLoader(),
      new Class[] { AppletStub.class, AppletContext.class }, new InvocationHandler() {
        public Object invoke(Object host, Method m, Object[] args) {
          String name = m.getName();
          if (name.equals("getParameter")) return params.get(args[0]);
          if (name.endsWith("Base")) return base;
          if (name.equals("getImage")) return Toolkit.getDefaultToolkit().getImage((URL)args[0]);
          if (name.equals("getAppletContext")) return host;
          return name.equals("isActive") ? Boolean.TRUE : null;
        }
      }));
    return applet;
  }

  static ViewlogApplet applet(String fileurl) {
    Hashtable params = new Hashtable();
    // A null fileurl leaves the parameter out entirely.
    if (fileurl != null) params.put("fileurl", fileurl);
    return applet(params);
  }

  // init, start and wait for the load to end
  static ViewlogApplet load(String fileurl) throws Exception {
    ViewlogApplet applet = applet(fileurl);
    applet.init();
    start(applet);
    return applet;
  }

  static void start(ViewlogApplet applet) throws Exception {
    applet.start();
    // Waits at most 20 seconds for the loader thread that start launched, so assertions see a
    // finished load.
    applet.loaderThread.join(20000);
  }

  // whether a message box with this first line is shown; it is closed once found
  static boolean shown(String line) {
    // Searches every frame in the VM. A matching box is hidden, so a later check for the same line
    // needs a new box.
    Frame[] frames = Frame.getFrames();
    for (int i=0; i<frames.length; i++) {
      if (frames[i] instanceof MessageFrame && frames[i].isVisible() &&
          ((MessageFrame)frames[i]).lines[0].equals(line)) {
        frames[i].setVisible(false);
        return true;
      }
    }
    return false;
  }
}
