/*
 * Lets the user tick question groups on one of two pages and shows the resulting question and port
 * totals. After the first layout pass, getSettings fetches every group from AMGlobals and
 * loadDefaults restores each group's saved flag and the saved page. setActivePage then syncs the
 * switch and runs returnRes, which lists only the groups on that page, and refreshTotal updates
 * the header. Checkbox clicks change the groups directly. On back, changed settings are saved,
 * blocked when no question is selected, or first confirmed when a session is still pending.
 */
package com.cytario.triparoundtheworld;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class AMSettingsView extends ListActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * getSettings replaces this with every group for both pages. The adapter holds a separate
	 * list, which returnRes refills with only the active page's groups.
	 */
	private ArrayList<AMSettingsGroup> m_settings = null;
    private SettingsAdapter m_adapter;
    private TextView questionGroupText;
	/**
	 * Counts the questions in active groups on the active page and is recomputed by refreshTotal;
	 * when it is zero, back with changes is blocked.
	 */
	private int _totalQuestionCount;
    private SegmentedRadioGroup switchGroup;
	
    /**
     * -1 matches neither page, so the first setActivePage call from loadDefaults always counts as
     * a change and fills the list.
     */
    private int _activePage = -1;
    /**
     * Holds the page as loaded; a difference from _activePage means the user switched pages.
     */
    private int _originalActivePage = -1;
    
	/**
	 * Holds the active flags as loaded, indexed like m_settings, so edits can be detected.
	 */
	private boolean[] saved_settings_arr;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		questionGroupText = (TextView) findViewById(R.id.questionGroupTitle);

		switchGroup = (SegmentedRadioGroup) findViewById(R.id.switchGroup);

		switchGroup.setOnCheckedChangeListener(this);
		
		m_settings = new ArrayList<AMSettingsGroup>();
		this.m_adapter = new SettingsAdapter(this, R.layout.settings_row, m_settings);
		setListAdapter(this.m_adapter);
		
		// Settings are loaded once, after the first layout pass
		final View settingsLayout = findViewById(R.id.settingsLayout);
        ViewTreeObserver vto = settingsLayout.getViewTreeObserver();
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @SuppressWarnings("deprecation") 
			@Override
	        public void onGlobalLayout() {            
	            // Unregistering first stops later layout passes from reloading the settings and
	            // overwriting unsaved ticks.
	            settingsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);        
	            getSettings();
	        }
	    });
	}

	/**
	 * Also fired by switchGroup.check inside setActivePage. By then _activePage already holds the
	 * new page, so that call does nothing.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.switch_button_one) {
        	setActivePage(AMSettingsPage.SPDefault);
        } else if (checkedId == R.id.switch_button_two) {
        	setActivePage(AMSettingsPage.SPAddition);
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Each true flag adds its label, and labels are joined by ", ". For example, the game and
	 * match flags give two labels separated by a comma, inserted into confirm_reset_mask.
	 */
	private void confirmReturn(boolean needResetGame, boolean needResetFlash, boolean needResetMatch) {
		StringBuilder resetItems = new StringBuilder();
		if (needResetGame) {
			resetItems.append(getResources().getString(R.string.reset_game_progress));
		}
		if (needResetFlash) {
			if (resetItems.length() > 0) {
				resetItems.append(", ");
			}
			resetItems.append(getResources().getString(R.string.reset_flash_progress));
		}
		if (needResetMatch) {
			if (resetItems.length() > 0) {
				resetItems.append(", ");
			}
			resetItems.append(getResources().getString(R.string.reset_match_progress));
		}

		String confirmResetMask = getResources().getString(R.string.confirm_reset_mask);
		String confirmResetDescription = String.format(confirmResetMask, resetItems.toString());
		
		String confirmResetTitle = getResources().getString(R.string.confirm_reset_title);
		String resetButtonName = getResources().getString(R.string.reset_button);
		String leaveButtonName = getResources().getString(R.string.leave_button);
		String cancelButtonName = getResources().getString(R.string.cancel_button);
	
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
		popupBuilder.setMessage(confirmResetDescription);
		popupBuilder.setTitle(confirmResetTitle);
		popupBuilder.setIcon(R.drawable.icon_small);
		popupBuilder.setCancelable(false);

		popupBuilder.setPositiveButton(resetButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reset clears all three continue flags, whichever ones were set, then saves the
				// settings and closes the screen.
				SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
				SharedPreferences.Editor settingsEditor = settings.edit();
				
				settingsEditor.putBoolean("needContinueGame", false);
				settingsEditor.putBoolean("needContinueFlash", false);
				settingsEditor.putBoolean("needContinueMatch", false);

				settingsEditor.commit();

				saveDefaults();

				dialog.cancel();

				finish();
			}
		});

		// Leave closes the screen without saving the changed settings.
		popupBuilder.setNeutralButton(leaveButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

				finish();
			}
		});
		
		// Cancel only dismisses the dialog, keeping the screen and its unsaved changes.
		popupBuilder.setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		popupBuilder.show();
	}

	/**
	 * Closing this alert keeps the user on the screen so a group can be ticked.
	 */
	private void alertNoSettings() {
		String alertTitle = getResources().getString(R.string.information_title);
		String alertDescription = getResources().getString(R.string.no_questions_description);
		String closeButtonName = getResources().getString(R.string.close_button);

		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
		popupBuilder.setMessage(alertDescription);
		popupBuilder.setTitle(alertTitle);
		popupBuilder.setIcon(R.drawable.icon_small);
		popupBuilder.setCancelable(false);

		popupBuilder.setPositiveButton(closeButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.cancel();
			}
		});
		
		popupBuilder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press and keeps the activity open. Every other path
		// reaches super, which finishes the activity for back. Settings that were not modified are
		// left without writing anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
			boolean needContinueGame = settings.getBoolean("needContinueGame", false);
			boolean needContinueFlash = settings.getBoolean("needContinueFlash", false);
			boolean needContinueMatch = settings.getBoolean("needContinueMatch", false);

			if (areSettingsModified()) {
				if (_totalQuestionCount <= 0) {
					alertNoSettings();
					return true;
				}
				else if (needContinueGame || needContinueFlash || needContinueMatch) {
					confirmReturn(needContinueGame, needContinueFlash, needContinueMatch);
					return true;
				} else {
					saveDefaults();
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A page switch alone counts as a change. Otherwise the scan stops at the first group whose
	 * flag differs from its loaded value, that is, where the XOR is true.
	 */
	private boolean areSettingsModified() {
		boolean areModified = false;
		if (_activePage != _originalActivePage) {
			areModified = true;
		}
		if (!areModified) {
			for (int i=0; i < m_settings.size(); i++) {	
				areModified = m_settings.get(i).isActive ^ saved_settings_arr[i];
				if (areModified)
					break;
			}
		}
		return areModified;
	}
	
	/**
	 * Keys are 1-based, so the group at index 0 is saved as settingGroup1. The active page is
	 * saved as well, under the key loadDefaults reads.
	 */
	private void saveDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
    	SharedPreferences.Editor settingsEditor = settings.edit();
		for (int i=0; i < m_settings.size(); i++) {
			settingsEditor.putBoolean(String.format("settingGroup%d", i + 1), m_settings.get(i).isActive);
		}
		settingsEditor.putInt("settingActivePage", getActivePage());
    	settingsEditor.commit();
	}

	/**
	 * Must run after m_settings is filled, because the array is sized from it. A missing key keeps
	 * the group's own initial isActive, and checkVersionReset runs before any key is read.
	 */
	private void loadDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		
		AMGlobals.checkVersionReset(this, settings);
		
		saved_settings_arr = new boolean[m_settings.size()];
		for (int i=0; i < m_settings.size(); i++) {
			boolean active = settings.getBoolean(String.format("settingGroup%d", i + 1), m_settings.get(i).isActive);
			m_settings.get(i).isActive = active;
			saved_settings_arr[i] = active;
		}
		
		setActivePage(settings.getInt("settingActivePage", AMSettingsPage.SPDefault));

		// Recorded after setActivePage, so areSettingsModified compares against the restored page.
		_originalActivePage = getActivePage();
	}
	
	/**
	 * For example, two active groups on the active page covering questions 1-10 and 11-25 give 10
	 * + 15 = 25. Inactive groups and groups on the other page add nothing.
	 */
	private void refreshTotal() {
		_totalQuestionCount = 0;
		int totalPortCount = 0;
		for (int i = 0; i < m_settings.size(); i++) {
			if ((getActivePage() == m_settings.get(i).page) && 
			    (m_settings.get(i).isActive)) {
				_totalQuestionCount += m_settings.get(i).getQuestionCount();
				totalPortCount += m_settings.get(i).getPortCount();
			}
		}
		String questionGroupMask = getResources().getString(R.string.question_group_title);
		questionGroupText.setText(String.format(questionGroupMask, 
		                                        _totalQuestionCount, 
		                                        totalPortCount));
	}
	
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if(m_settings != null && m_settings.size() > 0){
				// Clearing first stops the previous page's groups from staying in the list.
				m_adapter.clear();
				m_adapter.notifyDataSetChanged();
				for(int i=0; i < m_settings.size(); i++) {
					if (m_settings.get(i).page == getActivePage()) {
						m_adapter.add(m_settings.get(i));
					}
				}
			}
			m_adapter.notifyDataSetChanged();
			
			refreshTotal();
		}
	};

	/**
	 * Called on the UI thread from the layout listener. An exception is only logged, leaving
	 * whatever state had been reached.
	 */
	private void getSettings() {
		try{
			m_settings = AMGlobals.getGroupSettings(this);
			loadDefaults();
			Log.i("ARRAY", ""+ m_settings.size());
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}
    
	public int getActivePage() {
		return _activePage;
	}

	/**
	 * Does nothing when the page is unchanged. An unknown page maps to -1, which clears the switch
	 * selection. runOnUiThread runs returnRes at once when already on the UI thread, as every
	 * shown caller is.
	 */
	public void setActivePage(int newActivePage) {
		if (_activePage != newActivePage) {
			_activePage = newActivePage;
			int pageID = -1;
			if (_activePage == AMSettingsPage.SPDefault) {
	        	pageID = R.id.switch_button_one;
			} else if (_activePage == AMSettingsPage.SPAddition) {
	        	pageID = R.id.switch_button_two;
			}
			switchGroup.check(pageID);
			runOnUiThread(returnRes);
		}
	}
	
	private class SettingsAdapter extends ArrayAdapter<AMSettingsGroup> {

		private ArrayList<AMSettingsGroup> items;

		public SettingsAdapter(Context context, int textViewResourceId, ArrayList<AMSettingsGroup> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.settings_row, null);
			}
			
			AMSettingsGroup item = items.get(position);
			if (item != null) {
				TextView descText = (TextView) view.findViewById(R.id.settingText);
				if (descText != null) {
					descText.setText(item.getDescription());
				}
				CheckBox check = (CheckBox ) view.findViewById(R.id.checkBox);
				if (check != null){
					check.setChecked(item.isActive);
					// The tag ties the checkbox to the group bound to this row. A recycled row
					// gets a new item and a new listener on each bind.
					check.setTag(item);
					check.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){
							AMSettingsGroup group = (AMSettingsGroup ) view.getTag();
							CheckBox checker = (CheckBox) view;
							// Writes straight into the group object shared with m_settings, which
							// is what saveDefaults and areSettingsModified read.
							group.isActive = checker.isChecked();
							refreshTotal();
						}
					});
				}
			}
			return view;
		}
	}
}
