/*
 * Draws a scrollable window of event records into an off-screen image and copies that image to the
 * canvas. rowTop..rowBottom is the inclusive visible slice and rowSelected the highlighted record.
 * needRedraw marks the buffer as stale, so that paint redraws every visible row. Scrollbar moves,
 * key presses and mouse presses all end in setTopRow or setSelected, which redraw only the changed
 * rows where possible. A sort of the shown array forces a full redraw.
 */
package viewlog;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Date;

/* Table data area manages the actual data display canvas, the
 * data scrollbar, and the mouse
 */
class TableDataArea extends Canvas implements KeyListener, SortListener {
    ViewlogApplet applet;

    /* the vertical scrollbar for this view */
    RScrollbar sbar;
    int scrollThickness;

    /* the gui for examining event details */
    EventDetailFrame detailFrame;
    
    /* our drawing area */
    Image drawingBuffer;
    Graphics gBuf;
    boolean needRedraw;
    Dimension dim;

    /* our drawing parameters */
    int totalWidth;
    Font cellFont;
    FontMetrics cellFM;
    int rowHeight;
    int rowCount, colCount;
    /**
     * Nominal widths from EventRecord; drawRow scales them by the canvas width plus
     * scrollThickness over totalWidth.
     */
    int colWidth[];
    int maxRows;
    int rowSelected;
    int rowTop, rowBottom;
    Color selectedColor;

    /* event records to display */
    EventRecordArray recordArray;

    /* we manage our own mouse events */
    static class TableDataMouseAdapter extends MouseAdapter
	{
	  TableDataArea parent;
	  long lastPressTime;

	    public TableDataMouseAdapter(TableDataArea parent) {
		  super();
		this.parent = parent;
		// Starting far in the past keeps the first press on an already selected row from counting
		// as a double press.
		lastPressTime = -1000;
	    }

	    public void mousePressed(MouseEvent e) {
		Date curDate = new Date();
		long curPressTime = curDate.getTime();
		
		if (parent.recordArray == null)
		    return;

		int x = e.getX(), y = e.getY();
		if (x < parent.dim.width && y < parent.dim.height &&
		    x >= 0 && y >= 0)
		{
		    // E.g. rowHeight 16, y 40 and rowTop 10 give row 12; presses below the last record are
		    // dropped by the range check.
		    int newRow = y / parent.rowHeight + parent.rowTop;
		    if (newRow < parent.rowTop || newRow > parent.rowBottom)
			return;
		    
		    if (newRow != parent.rowSelected) {
			parent.setSelected(newRow);
		    }
		    /* a second press on the selected row within 350 ms opens the details */
		    else if (curPressTime - lastPressTime < 350) {
			parent.showEventDetail(parent.rowSelected);
		    }
		    lastPressTime = curPressTime;
		}
	    }

	    /* Clicks are ignored; selection and details happen on press. */
	    public void mouseClicked(MouseEvent e) {
	    }
	}

    static class TableDataScrollListener implements AdjustmentListener {
	TableDataArea parent;

	public TableDataScrollListener(TableDataArea parent) {
	    super();
	    this.parent = parent;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
	    if (parent.recordArray != null)
		parent.setTopRow(e.getValue());
	}
    }

    public TableDataArea(ViewlogApplet applet, int maxRows, RScrollbar sbar, int scrollThickness) {
	super();
	this.applet = applet;
	this.sbar = sbar;
	this.scrollThickness = scrollThickness;

	cellFont = new Font("SansSerif", Font.PLAIN, 12);
	cellFM = getFontMetrics(cellFont);
	colWidth = EventRecord.getTableDataColumns();
	colCount = colWidth.length;
	rowHeight = cellFM.getHeight();
	rowHeight = rowHeight < 16 ? 16 : rowHeight;
	this.maxRows = maxRows;
	detailFrame = new EventDetailFrame(this);

	selectedColor = new Color(0, 0, 128);

	setBackground(Color.white);

	totalWidth = 0;
	for (int i=0; i < colCount; i++) {
	    totalWidth += colWidth[i];
	}

	// The nominal column widths include the scrollbar, so the canvas itself is scrollThickness
	// narrower.
	dim = new Dimension(totalWidth - scrollThickness, maxRows * rowHeight);

	/* show correct size initially */
	setSize(dim);
	needRedraw = true;

	addMouseListener(new TableDataMouseAdapter(this));
	addKeyListener(this);
	sbar.addAdjustmentListener(new TableDataScrollListener(this));
    }

    private synchronized void setScroll() {
	if (recordArray != null) {
	    // The knob covers the visible rows but at least an eighth of all rows; endpoint minus
	    // thickness is always rowCount - maxRows, the top row of the last full page. E.g. 400 rows
	    // and 20 visible give thickness 50 and endpoint 430.
	    int thickness = rowBottom - rowTop + 1;
	    if (rowCount / 8 > thickness)
		thickness = rowCount / 8;
	    int endpoint = rowCount - maxRows + thickness;
	    sbar.setValues(rowTop, thickness, 0, endpoint);
	    sbar.setBlockIncrement(maxRows - 1);
	}
	else
	    sbar.setValues(0, 100, 0, 100);
    }

    public synchronized void setRecordArray(EventRecordArray recordArray) {
	this.recordArray = recordArray;
	if (recordArray != null) {
	    recordArray.addSortListener(this);
	    rowCount = recordArray.getSize();
	    rowTop = 0;
	    // The window is min(rowCount, maxRows) rows from the top; an empty array gives rowBottom
	    // -1, so no row is drawn.
	    rowBottom = rowCount < maxRows ? rowCount - 1 : maxRows - 1;
	    rowSelected = 0;
	}
	setScroll();
	detailFrame.setRecordArray(recordArray);
	needRedraw = true;
	repaint();
	requestFocus();
    }

    public Dimension getMinimumSize() {
	return dim;
    }

    public Dimension getMaximumSize() {
	return dim;
    }

    public void setSize(Dimension d) {
	if (d != null)
	    setSize(d.width, d.height);
    }

    public void setSize(int width, int height) {
	if (dim == null || dim.width != width || dim.height != height) {
	    dim = new Dimension(width, height);
	    if (gBuf != null)
		gBuf.dispose();
	    gBuf = null;
	    drawingBuffer = null;
	    needRedraw = true;
	    // maxRows follows the height, e.g. 330 pixels at 16 per row gives 20 rows; setTopRow then
	    // re-clamps the window to the new row count.
	    maxRows = height / rowHeight;
	    if (maxRows <= 0) maxRows = 1;
	    setTopRow(rowTop);
	    setScroll();
	}
	super.setSize(width, height);
    }

    private synchronized void drawRow(Graphics g, int row, boolean overwrite) {
	Color bgColor, fgColor;
	boolean drawBG = false;

	if (recordArray == null)
	    return;

	int y = (row - rowTop) * rowHeight;
	if (row == rowSelected) {
	    bgColor = selectedColor;
	    fgColor = Color.white;
	    drawBG = true;
	}
	else {
	    bgColor = Color.white;
	    fgColor = Color.black;
	    // Unselected rows get a white fill only when overwrite is set; the selected row is always
	    // filled.
	    drawBG = overwrite;
	}
	if (row < rowTop || row > rowBottom)
	    return;

	g.setFont(cellFont);
	int unscaledX1 = 0;
	int x1 = 0;
	int tx = 4;
	int ty = y + rowHeight - cellFM.getDescent();
	EventRecord record = recordArray.getRecord(row);
	for (int col = 0; col < colCount; col++) {
	    int x2;
	    // Column edges scale the nominal widths, and the last column ends at the canvas edge,
	    // taking any rounding remainder. E.g. widths 100, 200, 100, scrollThickness 16 and canvas
	    // width 784 give edges at 199, 599 and 783.
	    if (col < colCount - 1)
		x2 = ((unscaledX1 + colWidth[col]) * (dim.width + scrollThickness)) / totalWidth - 1;
	    else
		x2 = dim.width - 1;
	    int thisWidth = x2 - x1 + 1;
	    if (drawBG) {
		g.setColor(bgColor);
		g.fillRect(x1, y, thisWidth, rowHeight);
	    }
	    g.setColor(fgColor);
	    Object item = record.getTableDataItem(applet, col);
	    if (item instanceof Image) {
		int dx = ((Image) item).getWidth(this);
		// A width or height of -1 means the image is not loaded yet; it is drawn at the cell
		// corner, and imageUpdate triggers a redraw once loading finishes.
		if (dx == -1)
		    dx = 0;
		else
		    dx = ((thisWidth - dx) / 2);
		int dy = ((Image) item).getHeight(this);
		if (dy == -1)
		    dy = 0;
		else
		    dy = ((rowHeight - dy) / 2);
		g.drawImage((Image) item, x1 + dx, y + dy, bgColor, this);
	    }
	    else if (item instanceof String) {
		g.drawString((String) item, x1 + tx, ty);
	    }
	    else {
		g.drawString(item.toString(), x1 + tx, ty);
	    }
	    unscaledX1 += colWidth[col];
	    x1 = x2 + 1;
	}
    }
    
    private synchronized void clearUnused(Graphics g) {
	int x1 = 0;
	int x2 = dim.width - 1;
	int y1, y2;
	if (recordArray == null) {
	    y1 = 0;
	    y2 = dim.height - 1;
	}
	else {
	    // Everything below the last visible row is cleared, e.g. rows 0..4 at 16 pixels clear from
	    // y 80 down.
	    y1 = (rowBottom + 1 - rowTop) * rowHeight;
	    y2 = dim.height - 1;
	}
	if (y2 >= y1) {
	    g.setColor(Color.white);
	    g.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
	}
    }

    private synchronized void drawEvents(Graphics g) {
	if (recordArray != null) {
	    for (int row=rowTop; row <= rowBottom; row++) {
		drawRow(g, row, true);
	    }
	}
	clearUnused(g);
    }

    public synchronized void paint(Graphics g) {
	if (drawingBuffer == null) {
	    // createImage returns null while the canvas is not displayable; the second check then
	    // skips drawing, and the next paint retries.
	    drawingBuffer = createImage(dim.width, dim.height);
	    gBuf = drawingBuffer.getGraphics();
	}
	if (drawingBuffer != null) {
	    if (needRedraw) {
		drawEvents(gBuf);
		needRedraw = false;
	    }
	    g.drawImage(drawingBuffer, 0, 0, this);
	}
    }

    // avoid screen flashes
    public void update(Graphics g) {
	paint(g);
    }

    public synchronized boolean imageUpdate(Image img, int infoflags,
					    int x, int y, int width, int height)
    {
	// Once any image other than the buffer has fully loaded, the rows are redrawn; returning false
	// ends notices for that image, true asks for more while loading continues.
	if ((infoflags & ImageObserver.ALLBITS) != 0) {
	    if (img != drawingBuffer) {
		needRedraw = true;
		repaint();
	    }
	    return false;
	}
	return true;
    }

    public synchronized void setSelected(int newRow) {
	Graphics g = gBuf;
	int oldRow = rowSelected;
	// gBuf must already exist, so paint has to have run first; clearing rowSelected makes drawRow
	// repaint the old row unhighlighted.
	rowSelected = -1;
	drawRow(g, oldRow, true);
	if (newRow < 0)
	    newRow = 0;
	else if (newRow >= rowCount)
	    newRow = rowCount - 1;
	rowSelected = newRow;
	// A selection outside the window scrolls it so the row becomes the top row (above) or the
	// bottom row (below); e.g. maxRows 20 and newRow 35 give top 16.
	if (newRow >= rowTop && newRow <= rowBottom)
	    drawRow(g, newRow, true);
	else if (newRow < rowTop) {
	    setTopRow(newRow);
	    sbar.setValue(rowTop);
	}
	else {
	    setTopRow(newRow - maxRows + 1);
	    sbar.setValue(rowTop);
	}
	g = getGraphics();
	g.drawImage(drawingBuffer, 0, 0, this);
	g.dispose();
    }

    public synchronized void setTopRow(int newTop) {
	Graphics g = getGraphics();
	if (newTop < 0) newTop = 0;
	// The window is pulled back to stay full when enough rows exist: 100 rows, maxRows 20 and
	// newTop 90 give rows 80..99.
	int newBottom = newTop + maxRows - 1;
	if (newBottom >= rowCount) newBottom = rowCount - 1;
	if (newBottom - newTop + 1 < maxRows && rowCount >= maxRows) {
	    newTop = newBottom - maxRows + 1;
	}
	// Without a graphics context, rowTop and rowBottom stay unchanged.
	if (g == null)
	    return;

	if (needRedraw) {
	    rowTop = newTop;
	    rowBottom = newBottom;
	    paint(g);
	}
	else {
	    int x1, y1, x2, y2;
	    int h;
	    int i;
	    // Scrolling down moves rows newTop..old rowBottom up in the buffer and draws only the rows
	    // past the old bottom. E.g. window 10..29 moving to 13 copies 17 rows up by three row
	    // heights and draws rows 30..32.
	    if (newTop >= rowTop && newTop <= rowBottom) {
		x1 = 0;
		y1 = (newTop - rowTop) * rowHeight;
		x2 = dim.width;
		h = (rowBottom - newTop + 1) * rowHeight;
		y2 = 0;
		gBuf.copyArea(x1, y1, x2, h, 0, y2 - y1);
		rowTop = newTop;
		int oldBottom = rowBottom;
		rowBottom = newBottom;
		for (i = oldBottom + 1; i <= rowBottom; i++) {
		    drawRow(gBuf, i, true);
		}
		g.drawImage(drawingBuffer, 0, 0, this);
	    }
	    else if (newBottom >= rowTop && newBottom <= rowBottom) {
		x1 = 0;
		y1 = 0;
		x2 = dim.width;
		h = (newBottom - rowTop + 1) * rowHeight;
		y2 = (rowTop - newTop) * rowHeight;
		gBuf.copyArea(x1, y1, x2, h, 0, y2 - y1);
		int oldTop = rowTop;
		rowTop = newTop;
		rowBottom = newBottom;
		for (i = rowTop; i < oldTop; i++) {
		    drawRow(gBuf, i, true);
		}
		g.drawImage(drawingBuffer, 0, 0, this);
	    }
	    else {
		rowTop = newTop;
		rowBottom = newBottom;
		needRedraw = true;
		paint(g);
	    }
	}
	g.dispose();
    }

    public synchronized void showEventDetail(int row) {
	if (recordArray == null)
	    return;
	detailFrame.setEventRecord(row);
	// resetSize is called only when the frame is hidden; an open frame just switches to the new
	// record.
	if (!detailFrame.isVisible())
	    detailFrame.resetSize();
	detailFrame.setVisible(true);
    }

    public void sortEvent(EventRecordArray sortedArray) {
	if (sortedArray == recordArray) {
	    // Row order changed, so every visible row is redrawn; sorts of other arrays are ignored.
	    needRedraw = true;
	    repaint();
	}
    }

    public void keyPressed(KeyEvent ke) {
	final int BACKUP = -1, ADVANCE = 1;
	boolean updateScroll = false;

	if (recordArray == null) return;
	int key = ke.getKeyCode();
	switch (key) {
	case KeyEvent.VK_UP:
	case KeyEvent.VK_DOWN:
	    setSelected(rowSelected + (key == KeyEvent.VK_UP ? BACKUP : ADVANCE));
	    updateScroll = true;
	    break;
	case KeyEvent.VK_PAGE_UP:
	case KeyEvent.VK_PAGE_DOWN:
	    // Page Up jumps to the window's top row when the selection is visible below it, and
	    // otherwise moves up maxRows - 1 rows; Page Down mirrors this with the bottom row.
	    if (key == KeyEvent.VK_PAGE_UP) {
		if (rowSelected > rowTop && rowSelected <= rowBottom)
		    setSelected(rowTop);
		else
		    setSelected(rowSelected - maxRows + 1);
	    }
	    else {
		if (rowSelected >= rowTop && rowSelected < rowBottom) {
		    setSelected(rowBottom);
		}
		else
		    setSelected(rowSelected + maxRows - 1);
	    }
	    updateScroll = true;
	    break;
	case KeyEvent.VK_HOME:
	case KeyEvent.VK_END:
	    if (key == KeyEvent.VK_HOME) {
		setSelected(0);
	    }
	    else {
		setSelected(rowCount-1);
	    }
	    updateScroll = true;
	    break;
	case KeyEvent.VK_ENTER:
	    showEventDetail(rowSelected);
	    break;
	}
	if (updateScroll) {
	    sbar.setValue(rowTop);
	}
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }
}
