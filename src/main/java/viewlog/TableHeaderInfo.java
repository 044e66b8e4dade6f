package viewlog;

/**
 * This class contains the definition of one heading for a column in the
 * table of records, within the log file viewer.
 **/

class TableHeaderInfo {
  String name;          // name of column, appears in table heading
  int width;            // width of one column in table
  String sortName;      // displayed name of sort option, null if no sort
  String sortOrderName; // displayed name of ascending
  /**
   * A negative value means this column sorts on its own values.
   */
  int sortRedirect;     // column to redirect sorting to, < 0 if none

  // constructor
  public TableHeaderInfo(String name, int width, String sortName) {
    this.name = name;
    this.width = width;
    this.sortName = sortName;
    this.sortOrderName = null;
    this.sortRedirect = -1;
  }

  // constructor
  public TableHeaderInfo(String name, int width, String sortName, String sortOrderName) {
    this.name = name;
    this.width = width;
    this.sortName = sortName;
    this.sortOrderName = sortOrderName;
    this.sortRedirect = -1;
  }

  // constructor
  public TableHeaderInfo(String name, int width, int sortRedirect) {
    // A column whose sorting is forwarded to another column index. Its null sortName keeps it out
    // of the Sort menu.
    this.name = name;
    this.width = width;
    this.sortName = null;
    this.sortOrderName = null;
    this.sortRedirect = sortRedirect;
  }
}
