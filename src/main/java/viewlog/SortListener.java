/*
 * Callback contract: sortEvent hands implementers an EventRecordArray.
 */
package viewlog;

public interface SortListener {

  public void sortEvent(EventRecordArray newRecs);

}
