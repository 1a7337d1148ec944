package hu.jalmetra.rfmlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.rfmlib.db.Bean.MyEvent;

import java.util.ArrayList;
import java.util.TimeZone;

import org.jsoup.Jsoup;

@SuppressWarnings("deprecation")
public class CalendarHandler {

	 /**
	  * Id of the last chosen calendar, kept across calls so the next dialog pre-checks the same
	  * calendar; it starts at 0.
	  */
	 int selectedCalendarId;
	 Context context;
	 
	 public CalendarHandler(Context context){
		 this.context = context;
	 }
	
	public void insertIntoCalendar(final MyEvent event  ){
		final ArrayList<MyCalendar> calendars = ListAllCalendarDetails();
		
		// When no calendar with a non-null name is found, only a toast is shown and the event is
		// not saved.
		if(calendars.isEmpty()){
			Toast.makeText(context, "no calendars", Toast.LENGTH_SHORT).show();
		}else{
			//Find the position of the previously selected calendar
			int selectedPosition=0;
			// If no calendar matches the remembered id, the position stays 0, so the first
			// calendar is pre-checked; if ids repeat, the last match wins.
			for(int i=0; i<calendars.size(); i++){
				if(selectedCalendarId == calendars.get(i).getId()){
					selectedPosition = i;
				}
			}
			// Keep the selection in line with the pre-checked radio button
			selectedCalendarId = calendars.get(selectedPosition).getId();
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);
			
			((TextView) dialog.findViewById(R.id.title_lbl)).setText(context.getResources().getString(R.string.msg_selectacalendar));
			final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
			final Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
			
			ok_btn.setText(context.getResources().getString(R.string.btn_ok));
			
			//create a radio button for each calendar
		 	for(int i=0; i<calendars.size(); i++){
		 		RadioButton rb = new RadioButton(context);
		 		rb.setText(calendars.get(i).getName());
		 		rb.setTextColor(Color.BLACK);
		 		final int rb_index = i;
		 		// Each button records its own calendar's id when tapped, through the captured
		 		// index.
		 		rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedCalendarId = calendars.get(rb_index).getId();
					}
				});
		 		radio_group.addView(rb);
		 	}
		 	((RadioButton) radio_group.getChildAt(selectedPosition)).setChecked(true);
		 	
		 	// OK saves with whatever id is current at click time and then closes the dialog;
		 	// closing the dialog any other way saves nothing.
		 	ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MakeNewCalendarEntry(context, selectedCalendarId, event);
					dialog.dismiss();
				}
			});
		 	// Widens the dialog to the full width while its height follows the list of calendars.
		 	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 	dialog.show();
		}	
	}

	/**
	 * Opens a calendar app's own event editor, prefilled from the event, so the user confirms and
	 * saves there and no calendar id is chosen here. allDay becomes true only when getAllDay() is
	 * exactly 1. If no app handles the insert intent, a long toast is shown instead.
	 */
	public static void insertWithIntent(Context context, MyEvent event){
		Uri.parse(getCalendarUriBase(context) + "events");
		Intent intent = new Intent(Intent.ACTION_INSERT)
		            .setData(CalendarContract.Events.CONTENT_URI);
		 
		intent.putExtra("beginTime", event.getFrom());
		intent.putExtra("endTime", event.getTo());
		intent.putExtra("allDay", event.getAllDay()==1?true:false);
		intent.putExtra("title", event.getName());
		intent.putExtra("eventLocation", event.getAddress());
		
		try{
			context.startActivity(intent);
		}catch(ActivityNotFoundException ae){
			Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
		}		
	}


	/**
	 * Reads every row of the calendars table with no projection or filter, taking the _id column
	 * parsed as an int and the name column; rows whose name is null are dropped. A null or empty
	 * cursor gives an empty list.
	 */
	private ArrayList<MyCalendar> ListAllCalendarDetails() {
		
		ArrayList<MyCalendar> calendarlist = new ArrayList<MyCalendar>();
		// Run query
		Cursor cur = null; 
		String selection = null;

		 cur = getCalendarManagedCursor(null, selection, "calendars");
		    
		    if (cur != null && cur.moveToFirst()) {
		       // Use the cursor to step through the returned records
		       do {
		          final int calendar_id = Integer.parseInt(cur.getString(cur.getColumnIndex("_id")));
		          String display_name = cur.getString(cur.getColumnIndex("name"));

		          if (display_name != null) {
		             calendarlist.add(new MyCalendar(calendar_id,display_name));
		         }
		       } while (cur.moveToNext());
		       
		    } else {
		       Log.d("DEBUG_TAG", "No Calendars");
		    }
		 
		 return calendarlist;
	}
	
	/**
	 * Queries the given table under the first authority; if that throws IllegalArgumentException
	 * or yields null, it retries under com.android.calendar, and it returns null if both fail.
	 * managedQuery ties the cursor to the Activity's lifecycle, so it is not closed here.
	 */
	private Cursor getCalendarManagedCursor(String[] projection, String selection, String table){
		Uri calendars = Uri.parse("content://calendar/"  + table);
		Cursor managedCursor = null;
		try{
		    managedCursor = ((Activity) context).managedQuery(calendars, projection, selection, null, null);
		} catch (IllegalArgumentException e) {
		    Log.d("DEBUG_TAG", "Failed to get provider at ["  + calendars.toString() + "]");
		}

		if (managedCursor == null) {
		    // try again with the newer provider authority
		    calendars = Uri.parse("content://com.android.calendar/" + table);
		    try{
		        managedCursor = ((Activity) context).managedQuery(calendars, projection, selection, null, null);
		    } catch (IllegalArgumentException e){
		        Log.d("DEBUG_TAG", "Failed to get provider at ["  + calendars.toString() + "]");
		    }
		}
		return managedCursor;
	}
	
	
	//Method to insert the event into the given calendar
	private Uri MakeNewCalendarEntry(Context context, int calendarID, MyEvent event){
		// Builds the provider row from the event's name, address, start and end times, an alarm
		// flag set to 1, allDay true only when getAllDay() is 1, and the device's default time
		// zone id.
		ContentValues values = new ContentValues();
		Uri calendarUri;
		
		values.put("calendar_id", calendarID);
	    values.put("title", event.getName());
	    values.put("eventLocation", event.getAddress());
	    values.put("dtstart", event.getFrom());
	    values.put("dtend", event.getTo());
	    values.put("hasAlarm", 1);
	    values.put("allDay", event.getAllDay()==1?true:false);
	    values.put("eventTimezone", TimeZone.getDefault().getID());

		// The events table is taken under the same authority whose calendars table answered the
		// probe in getCalendarUriBase.
		calendarUri = Uri.parse(getCalendarUriBase(context) + "events");
	    Uri event_success = context.getContentResolver().insert(calendarUri, values);
	    Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_event_added), Toast.LENGTH_SHORT).show();
	    
	    // Returns the Uri that insert gives back for the new row; the OK handler does not use it.
	    return  event_success;
	}

	/**
	 * Probes the calendars table of each authority in turn and returns the prefix, with its
	 * trailing slash, of the first one that gives a non-null cursor, or null if neither does.
	 * Unlike getCalendarManagedCursor, this catches any Exception and prints it.
	 */
	public static String getCalendarUriBase(Context context) {

		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
		    managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (managedCursor != null) {
		    calendarUriBase = "content://calendar/";
		}
		else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
		    try {
		        managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
		    } catch (Exception e) {
				e.printStackTrace();
			}
		    if (managedCursor != null) {
		        calendarUriBase = "content://com.android.calendar/";                
		    }
		}		
		return calendarUriBase;
	}
	
	/**
	 * Parses the markup with Jsoup and returns the document's visible text; for example "<p>Hi
	 * <b>there</b></p>" becomes "Hi there".
	 */
	public static String html2text(String html) {
	    return Jsoup.parse(html).text();
	}
	
	/**
	 * Pairs a calendar's provider id with its display name for the chooser dialog; as an inner
	 * class, each instance belongs to a CalendarHandler.
	 */
	public class MyCalendar{
		int id;
		String name;
		public MyCalendar(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}
}
