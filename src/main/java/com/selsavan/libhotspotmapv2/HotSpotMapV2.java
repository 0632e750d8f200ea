/*
 * A support-library Fragment that hosts a child FragmentMap together with an optional address
 * search bar. Settings come from XML attributes in onInflate or from the setters, and are packed
 * into the child's argument bundle only when onViewCreated creates the map, so setters other than
 * setEnableGps must run before the view is built. If Google Play Services is unavailable, the map
 * is not created and a message with a store button is shown instead. Search text is turned into
 * suggestions by a Geocoder-backed adapter, and a chosen or submitted address is geocoded by
 * SearchLocationGeoTask, which centers the map on the first match.
 */
package com.selsavan.libhotspotmapv2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HotSpotMapV2 extends Fragment {

    /**
     * Child map fragment; it stays null until CreateFragmentMap runs, which only happens when Play
     * Services reports SUCCESS. setEnableGps and SearchLocationGeoTask call it directly.
     */
    FragmentMap         fragmentMap          = null;
    Boolean             displaySearchBar     = false;
    Boolean             enableGpsOnStart     = true;
    /**
     * Set to 10 by onInflate when the XML attribute is absent; unboxed by putInt in
     * CreateArgumentBundle.
     */
    Integer             maxHotSpot           = null;
    Double              defaultLocationLatitude = null;
    Double              defaultLocationLongitude = null;
    AutoCompleteTextView autoCompleteTextView = null;
    
    /**
     * These strings are passed unchanged, possibly null, into the child's arguments.
     */
    String              resUserIcon		     = null;
    String     	 		serverUrl		     = null;
    String     	 		resHotSpotIcon	     = null;
    
    /**
     * This second server and icon pair is filled only from XML attributes in onInflate; no setter
     * writes it.
     */
    String     	 		serverUrl2		     = null;
    String     	 		resHotSpotIcon2	     = null;
       
    public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}  

	public void setDisplaySearchBar(boolean display) {
		this.displaySearchBar=display;
	}

	public void setMaxHotSpot(int hotSpot) {
		this.maxHotSpot=hotSpot;
	}
	
	public void setResUserIcon(String userIcon) {
		this.resUserIcon=userIcon;
	}
	
	public void setResHotSpotIcon(String hotSpotIcon) {
		this.resHotSpotIcon=hotSpotIcon;
	}
	
	public void setDefaultLocationLatitude(Double latitude) {
		this.defaultLocationLatitude=latitude;
	}
	
	public void setDefaultLocationLongitude(Double longitude) {
		this.defaultLocationLongitude=longitude;
	}
	
	/**
	 * Unlike the other setters, this acts on the live child map, so it only has an effect once
	 * CreateFragmentMap has run.
	 */
	public void setEnableGps(boolean enableGps) {
		fragmentMap.setEnableGps(enableGps);
	}
	
	@Override
    public void onInflate(Activity activity, AttributeSet attrs,
            Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        
        // Attribute defaults are no search bar, GPS on at start, and 10 hotspots.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.HotSpotMapV2);
        displaySearchBar = a.getBoolean(R.styleable.HotSpotMapV2_display_search_bar, false);
        enableGpsOnStart = a.getBoolean(R.styleable.HotSpotMapV2_enable_gps_on_start, true);
        
        maxHotSpot = a.getInteger(R.styleable.HotSpotMapV2_max_hotspot, 10);
        
        // The default location is taken only when both attributes are present. The values are read
        // as strings and parsed, so "48.85" becomes 48.85, and a non-numeric value makes
        // parseDouble throw NumberFormatException.
        if (a.hasValue(R.styleable.HotSpotMapV2_default_location_latitude) &&
        	a.hasValue(R.styleable.HotSpotMapV2_default_location_longitude)) {
        	defaultLocationLatitude  = Double.parseDouble(a.getString(R.styleable.HotSpotMapV2_default_location_latitude));
	        defaultLocationLongitude = Double.parseDouble(a.getString(R.styleable.HotSpotMapV2_default_location_longitude));
        }
        
        resUserIcon 	= a.getString(R.styleable.HotSpotMapV2_user_location_icon);
        serverUrl 		= a.getString(R.styleable.HotSpotMapV2_server_url);
        resHotSpotIcon  = a.getString(R.styleable.HotSpotMapV2_hotspot_location_icon);
        
        serverUrl2 		= a.getString(R.styleable.HotSpotMapV2_server_url2);
        resHotSpotIcon2 = a.getString(R.styleable.HotSpotMapV2_hotspot_location_icon2); 
        // The TypedArray must be recycled after its last read and must not be read afterwards.
        a.recycle();        
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the arguments read by FragmentMap. The two coordinates are written only as a pair, so
     * the child can detect a missing default location from the missing keys.
     */
    private Bundle CreateArgumentBundle(){
	    Bundle arguments = new Bundle();
	    arguments.putInt(FragmentMap.ARG_MAX_HOTSPOT, maxHotSpot);
	    if (defaultLocationLatitude != null && defaultLocationLongitude != null) {
	        arguments.putDouble(FragmentMap.ARG_DEFAULT_LOCATION_LATITUDE, defaultLocationLatitude);
	        arguments.putDouble(FragmentMap.ARG_DEFAULT_LOCATION_LONGITUDE, defaultLocationLongitude);
	    }

	    arguments.putString(FragmentMap.ARG_DEFAULT_USER_LOCATION_ICON, resUserIcon);
	    arguments.putString(FragmentMap.ARG_SERVER_URL, serverUrl);
	    arguments.putString(FragmentMap.ARG_DEFAULT_HOTSPOT_LOCATION_ICON, resHotSpotIcon);

	    arguments.putString(FragmentMap.ARG_SERVER_URL2, serverUrl2);
	    arguments.putString(FragmentMap.ARG_DEFAULT_HOTSPOT_LOCATION_ICON2, resHotSpotIcon2);
	    
	    arguments.putBoolean(FragmentMap.ARG_ENABLE_GPS_ON_START, enableGpsOnStart);
	    return arguments;        
    }         

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	    
    	// attachToRoot is false because the fragment manager attaches the returned view to the
    	// container.
    	return inflater.inflate(R.layout.hotspotmap, container, false);
    }

	@Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        LinearLayout gmsMessageLayout = (LinearLayout)view.findViewById(R.id.gms_message_layout);
    	//check if GooglePlayServices is available
        autoCompleteTextView = (AutoCompleteTextView) getView().findViewById(R.id.auto_complete_textview);
        View map_fragment_container = getView().findViewById(R.id.map_fragment_container);
        // Only a SUCCESS result creates the child map. Any other result, such as a missing or
        // outdated Play Services, hides the map container and shows the update message.
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())==ConnectionResult.SUCCESS) {
        	CreateFragmentMap();
        	map_fragment_container.setVisibility(View.VISIBLE);
        	autoCompleteTextView.setVisibility(View.VISIBLE);
        	gmsMessageLayout.setVisibility(View.GONE);
        } else {
        	// show the update message instead of the map
        	map_fragment_container.setVisibility(View.GONE);
        	autoCompleteTextView.setVisibility(View.GONE);
        	gmsMessageLayout     .setVisibility(View.VISIBLE);
        }
        
        Button updateButton = (Button)getView().findViewById(R.id.update_gms_button);
        updateButton.setOnClickListener(onButtonUpdateClickListener);

		// This last setVisibility on the search bar runs after both branches, so displaySearchBar
		// decides whether the bar is visible even when Play Services is unavailable.
		autoCompleteTextView = (AutoCompleteTextView) getView().findViewById(R.id.auto_complete_textview);
		autoCompleteTextView.setAdapter(new PlacesAutoCompleteAdapter(getView().getContext(), R.layout.search_list_item));
		autoCompleteTextView.setOnItemClickListener(onAutoCompleteClickListener);
		autoCompleteTextView.setOnEditorActionListener(onEditorActionListener);
		autoCompleteTextView.setVisibility(displaySearchBar?View.VISIBLE:View.GONE);
    }
    
	@Override
    public void onDestroyView(){
    	// The child map is removed before super.onDestroyView tears down the container view. Any
    	// exception from the transaction is caught and logged at debug level.
    	DestroyFragmentMap();
    	super.onDestroyView(); 
    }

	@Override
	public void onPause() {
		super.onPause(); 
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
	}
	
    /**
     * Opens the store details page for the maps app through a market URI, then finishes the
     * hosting activity.
     */
    OnClickListener onButtonUpdateClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
            final String appPackageName = "com.google.android.apps.maps";
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
	    	startActivity(intent);
	    	getActivity().finish();
	    }
	};             

    private void CreateFragmentMap() {
    	try{
    		fragmentMap = new FragmentMap();
			
			fragmentMap.setArguments(CreateArgumentBundle());
			
	     	FragmentManager fmanager = getChildFragmentManager();
            FragmentTransaction ftransaction = fmanager.beginTransaction();
            // replace removes any fragment already in the container before adding the new map.
            // commit is asynchronous, so the child is attached when the manager next executes
            // pending transactions.
            ftransaction.replace(R.id.map_fragment_container, fragmentMap);
            ftransaction.commit();
    	} catch (Exception e) {
    		Log.d("Map", "CreateFragmentMap " + e.toString());
    	}
    }

	private void DestroyFragmentMap(){
    	try{
            FragmentManager fmanager = getChildFragmentManager();
            FragmentTransaction ftransaction = fmanager.beginTransaction();
            ftransaction.remove(fragmentMap);
            ftransaction.commit();
    	} catch (Exception e) {
    		Log.d("Map", "DestroyFragmentMap " + e.toString());
    	}
    }
	
	/**
	 * Closes the suggestion list first, then hides the soft keyboard through the search field's
	 * window token. HIDE_NOT_ALWAYS keeps a keyboard that the user opened explicitly.
	 */
	private void hideKeyboardAndDismissAutoCompleteDropDown() {
		autoCompleteTextView.dismissDropDown();
		InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Suggestion adapter that keeps its own result list. It overrides getCount and getItem so the
	 * drop-down reads m_resultList instead of ArrayAdapter's internal storage, and getItem returns
	 * null for an out-of-range position.
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
		private ArrayList<String> m_resultList     = new ArrayList<String>(); 
		private Context m_Context   = null;
		

		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			m_Context = context;
		}

		@Override
		public int getCount() {
			return m_resultList!=null?m_resultList.size():0;
		}

		@Override
		public String getItem(int pos) {
			return m_resultList!=null && pos>=0 && pos < m_resultList.size() ? m_resultList.get(pos) : null;
		}

		@Override
		public Filter getFilter() {
			// Filter runs performFiltering on a worker thread, which is why the blocking Geocoder
			// lookup is done there, and it runs publishResults on the UI thread, where the list is
			// swapped.
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					synchronized (filterResults) {
						try {
							if (constraint != null) {
								// Retrieve the autocomplete results; the list is swapped on the UI thread.
								ArrayList<String> resultList = autocomplete(constraint.toString());
								// Assign the data to the FilterResults
								filterResults.values = resultList;
								filterResults.count  = resultList.size();
							} else {
								// A null constraint produces empty results and closes the
								// drop-down.
								autoCompleteTextView.dismissDropDown();
							}   
						} catch (Exception e) {
							e.printStackTrace();
						}
						return filterResults;
					}
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					synchronized (results) {
						try {
							// The list is replaced only when values is non-null. A count of zero
							// invalidates the adapter, so the drop-down shows no stale entries.
							if (results != null && results.values != null)
								m_resultList = (ArrayList<String>) results.values;
							if (results != null && results.count > 0) {
								notifyDataSetChanged();
							}
							else {
								notifyDataSetInvalidated();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			return filter;
		}
		
		/**
		 * Asks the Geocoder for up to 10 matches and turns each one into a single line by joining
		 * its address lines with ", ". For example, the lines "1 Main St" and "Springfield" become
		 * "1 Main St, Springfield".
		 */
		private ArrayList<String> autocomplete(String input) {
            ArrayList<String> resultList = new ArrayList<String>();

            Geocoder geocoder = new Geocoder(m_Context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocationName(input, 10);
                
                if (addresses!=null && addresses.size()>0) {
                	
                	Address adr;
                	String address;
                	for (Iterator<Address> it = addresses.iterator(); it.hasNext(); ) {
                		adr=it.next();
                		address="";
                		// getMaxAddressLineIndex is -1 when an address has no lines, so the loop
                		// is skipped and an empty string is added for that match.
                		int maxLines = adr.getMaxAddressLineIndex();
                		for (int idx=0; idx<=maxLines; idx++ ) {
	                		if (address.length() >0) 
	                			address+=", ";
	                		address+=adr.getAddressLine(idx);
	                		
                		}
                		resultList.add(address);
                	}
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return resultList;
		}
	}


	/**
	 * Geocodes a full search string off the UI thread. onPreExecute shows an indeterminate
	 * progress dialog, doInBackground fills the addresses field with up to 20 matches, and
	 * onPostExecute dismisses the dialog and acts on the result.
	 */
	private class SearchLocationGeoTask extends AsyncTask<String, Void, Void> {
		
		List<Address> addresses = null;
		
		ProgressDialog mProgressDialog = null;
		
		@Override
		protected void onPreExecute() {
			       
	   		String loading = getResources().getString(R.string.map_loading);
	   		mProgressDialog = ProgressDialog.show(getActivity(), "", loading, true);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();	

			// addresses stays null either when the input was empty or when the Geocoder threw, and
			// both cases show the "geocoder not available" toast. An empty list means the lookup
			// succeeded but found nothing.
			if (addresses==null) {
				Toast toast = Toast.makeText(getActivity(), getString(R.string.alert_geocoder_not_available), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (addresses.size()> 0) {
				// Only the first match is used to center the map.
				fragmentMap.centerMapToCoordinate(addresses.get(0).getLatitude(),addresses.get(0).getLongitude());
			} else {
				// notify no address found
				Toast toast = Toast.makeText(getActivity(), getString(R.string.alert_no_address_found), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}		
		}

		@Override
		protected Void doInBackground(String... param) {
			String searchAddress;
			// Empty or missing input skips the lookup and leaves addresses null.
			if (param.length > 0 && param[0]!= null && param[0].length()>0) {
				Geocoder geoCoder = new Geocoder(getActivity());
				try {
					searchAddress = param[0]; 
					addresses = geoCoder.getFromLocationName(searchAddress, 20);
				} catch (Exception ex) {
				    String err= ex.getMessage();
				    Log.e("HotSpotMapV2", err);
				}
			}
			return null;
		}		
	}
	
	private OnItemClickListener onAutoCompleteClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			 // The chosen suggestion is the joined address string from autocomplete, which is
			 // geocoded again to get its coordinates.
			 String selected = (String) parent.getItemAtPosition(pos);
			 new SearchLocationGeoTask().execute(selected);
		 	 hideKeyboardAndDismissAutoCompleteDropDown();
		}
	};	
	
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			// Only the search action starts a lookup, but the keyboard and drop-down are hidden
			// for every editor action.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String selected = view.getText().toString();
				if (selected!=null && selected.length()>0)
					new SearchLocationGeoTask().execute(selected);
			}
		 	hideKeyboardAndDismissAutoCompleteDropDown();			
		    // Returning false leaves the action unconsumed, so the default handling for it still
		    // runs.
		    return false;
		}
	};
}
