package viewlog;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu for Viewlog applet.
 *
 **/

public class ViewerMenu extends MenuBar {

  ViewerFrame viewerFrame;    // parent frame
  MessageFrame aboutFrame;    // about message frame

  EventRecordArray recordArray = null;
  SortMenuListener sortMenuListener;  // handles item selection in "Sort" menu


  Menu FileMenu = new Menu();   // "File" menu for applet
  Menu SortMenu  = new Menu();  // "Sort" menu for applet
  Menu HelpMenu = new Menu();   // "Help" menu for applet
  MenuItem aboutMenuItem = new MenuItem();  // "About..." item for applet
  MenuItem closeMenuItem = new MenuItem();  // "Close" item for applet
  /**
   * Slots for columns without a sortName stay null. The last slot is always "Ascending order".
   */
  CheckboxMenuItem[] sortMenuItems;      // "Sort" items, one per column plus "Ascending order"


  // Applet's menu bar
  public ViewerMenu( ViewerFrame viewerFrame ) {
    this.viewerFrame = viewerFrame;

    // Create but don't show the about frame
    aboutFrame = new MessageFrame("About", ViewlogApplet.aboutString);

    // initialize gui objects
    try	{
      jbInit();
    }
    catch ( Exception e ) {
      // If jbInit fails, the error is printed and the menu is left partly built.
      e.printStackTrace();
    }
  }


  private void jbInit() throws Exception {

    // set up menus and "File>Close" menu item
    FileMenu.setLabel( "File" );
    SortMenu.setLabel( "Sort" );
    HelpMenu.setLabel( "Help" );
    closeMenuItem.setLabel( "Close" );
    closeMenuItem.addActionListener( 
      new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          actionClose( e );
        }
      }
    );
    add( FileMenu );
    add( SortMenu );
    add( HelpMenu );

    // set up "Help>About..." menu item
    aboutMenuItem.setLabel( "About..." );
    aboutMenuItem.addActionListener( 
      new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          actionAbout( e );
        }
      }
    );

    // create menu items
    TableHeaderInfo[] tableHeadings = EventRecord.getTableHeadings();
    // One slot per column, plus one for the order item.
    sortMenuItems = new CheckboxMenuItem[tableHeadings.length+1];
    sortMenuListener = new SortMenuListener(sortMenuItems);
    for (int i=0; i<tableHeadings.length; i++) {
      if (tableHeadings[i].sortName!=null) {
        CheckboxMenuItem sortItem =
          new CheckboxMenuItem( "By " + tableHeadings[i].sortName, false );
        // The column index goes in as text so the listener can map the item back to its column.
        sortItem.setActionCommand(Integer.toString(i));
        sortItem.addItemListener(sortMenuListener);
        sortMenuItems[i] = sortItem;
        SortMenu.add(sortItem);
      }
      else {
        sortMenuItems[i] = null;
      }
    }
    // In AWT, an item labelled "-" is shown as a separator.
    SortMenu.add(new MenuItem("-"));
    CheckboxMenuItem sortItem =
      new CheckboxMenuItem( "Ascending order", false );
    // This command tells the order item apart from the numeric column commands.
    sortItem.setActionCommand("ascending");
    sortItem.addItemListener(sortMenuListener);
    sortMenuItems[tableHeadings.length] = sortItem;
    SortMenu.add(sortItem);

    // compose menu
    HelpMenu.add( aboutMenuItem );
    FileMenu.add( closeMenuItem );
  }



  // "File>Close" selected
  void actionClose( ActionEvent e ) {
    viewerFrame.setVisible(false); 
  }

  // "Help>About" selected
  void actionAbout( ActionEvent e ) {
    // The same About frame is shown each time instead of a new one.
    aboutFrame.setVisible(true); 
  }


  // store new EventRecordArray, pass it on to the sort menu listener
  public void setRecordArray(EventRecordArray recordArray) {

    this.recordArray = recordArray;
    // The listener is null if jbInit threw before creating it.
    if (sortMenuListener != null) 
      sortMenuListener.setRecordArray(recordArray);

  }
}
