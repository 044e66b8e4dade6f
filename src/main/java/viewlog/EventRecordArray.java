/*
 * Holds a fixed number of EventRecords, sorts them in place by a table column and then notifies
 * the registered SortListeners. Records live in slots 1 to size of a one-based array, and public
 * zero-based indexes are shifted by one. sort stores the column and direction first, because
 * siftDown reads them through compareRecords, then heap-sorts and dispatches the listeners. Every
 * slot must hold a record before sorting, since comparisons read record fields.
 */
package viewlog;

import java.util.NoSuchElementException;
import java.util.Vector;

public class EventRecordArray
{
	private EventRecord recordArray[];
	private int size;
	private int sortCol = 0;
	private boolean ascending = false;
	private Vector sortListeners = new Vector(1, 0);
	
	public EventRecordArray(int size)
	{
		this.size = size;
		// Slot 0 is never used, so the children of slot i are 2i and 2i+1.
		recordArray = new EventRecord[size + 1];
	}

	public int getSize()
	{
		return( this.size );
	}
	
	public synchronized void setRecord(int index, EventRecord record)
		throws NoSuchElementException
	{
		// Internally, uses Pascal like indexing.
		if (index < 0 || index >= size)
			throw new NoSuchElementException();
		recordArray[index + 1] = record;
	}
	
	public synchronized EventRecord getRecord(int index)
		throws NoSuchElementException
	{
		// Internally, uses Pascal like indexing.
		if (index < 0 || index >= size)
			throw new NoSuchElementException();
		return( recordArray[index + 1] );
	}

	public synchronized void addSortListener(SortListener l)
	{
		if (!sortListeners.contains(l))
			sortListeners.addElement(l);
	}

	public synchronized void removeSortListener(SortListener l)
	{
		sortListeners.removeElement(l);
	}

	private synchronized void dispatchSortListeners()
	{
		SortListener listener;
		int len;
		int i;
		
		len = sortListeners.size();
		for (i = 0; i < len; ++i)
		{
			listener = (SortListener)( sortListeners.elementAt(i) );
			listener.sortEvent(this);
		}
	}
	
	public synchronized void sort(int sortCol, boolean ascending)
		throws NoSuchElementException
	{
		int n, i;

		if (sortCol < 0 || sortCol >= EventRecord.getTableHeadings().length)
			throw new NoSuchElementException();

		this.sortCol = sortCol;
		this.ascending = ascending;

		n = this.size;

		if (n > 1)
		{
			// Build the heap.
			for (i = n/2; i >= 1; --i)
				siftDown(i, n);

			// Each step moves the greatest record, as compareRecords ranks it, to the end and
			// restores the heap on the shrinking prefix. For size 3 this means one build step and
			// two swaps.
			for (i = n; i >= 2; --i)
			{
				swap(1, i);
				siftDown(1, i - 1);
			}
		}
		
		dispatchSortListeners();
	}

	private void swap(int i, int j)
	{
		EventRecord t;
		
		t = recordArray[i];
		recordArray[i] = recordArray[j];
		recordArray[j] = t;
	}

	private void siftDown(int i, int n)
	{
		int middle;
		EventRecord t, c1, c2;
		int c;

		// Only slots up to n/2 have children, so the loop stops there. t is held aside while
		// larger children move up, and it is written once into the final hole.
		middle = n / 2;
		t = recordArray[i];

		while (i <= middle)
		{
			c = 2 * i;
			c1 = c2 = recordArray[c];
			if (c + 1 <= n)
			{
				c2 = recordArray[c + 1];
				if (compareRecords(c2, c1) > 0)
				{
					c1 = c2;
					c += 1;
				}
			}
			if (compareRecords(t, c1) >= 0)
				break;
			recordArray[i] = c1;
			i = c;
		}

		recordArray[i] = t;
	}

	private int compareRecords(EventRecord r1, EventRecord r2)
	{
		return( EventRecord.sortCompare(r1, r2, sortCol, ascending) );
	}
	
	public synchronized int getSortColumn()
	{
		return( sortCol );
	}
	
	public synchronized boolean getSortAscending()
	{
		return( ascending );
	}
}
