/*
 * Keeps a group of checkbox menu items in step with the sort state of an EventRecordArray.
 * Checking a column item sorts the array by that column in its default direction. Toggling the
 * last item re-sorts the current column in the chosen direction. Sort notifications come back
 * through sortEvent, which checks the item for the sorted column and sets the direction box.
 */
package viewlog;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortMenuListener implements ItemListener, SortListener {
    /**
     * Entries below tableHeadings.length stand for sort columns by index, so the array must hold
     * at least that many entries. The final entry is the ascending checkbox, and null entries are
     * skipped.
     */
    CheckboxMenuItem menuItems[];
    EventRecordArray recordArray = null;
    TableHeaderInfo tableHeadings[] = EventRecord.getTableHeadings();

    public SortMenuListener(CheckboxMenuItem[] menuItems) {
	super();
	this.menuItems = menuItems;
    }

    public void setRecordArray(EventRecordArray recordArray) {
        this.recordArray = recordArray;
	if (recordArray != null) {
	    // Registering here means sorts started elsewhere also update the checks; with null, every
	    // column item is unchecked.
	    setSelected(recordArray.getSortColumn());
	    setAscending(recordArray.getSortAscending());
	    recordArray.addSortListener(this);
	}
	else {
	    setSelected(-1);
	    setAscending(false);
	}
    }

    /**
     * Called when an item has been toggled;
     */
    public void itemStateChanged(ItemEvent e) {
	if (!(e.getSource() instanceof CheckboxMenuItem))
	    return;
	CheckboxMenuItem source = (CheckboxMenuItem) e.getSource();
	try {
	    if (recordArray != null) {
		// A non-numeric action command, such as the ascending item's, throws here and is handled
		// in the catch, so that branch only runs with a non-null recordArray.
		int sortID = Integer.parseInt(source.getActionCommand());
		recordArray.sort(sortID, EventRecord.getDefaultSortAscendingFor(sortID));
	    }
	} catch (NumberFormatException nfe) {
	    if (source.getActionCommand().equalsIgnoreCase("ascending")) {
		boolean ascending = menuItems[menuItems.length - 1].getState();
		recordArray.sort(recordArray.getSortColumn(), ascending);
	    }
	}
    }

    /**
     * Update to reflect SortEvent
     */
    public void sortEvent(EventRecordArray sortedArray) {
	setSelected(sortedArray.getSortColumn());
	setAscending(sortedArray.getSortAscending());
    }

    /**
     * Helper to make the correct menu item selected, and the others deselected
     *
     * @internal
     */
    private void setSelected(int column) {
	int selectedColumn = column;
	// sortRedirect lets a column share another column's menu item: if column 3 redirects to 1,
	// item 1 is the one checked.
	if (column >= 0 && column < tableHeadings.length &&
	    tableHeadings[column].sortRedirect != -1)
	{
		selectedColumn = tableHeadings[column].sortRedirect;
	}
	for (int i=0; i< tableHeadings.length; i++) {
	    if (menuItems[i] != null)
		menuItems[i].setState(i == selectedColumn);
	}
	if (selectedColumn >= 0 && selectedColumn < tableHeadings.length) {
		String ascendingName = tableHeadings[selectedColumn].sortOrderName;
		if (ascendingName == null)
		    ascendingName = "Ascending order";
		CheckboxMenuItem item = menuItems[menuItems.length - 1];
		if (item != null)
		    item.setLabel(ascendingName);
	}
    }

    /**
     * Helper to make the "ascending" menu item selected
     *
     * @internal
     */
    private void setAscending(boolean ascending) {
	CheckboxMenuItem item = menuItems[menuItems.length - 1];
	if (item != null)
	    item.setState(ascending);
    }
}
