package viewlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Header on top, data canvas below it, scrollbar on the right, all placed by hand because the
 * layout is null.
 */
class Table extends Panel implements ComponentListener {
    ViewlogApplet applet;
    Dimension dim;
    Dimension defaultDim;
    int hdrHeight;
    int rowCount;
    final int maxRows = 20;
    static final int scrollThickness = 16;
    EventRecordArray recordArray = null;

    TableHeaderArea hdrArea;

    ScrollPane dataPane;
    TableDataArea dataArea;
    RScrollbar dataScroll;

    public Table(ViewlogApplet applet) {
        super();
	this.applet = applet;

	/* setup 3D appearance */
	setBackground(Color.lightGray);
	setForeground(Color.black);

	/* reasonable default dimensions */
	hdrHeight = 24;

	/* use absolute layouting, subviews will be placed in constructor */
	setLayout(null);

	/* create the table header view at the top */
	hdrArea = new TableHeaderArea(hdrHeight);
	hdrArea.setLocation(0, 0);
	add(hdrArea);

        /* create the data view in the middle */
	dataScroll = new RScrollbar(RScrollbar.VERTICAL);
	dataArea = new TableDataArea(applet, maxRows, dataScroll, scrollThickness);
	dataArea.setLocation(0, hdrHeight);
	add(dataArea);

	/* create the data scroller */
	dataScroll.setLocation(dataArea.getSize().width, hdrHeight);
	dataScroll.setSize(scrollThickness, dataArea.getSize().height);
	add(dataScroll);

	/* keep size at least as big as table area */
	dim = defaultDim = new Dimension(dataArea.getSize().width + scrollThickness,
				 hdrHeight + dataArea.getSize().height);
	setSize(dim);

	addComponentListener(this);
    }

    public Dimension getMinimumSize() {
	return defaultDim;
    }

    public Dimension getMaximumSize() {
        return null;
    }

    public Dimension getPreferredSize() {
	return defaultDim;
    }

    /* set the record array to display */
    public void setRecordArray(EventRecordArray recordArray) {
	this.recordArray = recordArray;
	if (recordArray != null) {
	    rowCount = recordArray.getSize();
	}
	else {
	    rowCount = 0;
	}
	// Header and data area always share the same record array.
	hdrArea.setRecordArray(recordArray);
	dataArea.setRecordArray(recordArray);
    }

    /* redo all sub-views after a resize */
    public synchronized void componentResized(ComponentEvent e) {
	int width = getSize().width;
	int height = getSize().height;
	hdrArea.setSize(width, hdrHeight);
	// The header stays 24 high and the scrollbar 16 wide; the data area gets the rest. For
	// example, 400x300 gives a 384x276 data area with the scrollbar at x=384.
	dataArea.setSize(width - scrollThickness, height - hdrHeight);
	dataScroll.setLocation(width - scrollThickness, hdrHeight);
	dataScroll.setSize(scrollThickness, height - hdrHeight);
    }

    public void componentMoved(ComponentEvent e) {
    }
    public void componentShown(ComponentEvent e) {
    }
    public void componentHidden(ComponentEvent e) {
    }
}
