/*
 * Reads SIM and device identifiers from TelephonyManager and turns byte counts, timestamps and
 * phone numbers into display strings. Empty identifiers become null, getImei, getImsi and getIccid
 * share one lock, and getMcc, getMnc, getCustomerNumber and getImsi turn exceptions into 0 or
 * null. The byte formatters index SUFFIXES by power of 1024. They either divide repeatedly by 1024
 * until the value falls below a threshold or divide once by 1024 raised to a given unit index, and
 * then format with DecimalFormat.
 */
package com.selsavan.libcommon.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UsageMeterUtils {
  
   /**
    * Unit names indexed by power of 1024: index 0 is bytes and index 3 is gigabytes, the largest
    * unit any formatter here produces.
    */
   private static final String[] SUFFIXES = {"B","KB", "MB", "GB"};
   /**
    * Static lock shared by getImei, getImsi and getIccid, so their TelephonyManager reads never
    * overlap across threads.
    */
   private static final Lock telephonyLock = new ReentrantLock();
   
   

   
   public static void Init() {
   }

    
           

   
   public static int getMcc(Context context){
       int mcc = 0;
       try{
           TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           // The SIM operator string is the MCC followed by the MNC; the first three digits are
           // the MCC, e.g. "12345" gives 123. An empty or non-numeric value throws in substring or
           // parseInt and yields 0.
           String networkOperator = tel.getSimOperator();
           if (networkOperator != null) {
               mcc = Integer.parseInt(networkOperator.substring(0, 3));
           }
       }
       catch(Exception e){

       }
       return mcc;
   }
   
   public static int getMnc(Context context){
       try{
           TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           String networkOperator = tel.getSimOperator();
           if (networkOperator != null) {
               // Everything after the first three digits is the MNC, e.g. "12345" gives 45.
               // Leading zeros are lost in the int, and any failure returns 0.
               int mnc = Integer.parseInt(networkOperator.substring(3));
               return mnc;
           }
       }
       catch(Exception e){}
       return 0;
   }
   
   public static String getCustomerNumber(Context context){
       String subscriberId = null;
       try {
           TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           subscriberId = tm.getLine1Number();
           // An empty number is turned into null, so callers only need a null check.
           if (subscriberId != null && (TextUtils.isEmpty(subscriberId))){
               subscriberId = null;
           }
           // Let's remove a possible leading "1" or "+1" to avoid later
           // the same customer with two different prefixes
           if (subscriberId != null && subscriberId.length() > 10 && subscriberId.startsWith("1")){
               // Only numbers longer than ten characters are trimmed: "15551234567" becomes
               // "5551234567", "+15551234567" fails this test and loses "+1" below, and a
               // ten-digit number starting with 1 is kept.
               subscriberId = subscriberId.substring(1);
           }
           if (subscriberId != null && subscriberId.length() > 10 && subscriberId.startsWith("+1")){
               subscriberId = subscriberId.substring(2);
           }
       }
       catch (Exception e) {
           // Any exception, such as a missing phone permission, gives null instead of propagating.
           subscriberId = null;
       }
       return subscriberId;
   }
   
   public static String getImei(Context context) {
       String imeiNumber = null;
       // Exceptions from getDeviceId are not caught here; they propagate after the finally block
       // has released the lock.
       telephonyLock.lock();
       try {
           if (imeiNumber == null) {
               TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
               imeiNumber = tm.getDeviceId();
               if (imeiNumber != null && (TextUtils.isEmpty(imeiNumber))){
                   imeiNumber = null;
               }
           }
       }
       finally {
           telephonyLock.unlock();                                                                                                                 
       }
       return imeiNumber;
   }
   
   public static String getImsi(Context context) {
       String imsi = null;
       telephonyLock.lock();
       try {
           if (imsi == null) {
               try{
                   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                   imsi = tm.getSubscriberId();
                   if (imsi != null && (TextUtils.isEmpty(imsi))){
                       imsi = null;
                   }
               }
               catch (Exception e){
                   Log.e("LibCommon", "getImsi failed : " + e.toString());
               // Returning here still runs the outer finally, so the lock is released on this path
               // too.
               return null;
               }
           }
       }
       finally {
           telephonyLock.unlock();                                                                                                                 
       }
       return imsi;
   }
   
   public static String getIccid(Context context) {
       telephonyLock.lock();
       try {
           TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           // Called under the lock; an empty serial becomes null, and exceptions propagate after
           // the finally block unlocks.
           String iccid = tm.getSimSerialNumber();
           if (iccid != null && (TextUtils.isEmpty(iccid))){
               iccid = null;
           }
           return iccid;
       }
       finally {
           telephonyLock.unlock();                                                                                                                 
       }
   }

   
   /**
    * Divides by 1024 until the value is below 900 and uses that unit, so with floatDigit 950 bytes
    * show as "0.9 KB". floatDigit keeps one decimal (two for GB), and without it values are whole.
    * DecimalFormat rounds half-even and uses the default locale's separator. Example: 1,500,000
    * bytes gives 1464.8 KB, then 1.43 MB, shown as "1.4 MB".
    */
   public static String bytesToReadable(long bytes, boolean floatDigit) {
       if (bytes >= 0) {
           double dBytes = bytes;   
           boolean performed = false;
           StringBuffer sb = new StringBuffer();
           DecimalFormat df;
           if (floatDigit) {
               df = new DecimalFormat("##0.#");
           }
           else {
               df = new DecimalFormat("##0");           
           }
           DecimalFormat dfGiga;
           if (floatDigit) {
               dfGiga = new DecimalFormat("##0.##");
           }
           else {
               dfGiga = new DecimalFormat("##0");           
           }
           
           double limit = 1;
           for (int i=0; i<SUFFIXES.length; i++) {
               // limit is 1 on the first pass, so the raw byte count is tested first; each later
               // pass divides by 1024.
               dBytes = dBytes / limit;                
               if (dBytes < 900) {
                   performed = true;                   
                   if (i==3) {
                       sb.append(dfGiga.format(dBytes));
                   }
                   else {
                       sb.append(df.format(dBytes));
                   }
                   sb.append(" ");
                   sb.append(SUFFIXES[i]);
                   break;
               }
               limit = 1024;
           }
           // Reached only at 900 GB or more, where the GB value uses the one-decimal pattern, e.g.
           // "1000 GB".
           if (!performed) {
               sb.append(df.format(dBytes));
               sb.append(" ");
               sb.append(SUFFIXES[3]);                                            
           }
           return sb.toString();
       }
       // Negative byte counts are reported as "unknown".
       return "unknown";
   }
   
   /**
    * When si is 1 to 3, divides by 1024^si first and starts the search at that unit, so smaller
    * units never appear; e.g. 524,288 bytes with si 2 and floatDigit gives "0.5 MB" instead of
    * "512 KB". Any other si behaves like bytesToReadable.
    */
   public static String bytesToReadableStartSuffixe(long bytes, boolean floatDigit, int si) {
       if (bytes >= 0) {
           double dBytes = bytes;   
           boolean performed = false;
           StringBuffer sb = new StringBuffer();
           DecimalFormat df;
           if (floatDigit) {
               df = new DecimalFormat("##0.#");
           }
           else {
               df = new DecimalFormat("##0");           
           }
           DecimalFormat dfGiga;
           if (floatDigit) {
               dfGiga = new DecimalFormat("##0.##");
           }
           else {
               dfGiga = new DecimalFormat("##0");           
           }

           
           double limit = 1;
           int i = 0;
           if ((si>0)&&(si<SUFFIXES.length)) {
               dBytes = dBytes / (Math.pow(1024, si));
               i = si;
           }
 
           for (; i<SUFFIXES.length; i++) {
               // limit is 1 on the first pass, so the pre-divided value is tested at unit si
               // before any further division.
               dBytes = dBytes / limit;                
               if (dBytes < 900) {
                   performed = true;                   
                   if (i==3) {
                       sb.append(dfGiga.format(dBytes));
                   }
                   else {
                       sb.append(df.format(dBytes));
                   }
                   sb.append(" ");
                   sb.append(SUFFIXES[i]);
                   break;
               }
               limit = 1024;
           }
           if (!performed) {
               sb.append(df.format(dBytes));
               sb.append(" ");
               sb.append(SUFFIXES[3]);                                            
           }
           return sb.toString();
       }
       return "unknown";
   }
   
   /**
    * Always reports gigabytes with up to two decimals, because the loop runs only for index 3 and
    * the fallback also prints GB; e.g. 1,610,612,736 bytes gives "1.5 GB".
    */
   public static String bytesToReadableGiga(long bytes) {
       if (bytes >= 0) {
           double dBytes = bytes;   
           boolean performed = false;
           StringBuffer sb = new StringBuffer();
           DecimalFormat dfGiga = new DecimalFormat("##0.##");           

           double limit = 1;
           
               dBytes = dBytes / (Math.pow(1024, 3));
           
           for (int i=3; i<SUFFIXES.length; i++) {
               dBytes = dBytes / limit;                
               if (dBytes < 900) {
                   performed = true;                                       
                       sb.append(dfGiga.format(dBytes));
                   
                   sb.append(" ");
                   sb.append(SUFFIXES[i]);
                   break;
               }
               limit = 1024;
           }
           if (!performed) {
               sb.append(dfGiga.format(dBytes));
               sb.append(" ");
               sb.append(SUFFIXES[3]);                                            
           }
           return sb.toString();
       }
       return "unknown";
   }   
   
   
   /**
    * si picks the unit directly, with no threshold search, and must be 0 to 3 to index SUFFIXES;
    * e.g. 3,670,016 bytes with si 2 gives "3.5 MB". A negative byte count or si gives "0" with no
    * unit.
    */
   public static String bytesToReadableWithUnits(long bytes, int si) {
       String sRes = "";
       if ((bytes>=0) && (si>=0)) {
           double dBytes = bytes;   
           StringBuffer sb = new StringBuffer();
           DecimalFormat df = new DecimalFormat("##0.##");           
           dBytes = dBytes / (Math.pow(1024, si));                   
           sb.append(df.format(dBytes));
           sb.append(" ");
           sb.append(SUFFIXES[si]);                      
           sRes = sb.toString();
       }
       else {
           sRes = "0";
       }
       return sRes;
   }
   
   /**
    * Same division as bytesToReadableWithUnits but with no suffix, so any non-negative si is
    * accepted; e.g. 1,536 bytes with si 1 gives "1.5".
    */
   public static String bytesToReadableWithoutUnits(long bytes, int si) {
       String sRes = "";       
       if ((bytes>=0) && (si>=0)) {
           double dBytes = bytes;   
           StringBuffer sb = new StringBuffer();
           DecimalFormat df = new DecimalFormat("##0.##");           
           dBytes = dBytes / (Math.pow(1024, si));                   
           sb.append(df.format(dBytes));           
           sRes = sb.toString();
       }
       else {
           sRes = "0";
       }
       return sRes;
   }
   

   
   
   /**
    * Returns the SUFFIXES index of the largest unit in which the value is under 1024, e.g. 2,048
    * bytes gives 1. The threshold is 1024, not the 900 used above. Zero, negative values and 1024
    * GB or more all give 2.
    */
   public static int getUnit(long bytes){
       if (bytes>0) {
           double dBytes = bytes;   
           double limit = 1;
           for (int i=0; i<SUFFIXES.length; i++) {
               dBytes = dBytes / limit;                
               if (dBytes < 1024) {
                   return i;               
               }
               limit = 1024;
           }        
       }    
       return 2;
   }
   
   public static CharSequence dateToReadable(long lastUpdated, Context context) {
       // lastUpdated is milliseconds since the epoch, shown in the device's medium date style;
       // zero or negative gives an empty string.
       if (lastUpdated > 0) {
       return DateFormat.getMediumDateFormat(context).format(new Date(lastUpdated));
       }
       return "";
   }
   
   public static String numberToReadable(String number) {
       String ret = number;
       // Only 10- and 11-character strings are reshaped, e.g. "5551234567" gives "(555) 123-4567"
       // and "15551234567" gives "1 (555) 123-4567". Other lengths come back unchanged, and null
       // throws here.
       if (number.length() == 10) {
           ret = String.format("(%s) %s-%s", number.substring(0, 3), number.substring(3, 6), number.substring(6));
           
       }
       else if (number.length() == 11) {
           ret = String.format("%s (%s) %s-%s", number.substring(0, 1), number.substring(1, 4),number.substring(4, 7), number.substring(7));                      
       }
       return ret;
   }
   
	 public static String phoneFormatted(String unformattedNumber){
		 //remove first digit 1 only at start of number
		 if(unformattedNumber != null && unformattedNumber.length() > 10 && unformattedNumber.startsWith("1")){
			 // A leading "1" or "+1" is dropped only when the input is longer than ten characters,
			 // the same rule getCustomerNumber applies.
			 unformattedNumber = unformattedNumber.substring(1);
		 }
		 if(unformattedNumber != null && unformattedNumber.length() > 10 && unformattedNumber.startsWith("+1")){
			 unformattedNumber = unformattedNumber.substring(2);
		 }
		 String temp = PhoneNumberUtils.formatNumber(unformattedNumber);
		 if(temp == null || temp.isEmpty()){
			 return "";
		 }
		 else{
		     String formattedNumber = "(";
		     
		     // The first three characters go inside parentheses, the fourth is skipped and the
		     // rest follow; e.g. "555-123-4567" becomes "(555) 123-4567". The formatted text needs
		     // at least three characters for charAt.
		     for(int i = 0;i < 3;i++){
		     	formattedNumber += temp.charAt(i);
		     }
		     formattedNumber += ") ";
		     
			 for(int index =4; index < temp.length(); index++){
			 	formattedNumber += temp.charAt(index);
			 }

			return formattedNumber;	
		 }	 
	 }
	}
