package viewlog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Clicks are ignored; selection and details happen on press in
 * TableDataArea.TableDataMouseAdapter.
 */
class TableDataMouseAdapter2 extends MouseAdapter
{
    TableDataArea parent;

    public TableDataMouseAdapter2(TableDataArea parent) {
	super();
	this.parent = parent;
    }

    public void mouseClicked(MouseEvent e) {
    }
}
