/*
 * Shows a list of saved results that is loaded from the "TripAppDefaults" preferences. onCreate
 * binds an adapter to an empty list and starts a background thread. That thread reads the stored
 * entries into m_results, then posts returnRes to the UI thread, which appends each entry to the
 * adapter. The options menu offers to clear the list. Clearing zeroes the stored count and
 * detaches the adapter.
 */
package com.cytario.triparoundtheworld;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AMResultsView extends ListActivity {
	/**
	 * loadDefaults replaces this with a new list on the background thread. The adapter keeps the
	 * list given to it in onCreate, so entries reach the screen only when returnRes adds them.
	 */
	private ArrayList<AMResultsGroup> m_results = null;
    private ResultsAdapter m_adapter;
    private Runnable viewResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);
		m_results = new ArrayList<AMResultsGroup>();
		this.m_adapter = new ResultsAdapter(this, R.layout.results_row, m_results);
		setListAdapter(this.m_adapter);

		viewResults = new Runnable(){
			@Override
			public void run() {
				getResults();
			}
		};

		// Loading runs off the UI thread, and returnRes hands the loaded entries back to the UI
		// thread for display.
		Thread thread =  new Thread(null, viewResults, "MagentoBackground");
		thread.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void confirmClear() {
		String confirmClearAllDescription = getResources().getString(R.string.confirm_clear_results_description);
		String confirmClearAllTitle = getResources().getString(R.string.confirm_clear_results_title);
		String yesButtonName = getResources().getString(R.string.yes_button);
		String noButtonName = getResources().getString(R.string.no_button);
	
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
		popupBuilder.setMessage(confirmClearAllDescription);
		popupBuilder.setTitle(confirmClearAllTitle);
		popupBuilder.setIcon(R.drawable.icon_small);
		popupBuilder.setCancelable(false);

		popupBuilder.setPositiveButton(yesButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the stored count is reset to zero, so the next load reads no entries; the
				// per-index keys remain in the preferences. Removing the adapter empties the list
				// on screen.
				SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
				SharedPreferences.Editor settingsEditor = settings.edit();
				
				settingsEditor.putInt("resultsListLength", 0);
				settingsEditor.commit();

				setListAdapter(null);

				dialog.cancel();
			}
		});

		popupBuilder.setNegativeButton(noButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		popupBuilder.show();
	}

	/**
	 * Reads resultsListLength, then reads four keys for each index from 0 to length-1, suffixed
	 * with that index, such as resultsListItemDate0. A missing key falls back to the default given
	 * here. With a count of zero or less, m_results is left as it was.
	 */
	private void loadDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		int queueLength = settings.getInt("resultsListLength", 0);
		if (queueLength > 0) {
			m_results = new ArrayList<AMResultsGroup>();
			for (int i = 0; i < queueLength; i++) {
				long curDate = settings.getLong(String.format("resultsListItemDate%d", i), 0);
				int curNumber = settings.getInt(String.format("resultsListItemNumber%d", i), -2);
				int curResult = settings.getInt(String.format("resultsListItemResult%d", i), 0);
				int curMax = settings.getInt(String.format("resultsListItemMax%d", i), 0);
				m_results.add(new AMResultsGroup(this, curDate, curNumber, curResult, curMax));
			}
		}
	}

	/**
	 * Any exception during loading is only logged, and returnRes is posted in every case, so the
	 * adapter is still refreshed.
	 */
	private void getResults(){
		try{
			loadDefaults();
			Log.i("ARRAY", ""+ m_results.size());
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
		runOnUiThread(returnRes);
	}
	
	/**
	 * Runs on the UI thread, where ArrayAdapter.add must be called. Each add appends to the
	 * adapter's own list, which is the list ResultsAdapter.items reads.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if(m_results != null && m_results.size() > 0){
				m_adapter.notifyDataSetChanged();
				for(int i=0; i < m_results.size(); i++) {
					m_adapter.add(m_results.get(i));
				}
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.results_menu, menu);
		
		MenuItem clearItem = menu.findItem(R.id.clear_results_item);
		clearItem.setTitle(R.string.clear_results);
		clearItem.setIcon(R.drawable.clear_list);
		
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every menu item leads here, but the confirmation appears only when entries were loaded;
	 * returning true marks the selection as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (m_results.size() > 0) {
			confirmClear();
		}
	    return true;
	}

	private class ResultsAdapter extends ArrayAdapter<AMResultsGroup> {

		/**
		 * This is the same list object given to the ArrayAdapter constructor, so entries appended
		 * through add are visible here by position.
		 */
		private ArrayList<AMResultsGroup> items;

		public ResultsAdapter(Context context, int textViewResourceId, ArrayList<AMResultsGroup> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; a row is inflated from results_row only when none
			// is supplied.
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.results_row, null);
			}
			AMResultsGroup item = items.get(position);

			if (item != null) {
				TextView descText = (TextView) view.findViewById(R.id.resultText);
				if (descText != null) {
					descText.setText(item.getDescription());
				}
			
				TextView scoreText = (TextView) view.findViewById(R.id.scoreText);
				if (scoreText != null) {
					scoreText.setText(item.getSummary());
				}
			}

			return view;
		}
	}
}
