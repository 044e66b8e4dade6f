/*
 * Repeats the scrollbar's current button or track action: after a 500 ms pause it calls
 * doCurrentAction every 50 ms until the parent's actionID no longer matches its own.
 */
package viewlog;

class RScrollbarRepeater extends Thread {

  int actionID;
  RScrollbar parent;

  public RScrollbarRepeater(RScrollbar parent, int newActionID) {
    super(new StringBuffer("RScrollbarRepeater ID=").append(newActionID).toString());
    actionID = newActionID;
    this.parent = parent;
  }

  public void run() {
    if (actionID != parent.actionID)
      return;

    // An interrupt only ends a sleep early; the id checks end the thread.
    try {
      Thread.sleep(500);
    }
    catch (InterruptedException ex) {
    }

    while (actionID == parent.actionID) {
      parent.doCurrentAction(actionID);

      if (actionID != parent.actionID)
        return;

      try {
        Thread.sleep(50);
      }
      catch (InterruptedException ex) {
      }
    }
  }

}
