/*
 * Runs a timed matching game: each round lays out up to seven city names and seven codes on
 * fourteen buttons, and the player clears the board by tapping matching pairs. Questions come from
 * the active settings groups of the active page. They are shuffled once into a queue that rounds
 * use seven at a time. The queue, round number and fastest time are saved in shared preferences
 * when the screen stops. setRoundNumber drives loadCurRound, and a CountDownTimer tracks elapsed
 * time with pause and resume. onClick moves the selection between play and pressed states until
 * every shown pair is hidden, which runs setMatchState's finish path and its dialog.
 */
package com.cytario.triparoundtheworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("DefaultLocale")
public class AMMatchView extends Activity implements View.OnClickListener {
	// Constants
	private int NTMaxPairsInRoundCount = 7;
	private int NTMaxTimeForRound = 120; // in seconds
	
	/**
	 * Button chosen by the first tap of a pair; the second tap is compared with it by tag.
	 */
	private Button _rememberedCellButton = null;
		
	private TextView _timerLabel;
	private TextView _passedLabel;
	private TextView _fastestLabel;
	private View _splashView;
	
	/**
	 * Background drawables indexed by AMButtonState values, which adjustCellButton uses directly
	 * as array indexes.
	 */
	private int[] _buttonResImages;
    private Button[] _matchButtons;
	
	/**
	 * Total questions across the active groups of the active page; it equals the queue size
	 * because both count the same inclusive ranges.
	 */
	private int _gameCityCount = 0;
	private int _roundNumber = 0;
	/**
	 * Shuffled question numbers, built lazily by getQuestionsQueue; round n uses positions
	 * (n-1)*7+1 to (n-1)*7+7, counted from 1.
	 */
	private List<Integer> _questionsQueue;
	private int _activePage = -1;
	private ArrayList<AMSettingsGroup> m_settings = null;
	/**
	 * Symmetric map from each question button's tag to its partner's tag, so either button of a
	 * pair finds the other.
	 */
	private Map<Integer, Integer> roundPairs = null;
	private int _matchState; // 0 = no selection, 1 = selection, 2 = win
	
	private boolean isTimerRunning = false;
	/**
	 * Set while the 500 ms pair feedback is pending; onClick ignores taps until the posted
	 * runnable clears it.
	 */
	private boolean curIsCellButtonClicked = false;
	
	/**
	 * Best finished-round time in milliseconds; 0 means no round has been finished yet.
	 */
	private long _fastestTimeInterval = 0;
	/**
	 * roundStartMillis is time already elapsed before the current CountDownTimer started,
	 * roundTotalMillis the duration it was started with, roundPassedMillis the total elapsed time
	 * in the round.
	 */
	private long roundStartMillis, roundPassedMillis, roundTotalMillis;
	private CountDownTimer roundTimer;
	private Handler handler = new Handler();
	/**
	 * hiddenButtonCount counts buttons cleared this round and maxRoundButtonCount the buttons that
	 * hold a pair, so the round ends when the first reaches the second.
	 */
	private int hiddenButtonCount = 0;
	private int maxRoundButtonCount = 0;
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match);
        
        _timerLabel = (TextView) findViewById(R.id.timerLabel);
    	_passedLabel = (TextView) findViewById(R.id.passedLabel);
    	_fastestLabel = (TextView) findViewById(R.id.fastestLabel);
    	_splashView = findViewById(R.id.splashView);
    	
 		_buttonResImages = new int[4]; 
		_buttonResImages[AMButtonState.BSDefault] = R.drawable.match_button_default;
		_buttonResImages[AMButtonState.BSPressed] = R.drawable.match_button_pressed;
		_buttonResImages[AMButtonState.BSRight] = R.drawable.match_button_right;
		_buttonResImages[AMButtonState.BSWrong] = R.drawable.match_button_wrong;

    	_matchButtons = new Button[14];
    	_matchButtons[0] = (Button) findViewById(R.id.matchButton1);
    	_matchButtons[1] = (Button) findViewById(R.id.matchButton2);
    	_matchButtons[2] = (Button) findViewById(R.id.matchButton3);
    	_matchButtons[3] = (Button) findViewById(R.id.matchButton4);
    	_matchButtons[4] = (Button) findViewById(R.id.matchButton5);
    	_matchButtons[5] = (Button) findViewById(R.id.matchButton6);
    	_matchButtons[6] = (Button) findViewById(R.id.matchButton7);
    	_matchButtons[7] = (Button) findViewById(R.id.matchButton8);
    	_matchButtons[8] = (Button) findViewById(R.id.matchButton9);
    	_matchButtons[9] = (Button) findViewById(R.id.matchButton10);
    	_matchButtons[10] = (Button) findViewById(R.id.matchButton11);
    	_matchButtons[11] = (Button) findViewById(R.id.matchButton12);
    	_matchButtons[12] = (Button) findViewById(R.id.matchButton13);
    	_matchButtons[13] = (Button) findViewById(R.id.matchButton14);
    	
		for (int i = 0; i < _matchButtons.length; i++) {
			// The tag is the button's index 0..13, the same number used as a key in roundPairs and
			// in the shuffled button list.
			_matchButtons[i].setTag(Integer.valueOf(i));
	    	_matchButtons[i].setOnClickListener(this);
	    }
		
		// Must run after the buttons are wired, since it may load a round that sets their text and
		// backgrounds.
		loadDefaults();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	saveDefaults();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A running round timer or a pending pair step would outlive the screen and show its
    	// dialog on a dead window.
    	if (roundTimer != null) roundTimer.cancel();
    	handler.removeCallbacksAndMessages(null);
    }
    
    private void loadDefaults() {
    	SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
    	AMGlobals.checkVersionReset(this, settings);
    	
    	_activePage = settings.getInt("settingActivePage", AMSettingsPage.SPDefault);
    	m_settings = AMGlobals.getGroupSettings(this);
    	for (int i = 0; i < m_settings.size(); i++) {
    		// Group keys count from 1: settingGroup1 belongs to m_settings index 0, and the
    		// group's own flag is the fallback.
    		boolean active = settings.getBoolean(String.format("settingGroup%d", (i + 1)), m_settings.get(i).isActive);
    		m_settings.get(i).isActive = active;
    	}
    	
    	// With no active questions no round is loaded, so no timer runs and the buttons keep their
    	// layout state.
    	_gameCityCount = questionsAskCount();
    	if (_gameCityCount > 0) {
        	boolean needContinueGame = settings.getBoolean("needContinueMatch", false);
    		if (needContinueGame) {
    			// getQuestionsQueue first builds a fresh shuffled queue; saved entries then
    			// overwrite it position by position, and a position without a saved key keeps its
    			// new value.
    			for (int i = 0; i < getQuestionsQueue().size(); i++) {
    				getQuestionsQueue().set(i, settings.getInt(String.format("questionsMatchQueue%d", i), getQuestionsQueue().get(i)));
    			}
    			// Set before the round loads, so loadCurRound's label update already shows the
    			// saved best time.
    			setFastestTimeInterval(settings.getLong("matchFastestTime", 0));
    			// _roundNumber is still 0 here, so setRoundNumber sees a change and loads the
    			// round, provided the number lies within 1..queue size.
    			setRoundNumber(settings.getInt("matchRoundNumber", 1));
    		} else {
    			// Clearing the cache makes getQuestionsQueue reshuffle for a new game.
    			_questionsQueue = null;
    			setFastestTimeInterval(0);
    			setRoundNumber(1);
    		}
    	}
    }
    
    private void saveDefaults() {
    	SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	int calcRoundNumber = _roundNumber;
    	// A fully cleared round counts as the next one: round 2 with 14 of 14 buttons hidden saves
    	// 3, while 6 hidden saves 2 since 6/14 is 0; the check avoids dividing by zero when no
    	// round was loaded.
    	if (maxRoundButtonCount > 0)
    		calcRoundNumber += hiddenButtonCount / maxRoundButtonCount;
    	    	
    	// Example: round 2 with 6 buttons hidden gives 7 + 3 = 10 cities passed.
    	int passedCityCount = (_roundNumber - 1) * NTMaxPairsInRoundCount + (hiddenButtonCount / 2);
    	int restCityCount = _gameCityCount - passedCityCount;
    	// A game still in round 1, or with nothing left, starts over on the next launch.
    	boolean isGameStarted = calcRoundNumber > 1 && restCityCount > 0;
    	editor.putBoolean("needContinueMatch", isGameStarted);
    	editor.putInt("matchRoundNumber", calcRoundNumber);
    	editor.putLong("matchFastestTime", _fastestTimeInterval);
    	for (int i = 0; i < getQuestionsQueue().size(); i++) {
			editor.putInt(String.format("questionsMatchQueue%d", i), getQuestionsQueue().get(i));
		}
    	editor.commit();
    }
    
    private void loadCurRound() {
    	hiddenButtonCount = 0;
    	maxRoundButtonCount = 0;
    	roundStartMillis = 0;
    	roundPassedMillis = 0;
    	// A fresh round gets the full time and zero elapsed, dropping any paused state.
    	roundTotalMillis = NTMaxTimeForRound * 1000;
    	    	
    	// The first seven shuffled indexes become city buttons and the next seven their code
    	// partners.
    	List<Integer> shuffledButtonNumbers = getButtonsList();
    	roundPairs = new HashMap<Integer, Integer>();
    	int i, j;
    	for (i = 0; i < _matchButtons.length; i++) {
    		_matchButtons[i].setVisibility(View.VISIBLE);
    		// Every button is reset first; those without a question are hidden again below.
    		adjustCellButton(_matchButtons[i], AMButtonState.BSDefault);
    	}
    	    	
    	for (i = 0; i < NTMaxPairsInRoundCount; i++) {
    		int cityButtonIndex = shuffledButtonNumbers.get(i).intValue();
    		int codeButtonIndex = shuffledButtonNumbers.get(NTMaxPairsInRoundCount + i).intValue();
    		
    		// Queue position counted from 1; e.g. round 3 with i = 2 gives 2*7 + 2 + 1 = 17.
    		int orderQuestionNmb = (_roundNumber - 1) * NTMaxPairsInRoundCount + i + 1;
			int realQuestionNmb = getRealQuestionNmb(orderQuestionNmb);
			if (realQuestionNmb > -1) {
				String stringUri = String.format("answer%d", realQuestionNmb);
				// The answer resource is a semicolon-separated list; field 0 is shown as the city
				// and field 5 as its code.
				String answersList = getResources().getString(resourceStringFromUri(stringUri));
				String[] listItems = answersList.split(";");
					
				String cityValue = listItems[0];
				String codeValue = listItems[5];
					
				roundPairs.put(cityButtonIndex, codeButtonIndex);
				roundPairs.put(codeButtonIndex, cityButtonIndex);
				int btnCount = 0;
				// Buttons are found by tag rather than array index, and the loop stops once both
				// partners are set.
				for (j = 0; j < _matchButtons.length; j++) {
					int buttonTag = ((Integer) _matchButtons[j].getTag()).intValue();
					if (buttonTag == cityButtonIndex || buttonTag == codeButtonIndex) {
						if (buttonTag == cityButtonIndex)
							_matchButtons[j].setText(cityValue);
						else
							_matchButtons[j].setText(codeValue);
						btnCount++;
						if (btnCount == 2) {
							maxRoundButtonCount += btnCount;
							break;
						}
					}
				}
			} else {
				// Past the end of the queue both slots are hidden and left out of
				// maxRoundButtonCount and roundPairs, which happens only in a final, short round.
				int btnCount = 0;
				for (j = 0; j < _matchButtons.length; j++) {
					int buttonTag = ((Integer) _matchButtons[j].getTag()).intValue();
					if (buttonTag == cityButtonIndex || buttonTag == codeButtonIndex) {
						_matchButtons[j].setVisibility(View.INVISIBLE);
						btnCount++;
						if (btnCount == 2) {
							break;
						}
					}
				}
			}
    	}
    	
    	// Removes the overlay that the dialogs show over the board.
    	_splashView.setVisibility(View.GONE);
		_matchState = AMMatchState.MSPlay;
		updateFastestLabel();
		startRoundTimer();
    }
    
    private void stopCurrentRound() {
    	// Stop current round with alert's asking 
    	toggleRoundTimer();
		alertInterruptRound();
    }
    
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed so leaving always goes through the confirmation dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				stopCurrentRound();
				return true;
			} 
			return super.onKeyDown(keyCode, event);
		}    
    
    private void adjustCellButton(Button cellButton, int state) {
    	// States:
	    // 0 - default
	    // 1 - pressed (selected)
	    // 2 - right
	    // 3 - wrong
    	int resButtonImage = _buttonResImages[state];
    	cellButton.setBackgroundResource(resButtonImage);
    }
    
    
    /**
	 * getRealQuestionNmb
	 * Returns real question number for incoming order number
	 * Returns -1 if incoming number is out of question indexes
	 */
	private int getRealQuestionNmb(int aNumber) {
		int result = -1;
		// aNumber counts from 1; e.g. with 20 questions, position 21 returns -1.
		if (aNumber <= getQuestionsQueue().size()) {
			result = getQuestionsQueue().get(aNumber - 1).intValue();
		}
		return result;
	}
		    
	private void updatePassedLabel() {
		// Counts only full earlier rounds: round 3 shows 14 passed, whatever the progress within
		// the current round.
		_passedLabel.setText(String.format(getResources().getString(R.string.passed_label), (getRoundNumber() - 1) * NTMaxPairsInRoundCount, _gameCityCount));
	}
	
	private int resourceStringFromUri(String uri) {
        // Looks up a string resource id by name at runtime; getIdentifier returns 0 when no
        // resource has that name.
        return getResources().getIdentifier(uri, "string", getPackageName());
    }
    
	private  void setFastestTimeInterval(long interval) {
		_fastestTimeInterval = interval;
		updateFastestLabel();
	}
	
	private void updateFastestLabel() {
		String fastestTimeAddition = "";
		if (_fastestTimeInterval > 0) {
			// The cast applies before the division; e.g. 75,400 ms becomes 75 s and is shown as
			// 1:15.
			int seconds = (int) _fastestTimeInterval / 1000;
			int minutes = seconds / 60;
			seconds = seconds % 60;
			fastestTimeAddition = String.format("%d:%02d", minutes, seconds);
		}

		// With no best time yet, the label ends in a bare colon.
		String fastestTime = String.format("%s:%s", getResources().getString(R.string.fastest_label), fastestTimeAddition);
		_fastestLabel.setText(fastestTime);
	}
	
	private void shuffleList(List<Integer> ar) {
		Random rnd = new Random();
		// Fisher-Yates: each position, from the end, swaps with a random position at or before it,
		// so every order is equally likely.
		for (int i = ar.size() - 1; i >= 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			int a = ar.get(index).intValue();
			ar.set(index, ar.get(i));
			ar.set(i, Integer.valueOf(a));
		}
	}
	
	private int questionsAskCount() {
		int aResult = 0;
		
		for (int i = 0; i < m_settings.size(); i++) {
    		AMSettingsGroup questionGroup = m_settings.get(i);
    		if (questionGroup.page == _activePage && questionGroup.isActive) {
    			// Both ranges are inclusive: questions 1..10 and ports 3..5 give 10 + 3 = 13, the
    			// same count getQuestionsQueue adds.
    			aResult += questionGroup.toQuestion - questionGroup.fromQuestion + 1 + questionGroup.toPort - questionGroup.fromPort + 1;
    		}
    	}
		
		return aResult;
    }
	
	private List<Integer> getButtonsList() {
		List<Integer> buttonsList = new ArrayList<Integer>();
    	for (int i = 0; i < NTMaxPairsInRoundCount * 2; i++) {
    		buttonsList.add(Integer.valueOf(i));
    	}
    	shuffleList(buttonsList);
    	return buttonsList;
	}
	
	private List<Integer> getQuestionsQueue() {
    	// Built once and cached; later settings changes reach it only after the field is set back
    	// to null.
    	if (_questionsQueue == null) {
    		_questionsQueue = new ArrayList<Integer>();
    		for (int i = 0; i < m_settings.size(); i++) {
    			if (m_settings.get(i).page == _activePage && m_settings.get(i).isActive) {
    				int p;
    				for (p = m_settings.get(i).fromQuestion; p < m_settings.get(i).toQuestion + 1; p++) {
    					_questionsQueue.add(Integer.valueOf(AMGlobals.questionByRef(p)));
    				}
    				for (p = m_settings.get(i).fromPort; p < m_settings.get(i).toPort + 1; p++) {
    					_questionsQueue.add(Integer.valueOf(AMGlobals.questionByRef(p)));
    				}
    			}
        	}
    		shuffleList(_questionsQueue);
    	}
    	return _questionsQueue;
    }
	
    public int getRoundNumber() {
        return _roundNumber;
    }
    
    public void setRoundNumber(int aNumber) {
    	if (_roundNumber != aNumber) {
    		// Checked against the queue size; an unchanged or out-of-range number leaves the board
    		// as it is.
    		if (aNumber > 0 && aNumber <= getQuestionsQueue().size()) { 
    			_roundNumber = aNumber;
    			updatePassedLabel();
    			loadCurRound();
    		}
    	}    	
    }
    
    public int getMatchState() {
        return _matchState;
    }
    
    public void setMatchState(int newMatchState) {
    	// Only a real change acts, so the finish path runs once per round.
    	if (_matchState != newMatchState) {
    		_matchState = newMatchState;
        	if (_matchState == AMMatchState.MSFinish) {
        		long timeInterval = roundPassedMillis;
    			// 0 marks no record yet, so the first finished round always becomes the fastest.
    			if (_fastestTimeInterval == 0) {
    				_fastestTimeInterval = timeInterval;
    			} else {
    				_fastestTimeInterval = Math.min(timeInterval, _fastestTimeInterval);
    			}
    			
        		// Stop timer and alert about next step
    			stopRoundTimer();
    			alertFinishRound();
        	}
    	}
    }
    
    private void alertFinishRound() {
    	long timeLast = roundPassedMillis / 1000;
    	String timeLastFormatted = String.format("%d:%02d", timeLast / 60, timeLast % 60);
    	long timeFastest = _fastestTimeInterval / 1000;
    	String timeFastestFormatted = String.format("%d:%02d", timeFastest / 60, timeFastest % 60);
    	
    	int passedCityCount = (_roundNumber - 1) * NTMaxPairsInRoundCount + (hiddenButtonCount / 2);
    	// Capped at seven, the size of the next round: with 20 cities, finishing round 2 leaves
    	// min(6, 7) = 6, and finishing round 3 leaves 0, which omits the Next button.
    	int restCityCount = Math.min(_gameCityCount - passedCityCount, NTMaxPairsInRoundCount);
    	
		String resetAddition = "";
		if (restCityCount > 0) {
			String roundFinishNextMask = getResources().getString(R.string.round_finish_next_mask);
			resetAddition = String.format(roundFinishNextMask, restCityCount);
		}
		
		String roundFinishMessageMask = getResources().getString(R.string.round_finish_message_mask);
    	String dialogDescription = String.format(roundFinishMessageMask, passedCityCount, _gameCityCount, timeLastFormatted, timeFastestFormatted, resetAddition);
    	String dialogTitle = getResources().getString(R.string.round_finish_title);    	
    	String stopButtonName = getResources().getString(R.string.stop_button);
    	String nextButtonName = getResources().getString(R.string.next_button);
    	
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setMessage(dialogDescription);
    	dialogBuilder.setTitle(dialogTitle);
    	dialogBuilder.setIcon(R.drawable.icon_small);
    	// Not cancelable, so the player must pick one of the buttons.
    	dialogBuilder.setCancelable(false);
    	dialogBuilder.setPositiveButton(stopButtonName, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			AMMatchView.this.finish();
    				dialog.cancel();
    			}
    	});
    	if (restCityCount > 0) {
    		dialogBuilder.setNeutralButton(nextButtonName, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// Moves to the next round; loadCurRound hides the overlay and restarts the
    				// timer.
    				setRoundNumber(_roundNumber + 1);
    				dialog.cancel();
    			}
    		});
    	}
    	// The overlay covers the board while the dialog is up.
    	_splashView.setVisibility(View.VISIBLE);
    	dialogBuilder.show();
	}
    
	private void alertInterruptRound() {    	
    	// Each pair occupies two buttons, so this is the number of cities in the round.
    	int cityInRound = maxRoundButtonCount / 2;    	
    	String roundInterruptMessageMask = getResources().getString(R.string.round_interrupt_message_mask);
    	String dialogDescription = String.format(roundInterruptMessageMask, cityInRound);
    	String dialogTitle = getResources().getString(R.string.round_interrupt_title);    	
    	String yesButtonName = getResources().getString(R.string.yes_button);
    	String noButtonName = getResources().getString(R.string.no_button);
    	
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setMessage(dialogDescription);
    	dialogBuilder.setTitle(dialogTitle);
    	dialogBuilder.setIcon(R.drawable.icon_small);
    	dialogBuilder.setCancelable(false);
    	dialogBuilder.setPositiveButton(yesButtonName, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			AMMatchView.this.finish();
    				dialog.cancel();
    			}
    	});
    	dialogBuilder.setNegativeButton(noButtonName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				_splashView.setVisibility(View.GONE);
		    	// The timer was paused by stopCurrentRound, so toggling resumes it from the
		    	// elapsed time.
		    	toggleRoundTimer();
				dialog.cancel();
			}
    	});
    	_splashView.setVisibility(View.VISIBLE);
    	dialogBuilder.show();
	}
	
	private void alertTimeoutRound() {    	
    	int minutes = NTMaxTimeForRound / 60;
    	int seconds = NTMaxTimeForRound % 60;
    	String timeFormatted = String.format("%d:%02d", minutes, seconds);
    	
		String roundTimeoutMessageMask = getResources().getString(R.string.round_timeout_message_mask);
    	String dialogDescription = String.format(roundTimeoutMessageMask, timeFormatted);
    	String dialogTitle = getResources().getString(R.string.round_timeout_title);    	
    	String stopButtonName = getResources().getString(R.string.stop_button);
    	String resetButtonName = getResources().getString(R.string.reset_button);
    	
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setMessage(dialogDescription);
    	dialogBuilder.setTitle(dialogTitle);
    	dialogBuilder.setIcon(R.drawable.icon_small);
    	dialogBuilder.setCancelable(false);
    	dialogBuilder.setPositiveButton(stopButtonName, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			AMMatchView.this.finish();
    				dialog.cancel();
    			}
    	});
    	dialogBuilder.setNeutralButton(resetButtonName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Reset replays the same round: same questions, reshuffled buttons and full time.
				loadCurRound();
				dialog.cancel();
			}
    	});
    	_splashView.setVisibility(View.VISIBLE);
    	dialogBuilder.show();
	}
    
	private void updateTimerView() {
		int seconds = (int) (roundPassedMillis / 1000);
        // Example: 75,340 ms gives 75 s and 753 tenths, shown as 1:15.3.
        int secParts = (int) (roundPassedMillis / 100);
        
        int minutes = seconds / 60;
        seconds = seconds % 60;
        secParts = secParts % 10;
        String timeFormatted = String.format("%d:%02d.%d", minutes, seconds, secParts);
        _timerLabel.setText(timeFormatted);
	}
	
	private void startRoundTimer() {
		isTimerRunning = true;
		roundTimer = new CountDownTimer(roundTotalMillis, 200) {
			public void onTick(long millisUntilFinished) {
				// Example: paused after 30 s, the timer restarts with 90,000 ms and start 30,000;
				// at 80,000 ms left, elapsed is 30,000 + 90,000 - 80,000 = 40,000.
				roundPassedMillis = roundStartMillis + roundTotalMillis - millisUntilFinished;
				updateTimerView();
			}

			public void onFinish() {
				isTimerRunning = false;
				// Time is used up, so no remaining duration is kept for a resume.
				roundTotalMillis = 0;
				updateTimerView();
				
				// Show alert with time overed
				alertTimeoutRound();
			}
		}.start();
	}
	
	private void stopRoundTimer() {
		isTimerRunning = false;
		// Keeps the remaining time and elapsed offset so startRoundTimer can resume; a timer must
		// already have been started.
		roundTotalMillis = NTMaxTimeForRound * 1000 - roundPassedMillis;
		roundStartMillis = roundPassedMillis;
		roundTimer.cancel();
	}
	
	private void toggleRoundTimer() {
    	if (!isTimerRunning) {
    		startRoundTimer();
    	} else {    		
    		stopRoundTimer();
    	}
    }
	
	public void onClick(View v) {
		// Taps during the 500 ms feedback delay are ignored.
		if (!curIsCellButtonClicked) {
			final Button pressedCellButton = (Button) v;
			int curCellNumber = ((Integer) pressedCellButton.getTag()).intValue();
			 
			int rememberedCellNumber = -1;
			if (_rememberedCellButton != null) {
				rememberedCellNumber = ((Integer) _rememberedCellButton.getTag()).intValue();
	    	}
			
			// First tap of a pair: remember the button and highlight it.
			if (_matchState == AMMatchState.MSPlay) {
				// No selection
				_rememberedCellButton = pressedCellButton;
				adjustCellButton(pressedCellButton, AMButtonState.BSPressed);
				setMatchState(AMMatchState.MSPressed);
			} else {
				boolean isCorrectPair;
				// Tapping the selected button again clears the selection.
				if (rememberedCellNumber == curCellNumber) {
					_rememberedCellButton = null;
					adjustCellButton(pressedCellButton, AMButtonState.BSDefault);
				} else {
					final Button rememberedCellButton = _rememberedCellButton;
					// Only visible buttons receive taps, and each visible button holds a question
					// and so has an entry in roundPairs.
					int pairForCurCell = roundPairs.get(curCellNumber).intValue();
					isCorrectPair = pairForCurCell == rememberedCellNumber;
					if (isCorrectPair) {
						adjustCellButton(pressedCellButton, AMButtonState.BSRight);
						adjustCellButton(rememberedCellButton, AMButtonState.BSRight);
						
						curIsCellButtonClicked = true;
						// After half a second both buttons disappear; removing the last pair ends
						// the round.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									pressedCellButton.setVisibility(View.INVISIBLE);
									rememberedCellButton.setVisibility(View.INVISIBLE);
									
									hiddenButtonCount += 2;
									curIsCellButtonClicked = false;
									
									// Example: six pairs shown give maxRoundButtonCount 12, so the
									// sixth match reaches 12 and finishes the round.
									if (hiddenButtonCount >= maxRoundButtonCount) {
										setMatchState(AMMatchState.MSFinish);
									}
								} catch (IllegalStateException e) {
								}
							}
						}, 500);
					} else {
						adjustCellButton(pressedCellButton, AMButtonState.BSWrong);
						adjustCellButton(rememberedCellButton, AMButtonState.BSWrong);
						
						curIsCellButtonClicked = true;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// Wrong pair: both buttons show the wrong image, then return
									// to default.
									adjustCellButton(pressedCellButton, AMButtonState.BSDefault);
									adjustCellButton(rememberedCellButton, AMButtonState.BSDefault);
									curIsCellButtonClicked = false;
								} catch (IllegalStateException e) {
								}
							}
						}, 500);
					}
				}
				// The state returns to MSPlay right away, before the delayed runnable runs. A later
				// setMatchState(MSFinish) from that runnable is therefore a real change and triggers
				// the finish dialog.
				setMatchState(AMMatchState.MSPlay);
			}
		}
	}	
}
