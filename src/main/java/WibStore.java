import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * WibStore Class
 * ==============================================================================
 * Record store handler for the WIB data;
 *   implements the Fonts interface
 */
public final class WibStore implements Fonts
{
 protected String text;
 protected String header;
 protected String[] slotsA,slotsB,entries;
 protected String state;

 /**
  * Class constructor
  */
 public WibStore() 
 {
  // Empty arrays rather than null so callers can read lengths before anything is loaded.
  slotsA = new String[0];
  slotsB = new String[0];
  entries = new String[0];
  state = "on";
  text = new String("");
  // Header format is "0,0,____,dd/mm/yy", the same as the records initStore writes for both header
  // slots.
  header = new String("0,0,____," + formatDate());
 }

 /**
  * Clears variables
  */
 public final void clear() 
 {
	text = "";
	header = "";
	entries = new String[0];
 }
 
 /**
  * Inits WIB store. If the store is empty, 5 records are
  * created:
  *    >record 1: header A slots (current header)
  *    >record 2: header B slots (current header)
  *    >record 3: page A, 11 default slots
  *    >record 4: page B, 11 default slots
  *    >record 5: basic editor state ("on")
  * Each default slot has the form
  * starting-hour,description,date-created
  * 0,____,dd/mm/yy (default record values)
  * 
  * Otherwise the basic editor state is loaded from record 5.
  */
 public final void initStore()
 {
  RecordStore rs;
  String desc = "";
  int i; 
  String on = "on";

  try 
  {
   // open database
   rs = RecordStore.openRecordStore("wibDB",true);

   //  check if store is empty
   int num = rs.getNumRecords();

   // if store empty, create default records
   if (num < 1) {
     // create default set of slots  
     for(i = 0; i < 11; i++) {   
       // Each of the 11 default slots reads "0,____,dd/mm/yy"; with "r" between them, the page
       // record is 11 slots joined by 10 delimiters.
       desc += "0,____," + formatDate(); // default descr
       if (i < 10) desc += "r"; // delineator
     }
          
     // convert strings to byte arrays
     byte[] rawHead = header.getBytes();
     byte[] rawDesc = desc.getBytes();
     byte[] rawState = on.getBytes();     

     // add 5 records to store
     rs.addRecord(rawHead,0,rawHead.length); // header a slots
     rs.addRecord(rawHead,0,rawHead.length); // header b slots
     rs.addRecord(rawDesc,0,rawDesc.length); // page slots a 
     rs.addRecord(rawDesc,0,rawDesc.length); // page slots b   
     rs.addRecord(rawState,0,rawState.length); // basic editor state      
   }
   else {
     // load basic editor state
     state = new String(rs.getRecord(5));
   }
   
   rs.closeRecordStore();
  }
  catch (RecordStoreException e) {
   // Errors are only printed; callers get no signal and fields keep their previous values.
   System.out.println(e);
  }
 }
 
 /**
  * Saves basic editor state for future use
  * @param state String state, e.g. 'on'
  */
 public static void saveState(String state) 
 {
  RecordStore rs;
  try 
  {
    // open database
    rs = RecordStore.openRecordStore("wibDB",true);

    // convert data to byte array
    byte[] rawData = state.getBytes();

    // if store is not empty
    if (rs.getNumRecords() > 0) {  
      // Only valid after initStore has created the five records; an empty store is left untouched.
      int id = 5; // record id of editor basic state
      rs.setRecord(id,rawData,0,rawData.length); // store data into slot
    }
    
    // close database    
    rs.closeRecordStore();  
  }
  catch (RecordStoreException e) {
   System.out.println(e);
  }
 }

 /**
  * Loads list of entries from page A or B identified by 
  * parameter 'page'
  * @param page Indicates page
  *        12 = slots A
  *        any other value = slots B
  */
 public final void loadEntries(int page) 
 {
  RecordStore rs;
  int id = 0;
  String data = null, seperator = null;

  try
  {
    // open database
    rs = RecordStore.openRecordStore("wibDB",true);

    // if store is not empty
    if (rs.getNumRecords() > 0) {
      // set record id based on page type
      if (page == 12) {
        id = 1;
        seperator = ",h";
      }
      else {
        id = 2;
        seperator = ",a";
      }
      
      // Splitting on ',' only, so every comma-separated field of the header (count, hour,
      // description, date) becomes its own entry.
      data = new String(rs.getRecord(id));
      // delineated copy is built but not used; the raw record is split
      new StringBuffer().append(data).append(seperator).toString();
      
      // split list of entries up into array
      entries = split(data, ',');
    }

    // close database
     rs.closeRecordStore();
  }
  catch (RecordStoreException e) {
   System.out.println(e);
  }
 }

 /**
  * Loads slots from store
  * Slots represent every day events which are set
  * by user
  */
 public final String loadRecord(int page) 
 {
  RecordStore rs;
  String data = "";

  try
  {
    // open database
    rs = RecordStore.openRecordStore("wibDB",true);

    // if store is not empty
    if (rs.getNumRecords() > 0) {
      // if page 12, purpose of record id is to access slots a
      if (page == 12) {    
        data = new String(rs.getRecord(1));
        // split slot descriptions into array
        slotsA = split(data, ',');
      }
      // else, purpose of record id is to access slots b
      else {
        data = new String(rs.getRecord(2));
        // split slot descriptions into array
        slotsB = split(data, ',');
      }
    }
    
    // close database
    rs.closeRecordStore();
  }
  catch (RecordStoreException e) {
   System.out.println(e);
  }
  
  // Returns "" when the store is empty or reading fails.
  return data;
 }
 
 /**
  * Loads data from store 
  * Data represents text content of page A and B
  */
 public final void loadText(int page) 
 {
  RecordStore rs;
  
  try 
  {
   // open database
   rs = RecordStore.openRecordStore("wibDB",true);

    // if store is not empty
    if (rs.getNumRecords() > 0) {  
      // if page 12, purpose of record id is to access data A page
      if (page == 12) {
        text = new String(rs.getRecord(3));
      }
      //  purpose of record id is to access data B page
      else {
        text = new String(rs.getRecord(4));
      }
    }

   // close database
   rs.closeRecordStore();
  }
  catch (RecordStoreException e) {
   System.out.println(e);
  }
 }

/**
 * Saves headers of page 'page' to phone store
 * @param page Specifies what type of page (e.g. 12=a)
 */
 public final void saveHeader(int page) 
 {
  RecordStore rs;
  try 
  {
    // open database
    rs = RecordStore.openRecordStore("wibDB",true);

    // convert data to byte array
    byte[] rawData = header.getBytes();

    // if store is not empty
    if (rs.getNumRecords() > 0) {  
      int id = 0; // record id
      // if page a, record id refers to header a slot
      if (page == 12) id = 1;
      // else, refers to header b slot
      else id = 2;

      rs.setRecord(id,rawData,0,rawData.length); // store data into slot
    }
    
    // close database    
    rs.closeRecordStore();  
  }
  catch (RecordStoreException e) {
   System.out.println(e);
  }
 }

/**
 * Saves text content of page 'page' to phone store
 * @param page Specifies what type of page (e.g. 12=a)
 */
 public final void saveText(int page) 
 {
  RecordStore rs;
  try 
  {
    // open database
    rs = RecordStore.openRecordStore("wibDB",true);

    // if store is not empty
    if (rs.getNumRecords() > 0) {  
      // convert data to byte array
      byte[] rawData = text.getBytes();

      int id = 0; // record id
      // if page a, record id refers to page a records
      if (page == 12) id = 3;
      // else, refers to page b records
      else id = 4;

      rs.setRecord(id,rawData,0,rawData.length); // store data into slot
    }
    
    // close database    
    rs.closeRecordStore();  
  }
  catch (RecordStoreException e) {
   System.out.println(e);
  }
 }

/**
 * Sorts array of strings into descending lexicographical order
 * @param strings Array of strings 
 */
  public static void sortDescending(String strings[]) 
  {
    boolean sorted = false;
    while (sorted == false) 
    {
      sorted = true;
      // The inner pass is repeated length-1 times, which alone suffices to sort; the outer loop
      // then makes one more full round to confirm no swap occurred.
      for (int j = 0; j < strings.length - 1; j++) 
      {
        for (int i = 0; i < strings.length - 1; i++) {
        
          // Swapping when the left string is smaller gives descending order; compareTo compares by
          // UTF-16 code units, so uppercase sorts below lowercase here.
          if ((strings[i].compareTo(strings[i+1])) < 0) {
            String temp = strings[i];
            strings[i] = strings[i+1];
            strings[i+1] = temp;
            sorted = false;
          } 
        }
      }
    }
  }
  
 /**
  * Splits string up into different "strings"
  * based on character delineator specified by caller
  * @param s String to split up
  * @param c Character delineator
  */
  public static String[] split(String s, char c) 
  {
    int j,i, count = 0;
    // The appended separator makes the count equal the number of fields, so "a,b" yields 2 and an
    // input ending in the separator yields a trailing empty field. An empty string yields one
    // empty field.
    s += c; // add separator, just in case

    //Check string for how many times we need to split
    for(j = 0; j < s.length(); j++) {
      if (s.charAt(j) == c) count++;
    }
		
    String[] splitArray = new String[count];
    int n = 0;
		
    // Start parsing input
    for(i = 0, j = 0; j < s.length(); j++) {
      if(s.charAt(j) == c) {
        splitArray[n] = s.substring(i, j);
          s = s.substring(j + 1, s.length());
            n++;
            // The string is cut after each separator; j = -1 makes the loop's j++ restart the
            // scan at the first character of what is left, so an empty field is kept.
            i = 0;
            j = -1;
      }
    }
  return splitArray;
  }

  /**
   * Formats current date for entry
   * Example: '13/07/07'
   */
  public static String formatDate() 
  { 
    Date dt = null;
    Calendar cal = Calendar.getInstance(); 
    cal.setTime(new Date()); 
    int day, month, year;
    day = cal.get(Calendar.DATE);
    // Calendar.MONTH is zero-based, hence the +1 below.
    month = cal.get(Calendar.MONTH);
    year = cal.get(Calendar.YEAR);
    String date;
    String sDay = "";
    String sMonth = "";
    String sYear = "";    
    sYear = new StringBuffer().append("").append(year).toString(); 
    sMonth = new StringBuffer().append("").append(month + 1).toString();
    if (month + 1 < 10) sMonth = new StringBuffer().append("0").append(month + 1).toString(); 
    sDay = new StringBuffer().append("").append(day).toString();
    if (day < 10) sDay = new StringBuffer().append("0").append(day).toString();   

    // Assumes a four-digit year; substring(2, 4) keeps its last two digits, e.g. 2007 becomes
    // "07".
    date = sDay + "/" + sMonth + "/" + sYear.substring(2, 4);
    return date; 
  }
 
}
