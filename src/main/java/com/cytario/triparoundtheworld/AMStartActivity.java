package com.cytario.triparoundtheworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Start menu. Each destination has an image button and a text button that open the same activity.
 * The info button has no text twin and shows a dialog instead of starting an activity.
 */
public class AMStartActivity extends Activity {
	
	private ImageButton _playButton;
	private Button _playTextButton;
	private ImageButton _learnListButton;
	private Button _learnListTextButton;
	private ImageButton _flipButton;
	private Button _flipTextButton;
	private ImageButton _matchButton;
	private Button _matchTextButton;
	private ImageButton _settingsButton;
	private Button _settingsTextButton;
	private ImageButton _howtoButton;
	private Button _howtoTextButton;
	private ImageButton _resultsButton;
	private Button _resultsTextButton;
	private ImageButton _infoButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show content (resource id is the parameter)
		setContentView(R.layout.start);
		// connect code to UI controls
		this.bindControls();
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// switched between portrait/landscape
        // reload layout frame and bind controls again
		setContentView(R.layout.start);
		this.bindControls();
	}	
	
	/**
	 * Each addListener call must come after the findViewById calls for its own pair, because it
	 * dereferences those fields. If the current layout lacks one of these ids, findViewById
	 * returns null and the listener call throws.
	 */
	private void bindControls() {		
		// bind (connect) variables to UI controls
		_playButton = (ImageButton) findViewById(R.id.buttonPlay);
		_playTextButton = (Button) findViewById(R.id.buttonPlayText);
		// onclick event listener - start play activity
		this.addListenerOnPlayButton();
		_learnListButton = (ImageButton) findViewById(R.id.buttonLearnList);
		_learnListTextButton = (Button) findViewById(R.id.buttonLearnListText);
		this.addListenerOnLearnListButton();
		_flipButton = (ImageButton) findViewById(R.id.buttonFlip);
		_flipTextButton = (Button) findViewById(R.id.buttonFlipText);
		this.addListenerOnFlipButton();
		_matchButton = (ImageButton) findViewById(R.id.buttonMatch);
		_matchTextButton = (Button) findViewById(R.id.buttonMatchText);
		this.addListenerOnMatchButton();
		_settingsButton = (ImageButton) findViewById(R.id.buttonSettings);
		_settingsTextButton = (Button) findViewById(R.id.buttonSettingsText);
		this.addListenerOnSettingsButton();
		_howtoButton = (ImageButton) findViewById(R.id.buttonHowTo);
		_howtoTextButton = (Button) findViewById(R.id.buttonHowToText);
		this.addListenerOnHowToButton();
		_resultsButton = (ImageButton) findViewById(R.id.buttonResults);
		_resultsTextButton = (Button) findViewById(R.id.buttonResultsText);
		this.addListenerOnResultsButton();
		_infoButton = (ImageButton) findViewById(R.id.buttonInfo);
		// onclick event listener - pop-up info dialog
		this.addListenerOnInfoButton();
	}
	
	/**
	 * Both buttons in a pair must name the same target class. Changing the destination means
	 * editing both listeners.
	 */
	public void addListenerOnPlayButton() {
		// var will be passed to inner class
		final Context activity = this;
		_playButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start play activity
						Intent intent = new Intent(activity, AMTripAroundTheWorld.class);
						startActivity(intent);
					}
				}
			);
		_playTextButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start play activity
						Intent intent = new Intent(activity, AMTripAroundTheWorld.class);
						startActivity(intent);
					}
				}
			);
	}	
	
	public void addListenerOnLearnListButton() {
		// var will be passed to inner class
		final Context activity = this;
		_learnListButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start learn list activity
						Intent intent = new Intent(activity, AMLearnListView.class);
						startActivity(intent);
					}
				}
			);
		_learnListTextButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start learn list activity
						Intent intent = new Intent(activity, AMLearnListView.class);
						startActivity(intent);
					}
				}
			);
	}		
	
	public void addListenerOnFlipButton() {
		// var will be passed to inner class
		final Context activity = this;
		_flipButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start flip view activity
						Intent intent = new Intent(activity, AMFlipView.class);
						startActivity(intent);
					}
				}
			);
		_flipTextButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start flip view activity
						Intent intent = new Intent(activity, AMFlipView.class);
						startActivity(intent);
					}
				}
			);
	}	

	public void addListenerOnMatchButton() {
		// var will be passed to inner class
		final Context activity = this;
		_matchButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start match view activity
						Intent intent = new Intent(activity, AMMatchView.class);
						startActivity(intent);
					}
				}
			);
		_matchTextButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start match view activity
						Intent intent = new Intent(activity, AMMatchView.class);
						startActivity(intent);
					}
				}
			);
	}	
	
	public void addListenerOnSettingsButton() {
		// var will be passed to inner class
		final Context activity = this;
		_settingsButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start settings activity
						Intent intent = new Intent(activity, AMSettingsView.class);
						startActivity(intent);
					}
				}
			);
		_settingsTextButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start settings activity
						Intent intent = new Intent(activity, AMSettingsView.class);
						startActivity(intent);
					}
				}
			);
	}	
	
	public void addListenerOnHowToButton() {
		// var will be passed to inner class
		final Context activity = this;
		_howtoButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start how to view activity
						Intent intent = new Intent(activity, AMHowToView.class);
						startActivity(intent);
					}
				}
			);
		_howtoTextButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start how to view activity
						Intent intent = new Intent(activity, AMHowToView.class);
						startActivity(intent);
					}
				}
			);
	}
	
	public void addListenerOnResultsButton() {
		// var will be passed to inner class
		final Context activity = this;
		_resultsButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// start results view activity
						Intent intent = new Intent(activity, AMResultsView.class);
						startActivity(intent);
					}
				}
			);
		_resultsTextButton.setOnClickListener(
				new View.OnClickListener() {			
					
					@Override
					public void onClick(View view) {
						// start results view activity
						Intent intent = new Intent(activity, AMResultsView.class);
						startActivity(intent);
					}
				}
			);
	}		

	/**
	 * This is the only button whose click stays inside this activity.
	 */
	public void addListenerOnInfoButton() {
		_infoButton.setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						// popup about text
						alertInfo();
					}
				}
			);
	}
	
	/**
	 * Strings are read from resources on every click, so the dialog follows the current locale and
	 * configuration.
	 */
	private void alertInfo() {
		// load dialog strings from string resources
		String title = getResources().getString(R.string.title_about);
		String content = getResources().getString(R.string.colophon);
		String ok = getResources().getString(R.string.close_button);
		// create new dialog to display about info
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(content);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setIcon(R.drawable.icon_small);
		// Back and outside touches will not close the dialog, so the close button is its only way
		// out.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// cancel() dismisses the dialog. Nothing else happens on close.
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
}
