/*
 * Holds the string table's byte length and string count, filled by
 * LogFileReader.readFileStringTable.
 */
package viewlog;

class LogFileTableHeader 
{

    long length;
    long numStrings;
    
}
