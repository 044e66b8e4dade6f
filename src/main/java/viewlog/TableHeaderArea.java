package viewlog;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.NoSuchElementException;

/**
 * This class is the canvas element displayed along the top of the table
 * of records, in the Gathered Event Log viewer.  The "TableHeaderArea"
 * provides headings for each column of the table.
 *
 **/

class TableHeaderArea extends Canvas
                      implements MouseListener, MouseMotionListener, SortListener {

  // variables for table size/appearance
  Dimension dim, dimDefault;
  /**
   * Off-screen image the headers are drawn into. It is null until the first paint, and set back to
   * null whenever the size changes.
   */
  Image drawingBuffer;
  Graphics gBuf;
  boolean needRedraw;
  Font hdrFont;
  FontMetrics hdrFM;
  int hdrHeight;
  int colCount, totalWidth;
  /**
   * Index of the column under the mouse press, or -1 when no press is in progress.
   */
  int colPressed = -1;
  /**
   * False while a drag has left the pressed column, so that column is drawn raised again.
   */
  boolean showColPressed;

  // data for the table
  TableHeaderInfo[] header;
  EventRecordArray recordArray;


  // constructor
  public TableHeaderArea(int hdrHeight) {

    // font to draw column headings with
    hdrFont = new Font("SansSerif", Font.BOLD, 13);
    hdrFM = getFontMetrics(hdrFont);

    // get table headings
    header = EventRecord.getTableHeadings();
    this.hdrHeight = hdrHeight;
    colCount = header.length;
    totalWidth = 0;
    for (int i=0; i<colCount; i++) {
      // Sum of the unscaled widths. Column edges are scaled by dim.width / totalWidth.
      totalWidth += header[i].width;
    }

    // set size
    dim = dimDefault = new Dimension(totalWidth, hdrHeight);
    // Calls the override below, which replaces dim. dimDefault keeps the size set here.
    setSize(dim);

    // listen for mouse events
    addMouseListener(this);
    addMouseMotionListener(this);
  }


  // store new EventRecordArray
  public void setRecordArray(EventRecordArray recordArray) {
    this.recordArray = recordArray;
    if (recordArray != null) {
      // Registering lets the arrow follow sorts started elsewhere, such as from the menu.
      recordArray.addSortListener(this);
      needRedraw = true;
      repaint();
    }
  }


  // set size from component
  public void setSize(Dimension d) {
    if (d!=null) setSize(d.width, d.height);
  }


  // SET size of component
  public synchronized void setSize(int w, int h) {
    // A new Dimension is made rather than changing dim, so dimDefault keeps the original header
    // size.
    dim = new Dimension(w,h);
    super.setSize(w,h);
    // The next paint allocates an image at the new size and forces a full redraw.
    drawingBuffer = null; // triggers rebuild
  }


  // draw raised or pushed-in box
  private void draw3DBox(Graphics g, int x1, int y1, int x2, int y2, boolean isPushedIn) {
    // x2 and y2 are inclusive edges. The pushed-in box is a gray outline with a light gray
    // interior.
    if (isPushedIn) {
      g.setColor(Color.gray);
      g.drawRect(x1, y1, x2-x1, y2-y1);
      g.setColor(Color.lightGray);
      g.fillRect(x1+1, y1+1, x2-x1-1, y2-y1-1);
    }
    else {
      // The raised box has a two-pixel white highlight on top and left, then a two-pixel dark gray
      // shadow on bottom and right.
      g.setColor(Color.white);
      g.drawLine(x1, y2-1, x1, y1);
      g.drawLine(x1, y1, x2, y1);
      g.drawLine(x1+1, y2-2, x1+1, y1+1);
      g.drawLine(x1+1, y1+1, x2-1, y1+1);

      g.setColor(Color.darkGray);
      g.drawLine(x1, y2, x2, y2);
      g.drawLine(x2, y2, x2, y1+1);
      g.drawLine(x1+1, y2-1, x2-1, y2-1);
      g.drawLine(x2-1, y2-1, x2-1, y1+2);

      g.setColor(Color.lightGray);
      g.fillRect(x1+2, y1+2, (x2-x1-3), (y2-y1-3));
    }
  }


  // draw the column headings
  private void drawHeaders(Graphics g) {

    // what to show as sorted
    int sortCol = -1;
    boolean sortAscending = true;
    if (recordArray!=null) {
      sortCol = recordArray.getSortColumn();
      sortAscending = recordArray.getSortAscending();
    }

    g.setFont(hdrFont);

    // vars for each column
    int x1=0, y1=0, y2=hdrHeight-1, unscaledX1=0, x2, tx, ty;

    // draw each column header
    for (int i=0; i<colCount; i++) {

      // compute left/right horizontal coordinate
      x2 = (unscaledX1 + header[i].width) * dim.width / totalWidth - 1;

      // draw box (pushed-in if column being pressed)
      boolean isBeingPressed = ((i == colPressed) & showColPressed);
      // A pressed column shifts its text and arrow by one pixel so it looks pushed in.
      int offset = (isBeingPressed ? 1 : 0);
      draw3DBox(g, x1, y1, x2, y2, isBeingPressed);

      // draw text (moved slightly if column being pressed)
      tx = x1 + 4 + offset;
      // The text baseline sits 3 pixels above the font descent, measured from the bottom edge.
      ty = y2 - (hdrFM.getDescent() + 3) + offset;

      // draw sort arrow if sorting this column
      if (i == sortCol) {
        int x = x2 - 4 + offset;
        // Columns narrower than 20 pixels put the 12-pixel arrow right of centre. For example,
        // x1=0 and x2=15 give x=13.
        if ((x2-x1)<20) x = x1 + (x2-x1)/2 + 6 + offset;
        drawSortArrow(g, x, ty, 12, sortAscending);
      }

      // draw the column label
      g.setColor(Color.black);
      g.drawString(header[i].name, tx, ty);

      // add column width, adjust left for next column
      unscaledX1 += header[i].width;
      // The next column starts one pixel after this border, so columns tile with no gap.
      x1 = x2 + 1;
    }
  }


  // draw sorting arrow
  private void drawSortArrow(Graphics g, int x, int y, int size, boolean ascending) {

    // compute the triangle coordinates
    int x1, y1, x2, y2, x3, y3;
    // x,y is the lower-right corner. For ascending, the base is at the top and the apex at y, so
    // the arrow points down. With size 12, x=100, y=50: base (89,39)-(100,39), apex (94,50).
    if (ascending) {
      x1 = x - size + 1;
      y1 = y - size + 1;
      x2 = x;
      y2 = y1;
      x3 = (x1+x2)/2;
      y3 = y;
    }
    else {
      x1 = x;
      y1 = y;
      x2 = x - size + 1;
      y2 = y1;
      x3 = (x1+x2)/2;
      y3 = y - size + 1;
    }

    // draw right side (lit from top/right)
    if (ascending) g.setColor(Color.gray);
    else g.setColor(Color.white);
    g.drawLine(x3, y3, x1, y1);
    g.drawLine(x1, y1, x2, y2);

    // draw lower side (lit from top/right)
    if (ascending) g.setColor(Color.white);
    else g.setColor(Color.gray);
    g.drawLine(x2, y2, x3, y3);
  }


  // get column which is drawn at a given x,y coordinate
  private int getColByXY(int x, int y) throws NoSuchElementException {

    // y must fall within the header
    if (y<0 || y>=hdrHeight) throw new NoSuchElementException();

    // initialize vars, x is at left edge of first column
    int x2, x1 = 0, unscaledX1 = 0;

    // check each column for x match, including left/right border
    for (int i=0; i<colCount; i++) {

      // This must match drawHeaders so a click lands on the column drawn there. Summing unscaled
      // widths before scaling stops rounding drift. For widths 100 and 200 at dim.width 600, the
      // columns are 0-199 and 200-599.
      x2 = (unscaledX1 + header[i].width) * dim.width / totalWidth - 1;
      // Both borders count as part of the column.
      if (x>=x1 && x<=x2) return i;
      unscaledX1 += header[i].width;
      x1 = x2 + 1;
    }

    // not found
    throw new NoSuchElementException();
  }


  // methods that define table display size
  public Dimension getMinimumSize() {
    // Layout sizes come from the heading widths, not from the current size.
    return dimDefault;
  }
  public Dimension getPreferredSize() {
    return dimDefault;
  }
  public Dimension getMaximumSize() {
    return new Dimension(5000, 5000);
  }


  // draw the table, handles redraw requests
  public synchronized void paint(Graphics g) {

    // create graphic context if needed
    if (drawingBuffer == null) {
      // createImage returns null until the component is displayable, so the buffer is made here
      // and not in the constructor.
      drawingBuffer = createImage(dim.width, dim.height);
      gBuf = drawingBuffer.getGraphics();
      needRedraw = true;
    }

    // draw offscreen
    if (needRedraw) {
      drawHeaders(gBuf);
    }

    // draw to graphics context
    g.drawImage(drawingBuffer, 0, 0, this);
  }


  // suppress flashing
  public void update(Graphics g) {
    // Skipping the background clear avoids flicker. The buffer image covers the whole area.
    paint(g);
  }



//
// SortListener interface
//

  // called when table is re-sorted, need to redraw header to indicate
  public synchronized void sortEvent(EventRecordArray sortedArray) {
    needRedraw = true;
    repaint();
  }


//
// MouseListener interface
//

  // stubbed implementations
  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  // start of click event, draw column as pushed in
  public void mousePressed(MouseEvent e) {

    // find what column was pressed
    try {
      // A press outside every column leaves nothing pushed in, and later drags are ignored.
      colPressed = getColByXY(e.getX(), e.getY());
      showColPressed = true;
      needRedraw = true;
      repaint();
    }

    // no column at mouse position
    catch(NoSuchElementException nse) {
      colPressed = -1;
      showColPressed = false;
    }
  }

  // end of click event, draw column as not pushed in
  public void mouseReleased(MouseEvent e) {

    // find what column was over, if any
    try {
      // Releasing over a different column than the one pressed only clears the pushed state.
      int col = getColByXY(e.getX(), e.getY());

      // if this column was pressed and records are loaded, take action
      if (col == colPressed && recordArray != null) {

        // choose sort order
        boolean ascending = EventRecord.getDefaultSortAscendingFor(col);
        // Clicking the column already sorted toggles its direction. Any other column starts in its
        // default direction.
        if (col == recordArray.getSortColumn()) {
          ascending = !recordArray.getSortAscending();
        }

        // sort data
        recordArray.sort(col, ascending);
      }
    }
    catch(NoSuchElementException nse) {}

    // done, clear column pressed flag
    colPressed = -1;
    // This runs on every release, including releases outside the header.
    showColPressed = false;
    needRedraw = true;
    repaint();
  }



//
// MouseMotionListener interface
//

  public void mouseMoved(MouseEvent e)   {}

  // draw column as pushed in only if button still pushed
  public void mouseDragged(MouseEvent e) {

    // ignore drags outside of header
    if (colPressed < 0) return;

    // Repaint only when the pushed state flips, not on every motion event.
    boolean prevState = showColPressed;

    // find what column was over, if any
    try {
      int col = getColByXY(e.getX(), e.getY());
      showColPressed = (col == colPressed);
    }
    catch(NoSuchElementException nse) {
      showColPressed = false;
    }

    // repaint if change
    if (prevState != showColPressed) {
      needRedraw = true;
      repaint();
    }
  }


} // class TableHeaderArea
