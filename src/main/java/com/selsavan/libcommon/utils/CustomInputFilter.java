/*
 * Supplies an InputFilter for text fields that keeps only letters, digits, hyphens, underscores
 * and spaces from each edit.
 */
package com.selsavan.libcommon.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class CustomInputFilter {

	public static class AlphaNumericInputFilter implements InputFilter {

		@Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		    // Case against a whitelist:
		    StringBuffer result = new StringBuffer();
		    boolean hasRejected=false;
		    for (int i=start;i<end; i++) {
		        char car = source.charAt(i);
		  
		        if ((Character.isLetterOrDigit(car))||
		        	((car=='-')|| 
		        	((car=='_'))||
		        	((car==' ')))) {
		            result.append(car);
		        } else {
		            hasRejected=true;
		        }
		    }
		    // Returning null tells Android to accept the edit as typed, so filtered text is
		    // returned only when something was dropped; e.g. typing "a#b" yields "ab".
		    return hasRejected?result.toString():null;
		}
	}
}
