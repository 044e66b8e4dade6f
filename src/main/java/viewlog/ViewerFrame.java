package viewlog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Frame for Gathered Event Log Viewer.
 *
 **/

class ViewerFrame extends Frame implements WindowListener {

  // owning applet, record table and menu bar
  ViewlogApplet  applet;
  Table table;
  ViewerMenu menuBar;

  public ViewerFrame(ViewlogApplet applet) {
  
    this.applet = applet;

    table = new Table(applet);

    setBackground( Color.white );
    setForeground( Color.black );

    setLayout( new BorderLayout( 0, 0 ) );

    // Menu bar
    menuBar = new ViewerMenu(this);
    setMenuBar(menuBar);

    // Table
    add(table, "Center");

    // set size
    Insets frameInsets = new Insets( 0, 0, 96, 32 );

    // Starts from the table size, then adds 32 pixels of width and 96 of height.
    Dimension frameDim = new Dimension(table.getSize());
    frameDim.width += (frameInsets.left + frameInsets.right);
    frameDim.height += (frameInsets.top + frameInsets.bottom);

    setSize(frameDim);
    // pack() then resizes the frame to its components' preferred size, replacing the size set
    // above.
    this.pack();
    setResizable(true);
    addWindowListener(this);
  }

  // set the Gathered Event Log Viewer window's title to reflect the file's URL
  public void setViewerTitle(String fileurl) {
    if (fileurl != null) {
      setTitle(new StringBuffer("Gathered Event Log Viewer - ").append(fileurl).toString());
    }
    else {
      setTitle("Gathered Event Log Viewer");
    }
  }

  // set the EventRecordArray for the viewer
  //   updates table display and menu bar when record array changes
  public void setRecordArray(EventRecordArray recordArray) {
    // Null clears both the table and the sort menu.
    if (table != null) table.setRecordArray(recordArray);
    if (menuBar != null) menuBar.setRecordArray(recordArray);
  }

  // Window event handlers (WindowListener interface)
  public void windowClosing( WindowEvent e ) {
    // Closing only hides the frame. The applet keeps this one frame and shows it again on restart.
    this.setVisible(false);
  }
  public void windowOpened( WindowEvent e ) {
  }
  public void windowClosed( WindowEvent e ) {
  }
  public void windowIconified( WindowEvent e ) {
  }
  public void windowDeiconified( WindowEvent e ) {
  }
  public void windowActivated( WindowEvent e ) {
  }
  public void windowDeactivated( WindowEvent e ) {
  }

}
