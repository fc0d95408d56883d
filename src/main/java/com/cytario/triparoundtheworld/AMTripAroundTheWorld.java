/*
 * An Android activity that runs a picture quiz. It builds a shuffled queue of question ids from
 * the active settings groups on the active page, shows each question's two images in a WebView,
 * and offers four answer buttons: one right answer and three distinct wrong ones. Clicks score
 * points per attempt, and a Runnable moves to the next question after a delay. Game state lives in
 * fields and is written to the "TripAppDefaults" preferences on stop, on configuration change and
 * after each question. loadDefaults restores it after the first layout pass, and the finished
 * game's per-group results are prepended to a stored results list.
 */
package com.cytario.triparoundtheworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Lint's default-locale warning is suppressed for the many String.format calls that build
 * preference keys and label texts.
 */
@SuppressLint("DefaultLocale")
public class AMTripAroundTheWorld extends Activity implements View.OnClickListener{		
	
	/**
	 * Page whose settings groups make up the quiz; stays -1 until loadDefaults reads it.
	 */
	private int _activePage = -1;
	/**
	 * Filled in loadDefaults; index i maps to preference key settingGroup(i+1), and getScoreList
	 * makes one entry per element.
	 */
	private ArrayList<AMSettingsGroup> m_settings = null;
	
	/**
	 * 1-based position in the questions queue; -1 means not yet set.
	 */
	private int _questionNumber;
	private int _score;
	/**
	 * Points per settings group; onClick adds to index curQuestionGroupNumber - 1, and
	 * saveTestResults reads index i of m_settings.
	 */
	private List<Integer> _scoreList = null;
	/**
	 * Group number parsed from field 3 of the current question's resource string.
	 */
	private int curQuestionGroupNumber = -1;
	private int _mistakesCount;
	/**
	 * Clicks on the current question; setQuestionNumber resets it to 0, and the score for a right
	 * answer depends on it.
	 */
	private int _attemptNumber;
	private int _gameState;
	private boolean _soundState;
	
	/**
	 * Question ids in play order; each id selects the string resource answerN.
	 */
	private List<Integer> _questionsQueue;
	/**
	 * The four answer groups of the current question in button order; nulled between questions so
	 * loadCurQuestion draws new options.
	 */
	private List<AMAnswerGroup> _answersQueue;
	/**
	 * Click guard for the current question; set to 3 to lock the buttons while the next-question
	 * delay runs.
	 */
	private int curClicksPerQuestion = 0;
	private TextView _questionNumberLabel;
	private TextView _mistakesLabel;
	private TextView _scoreLabel;
	private TextView _hintLabel;
	private WebView _webView;
	private Button[] _answerButtons;	
	
	/**
	 * Format arguments are the size property ("height" or "width") set to 100%, the base picture
	 * name and the question picture name. Both images sit at the top-left, so the second is drawn
	 * over the first; %% yields a literal percent sign.
	 */
	private final String keyImageMask = "<html><head> <style type='text/css'> "
			+ "img {position:absolute; %s:100%%; left:0px; top:0px;}"
			+ "body {background-color: black;}"
			+ "</style> <meta name='viewport' content='height=device-width,"
			+ "width=device-width,minimum-scale=0.5, maximum-scale=1.5' /></head> <body> "
			+ " <img src='%s.png'/> "
			+ " <img src='%s.png'/>"
			+ "</body></html>";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		// State is not loaded here; bindControls defers it until the first layout.
		bindControls();
    }
		
	/**
	 * Rebinding resets the fields and reloads state from preferences after the next layout, so the
	 * game as it stands is saved first and marked to continue.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// reload layout on configuration change
		super.onConfigurationChanged(newConfig);
		saveDefaults();
		// This overrides the flag saveDefaults just wrote, so even a game with no score, or a
		// finished one, is restored with its same queue instead of a fresh shuffle.
		getSharedPreferences("TripAppDefaults", MODE_PRIVATE).edit().putBoolean("needContinueGame", true).commit();
		setContentView(R.layout.main);
		bindControls();
	}
			
	/**
	 * Looks up the views and wires the buttons, resets every game field to a sentinel, then defers
	 * loadDefaults until the first global layout. That way the WebView has real dimensions when
	 * loadCurQuestion compares height and width.
	 */
	private void bindControls() {			
		_questionNumberLabel = (TextView) this.findViewById(R.id.QuestionNumberLabel);
		_mistakesLabel = (TextView) this.findViewById(R.id.MistakesCountLabel);
		_scoreLabel = (TextView) this.findViewById(R.id.ScoreLabel);
		_hintLabel = (TextView) this.findViewById(R.id.HintLabel);
		_webView = (WebView) this.findViewById(R.id.questionWebView);
		_webView.setBackgroundColor(Color.TRANSPARENT);			
		// populate answers buttons
		_answerButtons = new Button[4];
		// Button index i shows _answersQueue element i in loadCurQuestion.
		_answerButtons[0] = (Button) this.findViewById(R.id.Button01);
		_answerButtons[1] = (Button) this.findViewById(R.id.Button02);
		_answerButtons[2] = (Button) this.findViewById(R.id.Button03);
		_answerButtons[3] = (Button) this.findViewById(R.id.Button04);
		for (int i = 0; i < _answerButtons.length; i++) {
			_answerButtons[i].setOnClickListener(this);
		}		
		// default values
		_questionNumber = -1;
		_score = -1;
		_mistakesCount = -1;
		_attemptNumber = -1;
		// With the Initial state, saveDefaults writes neither value of needContinueGame if the
		// activity stops before layout.
		_gameState = AMGameState.Initial;
		_soundState = true;
		// Null queues are rebuilt lazily by their getters.
		_questionsQueue = null;
		_answersQueue = null;
		final View mainLayout = this.findViewById(R.id.mainLayout);		
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {	
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					// The listener removes itself so the restore runs once per binding; later
					// layout passes would otherwise reload the game.
					mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);					
					loadDefaults();
					updateTitleView();
				}
		});		
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    saveDefaults();
	}
	
    /**
     * The item shows the action it performs: while sound is on it offers "sound off", and vice
     * versa.
     */
    private void adjustSoundItem(MenuItem soundItem) {
    	if(_soundState) {
			soundItem.setIcon(R.drawable.sound_off);
			soundItem.setTitle(R.string.sound_off);
    	} else {
			soundItem.setIcon(R.drawable.sound_on);
			soundItem.setTitle(R.string.sound_on);
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);        
        adjustSoundItem(menu.findItem(R.id.sound_item));
        return(super.onCreateOptionsMenu(menu));
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	// Every selected item toggles sound; the item id is not checked.
    	setSoundState(!_soundState);
		adjustSoundItem(item);    	
    	return(true);
    }
    
    /**
     * MediaPlayer.create returns null when the player cannot be made, which ends in the caught
     * NullPointerException. A started player releases itself on completion.
     */
    private void playSound(int soundID) {
    	try {
			MediaPlayer soundPlayer = MediaPlayer.create(getApplicationContext(), soundID);
			try {
				soundPlayer.start();
			} catch (IllegalStateException e) {}
			soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} catch (NullPointerException e) {}
    }
	
	/**
	 * m_settings must be loaded before any getQuestionsQueue call, because the queue is built from
	 * it. When continuing, saved values replace the defaults; otherwise a new game starts at
	 * question 1.
	 */
	private void loadDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		
		// catches on version change
		AMGlobals.checkVersionReset(this, settings);
		
		_activePage = settings.getInt("settingActivePage", AMSettingsPage.SPDefault);
		
		m_settings = AMGlobals.getGroupSettings(this);
		
		for (int i = 0; i < m_settings.size(); i++) {
			// Keys are 1-based: the group at index 0 is stored under settingGroup1. A missing key
			// keeps the value from getGroupSettings.
			boolean active = settings.getBoolean(String.format("settingGroup%d", i + 1), m_settings.get(i).isActive);
			m_settings.get(i).isActive = active;
		}

		String settingSoundState = this.getResources().getString(R.string.sound_setting);
		setSoundState(settings.getBoolean(settingSoundState, true));
		
		boolean needContinueGame = settings.getBoolean("needContinueGame", false);
		if(needContinueGame) {
			// questions queue
			for (int i = 0; i < this.getQuestionsQueue().size(); i++) {
				getQuestionsQueue().set(i, settings.getInt(String.format("questionsQueue%d", i),
						getQuestionsQueue().get(i)));
			}
			// answers queue
			_answersQueue = null;
			// A stored length of 0 leaves _answersQueue null, so loadCurQuestion draws new
			// options.
			int queueLength = settings.getInt("answersQueueLength", 0);								
			if(queueLength > 0) {
				_answersQueue = new ArrayList<AMAnswerGroup>(); 
				for (int i = 0; i < queueLength; i++) {
					AMAnswerGroup group = new AMAnswerGroup();
					group.setNumber(settings.getInt(String.format("answersQueueItemNumber%d", i), 0));
					group.setState(settings.getInt(String.format("answersQueueItemState%d", i), AMAnswerGroup.ASDefault));
					group.setIsRight(settings.getBoolean(String.format("answersQueueItemIsRight%d", i), false));					
					_answersQueue.add(group);
				}				
			}
			// score list
			_scoreList = null;
			int listLength = settings.getInt("scoreListLength", 0);								
			if(listLength > 0) {
				_scoreList = new ArrayList<Integer>(); 
				for (int i = 0; i < listLength; i++) {
					_scoreList.add(settings.getInt(String.format("scoreListItem%d", i), -1));
				}				
			}
			// other values
			String settingQuestionNumber = this.getResources().getString(R.string.question_number_setting);
			// The answers queue must be restored before this call, so loadCurQuestion reuses the
			// saved options and button states.
			setQuestionNumber(settings.getInt(settingQuestionNumber, 1));
			String settingScore = this.getResources().getString(R.string.score_setting);
			setScore(settings.getInt(settingScore, 0));
			String settingMistakesCount = this.getResources().getString(R.string.mistakes_count_setting);
			setMistakesCount(settings.getInt(settingMistakesCount, 0));
			String settingAttemptNumber = this.getResources().getString(R.string.attempt_number_setting);
			// This must come after setQuestionNumber, which resets the attempt number to 0.
			setAttemptNumber(settings.getInt(settingAttemptNumber, 1));
			String settingGameState = this.getResources().getString(R.string.game_state_setting);			
			setGameState(settings.getInt(settingGameState, AMGameState.Play));
			
		} else {
			// reset all values
			_questionsQueue = null;
			_answersQueue = null;
			setQuestionNumber(1);
			setScore(0);
			_scoreList = null;
			setMistakesCount(0);
			setAttemptNumber(0);
			setGameState(AMGameState.Play);			
		}
	}
	
	/**
	 * Writes the full game state. The queue getters create their lists when these are null, so the
	 * loops below always have a list to read.
	 */
	private void saveDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();				

		// used to continue game
		if(getGameState() == AMGameState.Play) {
			// A game with no score and no mistakes is not resumed. In the initial state neither
			// branch runs and the stored flag keeps its old value.
			editor.putBoolean("needContinueGame", (getScore() > 0 || getMistakesCount() > 0));
		} else if(getGameState() == AMGameState.Finish) {
			editor.putBoolean("needContinueGame", false);
		}
		
		// question number
		String settingQuestionNumber = this.getResources().getString(R.string.question_number_setting);
		editor.putInt(settingQuestionNumber, getQuestionNumber());
		// score
		String settingScore = this.getResources().getString(R.string.score_setting);
		editor.putInt(settingScore, getScore());
		// Stays 0 when the score list was never created.
		int listLength = 0;
		if(_scoreList != null) listLength = _scoreList.size();
		editor.putInt("scoreListLength", listLength);
		if(listLength > 0) {
			for (int i = 0; i < listLength; i++) {
				editor.putInt(String.format("scoreListItem%d", i), _scoreList.get(i));				
			}
		}
		// mistakes count
		String settingMistakesCount = this.getResources().getString(R.string.mistakes_count_setting);
		editor.putInt(settingMistakesCount, getMistakesCount());
		// attempt number
		String settingAttemptNumber = this.getResources().getString(R.string.attempt_number_setting);
		editor.putInt(settingAttemptNumber, getAttemptNumber());
		// game state
		String settingGameState = this.getResources().getString(R.string.game_state_setting);
		editor.putInt(settingGameState, getGameState());
		// sound state
		String settingSoundState = this.getResources().getString(R.string.sound_setting);
		editor.putBoolean(settingSoundState, getSoundState());

		// queue of questions
		for (int i = 0; i < this.getQuestionsQueue().size(); i++) {
			editor.putInt(String.format("questionsQueue%d", i), getQuestionsQueue().get(i));
		}
		// queue of answers
		int queueLength = this.getAnswersQueue().size();
		editor.putInt("answersQueueLength", queueLength);
		if(queueLength > 0) {
			for (int i = 0; i < queueLength; i++) {
				AMAnswerGroup group = getAnswersQueue().get(i);
				editor.putInt(String.format("answersQueueItemNumber%d", i), group.getNumber());
				editor.putInt(String.format("answersQueueItemState%d", i), group.getState());
				editor.putBoolean(String.format("answersQueueItemIsRight%d", i), group.getIsRight());
			}
		}
		
		// commit all edits
		editor.commit();
	}
	
	@Override
	public void onClick(View v) {
		// Three clicks end a question; jumpToNext also sets this to 3 to block clicks during the
		// delay.
		if(curClicksPerQuestion >= 3) { return; }
		
		boolean jumpToNext = false;		
		Button aButton = (Button) v;		

		if(_gameState == AMGameState.Finish) {
			alertFinish();
			return;
		}
		
		AMAnswerGroup answerGroup = (AMAnswerGroup) aButton.getTag();
		// already answered
		if(answerGroup.getState() != AMAnswerGroup.ASDefault) { return; }
		curClicksPerQuestion++;
		setAttemptNumber(getAttemptNumber() + 1);
		
		boolean isCorrectAnswer = answerGroup.getIsRight();
		if(isCorrectAnswer) {
			answerGroup.setState(AMAnswerGroup.ASRight);
			aButton.setBackgroundResource(R.drawable.button_right_style);
			// Points fall with each attempt: a right answer on attempt 1 gives 3 - 1 + 1 = 3, on
			// attempt 2 gives 2, and on attempt 3 gives 1.
			int scoreDelta = (3 - _attemptNumber + 1);
			setScore(getScore() + scoreDelta);
			int curGroupScore = getScoreList().get(curQuestionGroupNumber - 1);
			getScoreList().set(curQuestionGroupNumber - 1, curGroupScore + scoreDelta);
			if(_soundState) playSound(R.raw.right);
		} else {
			answerGroup.setState(AMAnswerGroup.ASWrong);
			aButton.setBackgroundResource(R.drawable.button_wrong_style);
			setMistakesCount(getMistakesCount() + 1);
			if(_soundState) playSound(R.raw.wrong);
			// The hint appears from the second wrong attempt on.
			if(_attemptNumber >= 2) { 
				// show hint
				_hintLabel.setVisibility(View.VISIBLE);
			}
		}
		
		// The third click ends the question even if it was wrong.
		if(isCorrectAnswer || _attemptNumber >= 3) {
			jumpToNext = true;
		}
		
		if(jumpToNext) {
			curClicksPerQuestion = 3;
			Handler handler = new Handler(); 
			// The Handler is created on the UI thread, so the runnable runs there one second
			// later.
			handler.postDelayed(jumpToNextQuestion, 1000);
		}
		
		if(_gameState == AMGameState.Finish) {
			alertFinish();
		}	
	}
	
	/**
	 * Fisher–Yates shuffle: walking down from the last index, each slot swaps with a random index
	 * in [0, i]. Empty and single-element lists stay as they are.
	 */
	private void shuffleList(List<Integer> list) {
		Random rnd = new Random();
		for (int i = list.size() - 1; i >= 0; i--) {
			int index = rnd.nextInt(i + 1);
			int a = list.get(index);
			list.set(index, list.get(i));
			list.set(i, a);
		}
	}
	
	/**
	 * Same shuffle as shuffleList, for answer groups.
	 */
	private void shuffleAnswerList(List<AMAnswerGroup> list) {
		Random rnd = new Random();
		for (int i = list.size() - 1; i >= 0; i--) {
			int index = rnd.nextInt(i + 1);
			AMAnswerGroup a = list.get(index);
			list.set(index, list.get(i));
			list.set(i, a);
		}
	}
	
	/**
	 * AMGlobals.optionsForAnswer gives a comma-separated list of ids, and one is picked uniformly;
	 * for "5,9,12" the result is 5, 9 or 12. A non-numeric entry throws NumberFormatException.
	 */
	private int randomOptionForAnswer(int idAnswer) {
		String[] optionsArr = AMGlobals.optionsForAnswer(idAnswer).split(",");
		Random rnd = new Random();
		int optionIndex = rnd.nextInt(optionsArr.length);
		int result = Integer.valueOf(optionsArr[optionIndex]);
		return(result);
	}
	
	/**
	 * Example: with a queue of 10, finishing question 9 loads question 10, and finishing question
	 * 10 sets Finish and shows the dialog.
	 */
	private Runnable jumpToNextQuestion = new Runnable() {	   
       public void run() {       	   
           // Next question or finish
    	   if(_questionNumber < getQuestionsQueue().size()) {
    		   // Nulling the queue makes loadCurQuestion draw new options; setQuestionNumber then
    		   // loads the next question and resets the attempt.
    		   _answersQueue = null;
    		   setQuestionNumber(_questionNumber + 1); // will loadCurQuestion and reset Attempt
    		   saveDefaults();
    	   } else {
    		   setGameState(AMGameState.Finish);
    	   }
    	   if(_gameState == AMGameState.Finish) {
    		   alertFinish();
    	   }    	   
       } 
   };
	
	/**
	 * The resource string answerN is split on ';' into fields: [0] the name shown on buttons, [1]
	 * hint, [2] question picture, [3] group number, [4] base picture.
	 */
	private void loadCurQuestion() {					
		// load questions, answers, picture
		int realQuestionNmb = getRealQuestionNmb();		
		String stringUri = String.format("answer%d", realQuestionNmb);
		String[] listItems = this.getResources().getString(resourceStringFromUri(stringUri)).split(";");		
		curQuestionGroupNumber = Integer.valueOf(listItems[3]);
		String questionHint = listItems[1];
		String basePictureName = listItems[4];
		String questionPictureName = listItems[2];		 
		
		String sizeString = "height";
		// Example: a 480 wide, 800 high view keeps "height", so the images fill the view's height.
		if(_webView.getHeight() < _webView.getWidth()) sizeString = "width";
		
		String questionHtml = String.format(keyImageMask, sizeString,
				basePictureName, questionPictureName);		
		// The asset base URL makes the bare png names resolve to files in the app's assets folder.
		_webView.loadDataWithBaseURL("file:///android_asset/", questionHtml, "text/html", "utf-8", null);
		
		// find question and assign to buttons
		boolean isAnswersQueueEmpty = getAnswersQueue().size() == 0;
		if(isAnswersQueueEmpty) {
			// put true answer
			AMAnswerGroup group = new AMAnswerGroup();
			group.setNumber(realQuestionNmb);
			group.setState(AMAnswerGroup.ASDefault);
			group.setIsRight(true);
			_answersQueue.add(group);			
			// place false answers
			for (int i = 1; i < 4; i++) {
				int questionNumber = randomOptionForAnswer(realQuestionNmb);
				// on a duplicate pick another option and check again from the start
				int j = 0;
				while(j < i) {
					boolean isUnique = _answersQueue.get(j).getNumber() != questionNumber;
					if(!isUnique) { 
						questionNumber = randomOptionForAnswer(realQuestionNmb);
						j = 0;
						continue;
					}
					j++;
				}
				AMAnswerGroup groupi = new AMAnswerGroup();
				groupi.setNumber(questionNumber);
				groupi.setState(AMAnswerGroup.ASDefault);
				groupi.setIsRight(false);
				_answersQueue.add(groupi);
			}
			// shuffle
			shuffleAnswerList(_answersQueue);
		}
		
		// assign buttons titles
		int wrongAnswerCount = 0;
		for (int i = 0; i < 4; i++) {
			Button aButton = _answerButtons[i];
			AMAnswerGroup group = _answersQueue.get(i);
			_answerButtons[i].setTag(group); // assign group to button for use in onClick															
			int answerQuestionNumber = group.getNumber();			
			int answerQuestionState = group.getState();
			stringUri = String.format("answer%d", answerQuestionNumber);
			String questionName = this.getResources().getString(
					resourceStringFromUri(stringUri)).split(";")[0];
			aButton.setText(questionName);
			// restore button style from the saved answer state
			if(answerQuestionState == AMAnswerGroup.ASRight) {
				aButton.setBackgroundResource(R.drawable.button_right_style);
			} else if(answerQuestionState == AMAnswerGroup.ASWrong) {
				aButton.setBackgroundResource(R.drawable.button_wrong_style);
				// Counted so the hint's visibility can be restored after a resume.
				wrongAnswerCount++;
			} else {
				aButton.setBackgroundResource(R.drawable.button_normal_style);
			}
		}
		
		// assign new hint
		String hintLabelMask = this.getResources().getString(R.string.hint_mask);
		// The hint is shown once two wrong buttons are colored, matching the rule in onClick.
		_hintLabel.setText(String.format(hintLabelMask, questionHint));
		// hide hint for this question till mistakes < 2
		if(wrongAnswerCount < 2 ) _hintLabel.setVisibility(View.INVISIBLE);
		else _hintLabel.setVisibility(View.VISIBLE);		
		
		// set clicks on question to current value
		curClicksPerQuestion = getAttemptNumber();
	}
	
	/**
	 * The message is formatted with the queue size and the score. The dialog cannot be cancelled,
	 * so closing it always saves results and ends the activity.
	 */
	private void alertFinish() {
		String gameOverMask = this.getResources().getString(R.string.game_over_description);
		String gameOverDescription = String.format(gameOverMask, this.getQuestionsQueue().size(), _score);
		String gameOverTitle = this.getResources().getString(R.string.game_over_title);
		String closeButtonName = this.getResources().getString(R.string.close_button);
				
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog settings
		alertDialogBuilder.setMessage(gameOverDescription);
		alertDialogBuilder.setTitle(gameOverTitle);
		alertDialogBuilder.setIcon(R.drawable.icon_small); 
		alertDialogBuilder.setCancelable(false);			
		alertDialogBuilder.setPositiveButton(closeButtonName, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
					// save result
					saveTestResults();
					// go out
					AMTripAroundTheWorld.this.finish();
					dialog.cancel();
				}
			});
		
		// show alert
		alertDialogBuilder.show();
	}

	/**
	 * Builds the records for one game: a leading record with number 0 and the date, one per active
	 * group on the active page, a total with number -1 and a final record with number -2. Each
	 * group's maximum is its question count times 3, the top score per question; for 5 questions
	 * the maximum is 15.
	 */
	private void saveTestResults() {
		// game results
		List<AMResultsGroup> aGameResults = new ArrayList<AMResultsGroup>();
		
		// store game date
		long curDate = (new Date()).getTime();
		
		aGameResults.add(new AMResultsGroup(this, curDate, 0, 0, 0));
		
		// store game group results
		int totalValue = 0;
		int totalMax = 0;
		for (int i = 0; i < m_settings.size(); i++) {			
			AMSettingsGroup curSettings = m_settings.get(i);
			if(curSettings.page != _activePage || !curSettings.isActive) continue; 
			
			int curMax = curSettings.getQuestionCount() * 3;
			int curValue = getScoreList().get(i);
			
			aGameResults.add(new AMResultsGroup(this, curDate, curSettings.number, curValue, curMax));
			
			totalValue += curValue;
			totalMax += curMax;
		}
		
		// store game total results
		aGameResults.add(new AMResultsGroup(this, curDate, -1, totalValue, totalMax));
		aGameResults.add(new AMResultsGroup(this, curDate, -2, 0, 0));
		
		// add tested game
		appendGameResults(aGameResults);
	}
	
	/**
	 * Prepends the new records by shifting existing ones up by queueLength, copying from the last
	 * to the first. Reads come from the SharedPreferences object, which does not see uncommitted
	 * editor changes, so overlapping moves never read overwritten slots. Example: 6 stored and 4
	 * new move old 5→9 through 0→4, place new at 0–3, and store length 10.
	 */
	private void appendGameResults(List<AMResultsGroup> aSingleGameResults) {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// commit new test results
		int queueLength = 0;
		if(aSingleGameResults != null) queueLength = aSingleGameResults.size();
		if(queueLength > 0) {
			int existingListLength = settings.getInt("resultsListLength", 0);
			// make new space
			for (int i = existingListLength - 1; i >= 0; i--) {
				// move and change keys 
				editor.putLong(String.format("resultsListItemDate%d", i + queueLength),
						settings.getLong(String.format("resultsListItemDate%d", i), 0));
				editor.putInt(String.format("resultsListItemNumber%d", i + queueLength),
						settings.getInt(String.format("resultsListItemNumber%d", i), -2));
				editor.putInt(String.format("resultsListItemResult%d", i + queueLength),
						settings.getInt(String.format("resultsListItemResult%d", i), 0));
				editor.putInt(String.format("resultsListItemMax%d", i + queueLength),
						settings.getInt(String.format("resultsListItemMax%d", i), 0));
			}
			// store new results
			for (int i = 0; i < queueLength; i++) {
				editor.putLong(String.format("resultsListItemDate%d", i),
						aSingleGameResults.get(i).date);
				editor.putInt(String.format("resultsListItemNumber%d", i),
						aSingleGameResults.get(i).number);
				editor.putInt(String.format("resultsListItemResult%d", i),
						aSingleGameResults.get(i).result);
				editor.putInt(String.format("resultsListItemMax%d", i),
						aSingleGameResults.get(i).max);
			}			
			// inc result list length
			editor.putInt("resultsListLength", existingListLength + queueLength);
			
			// reset game state 
			editor.putBoolean("needContinueGame", false);
			
			// commit all edits
			editor.commit();
		}
	}

	private void updateTitleView() {
	} 
	
	private void updateQuestionNumberView() {
		String settingQuestionNumberMask = this.getResources().getString(R.string.question_number_mask);
		// The format arguments are the current question number and the total queue size.
		_questionNumberLabel.setText(String.format(settingQuestionNumberMask, 
				this.getQuestionNumber(), this.getQuestionsQueue().size()));		
	}
	
	private void updateMistakesView() {
		String settingMistakesMask = this.getResources().getString(R.string.mistakes_count_mask);
		_mistakesLabel.setText(String.format(settingMistakesMask, this.getMistakesCount()));
	}
	
	private void updateScoreView() {
		String settingScoreMask = this.getResources().getString(R.string.score_mask);
		_scoreLabel.setText(String.format(settingScoreMask, this.getScore()));		
	}
	
	private int getRealQuestionNmb() {
		// question number is 1-based
		return(getQuestionsQueue().get(_questionNumber - 1));
	}
	
	/**
	 * getIdentifier returns 0 when no string resource has that name.
	 */
	private int resourceStringFromUri(String uri) {
		return getResources().getIdentifier(uri, "string", this.getPackageName());
	}
	
	/**
	 * Built lazily from each active group on the active page: refs fromQuestion through toQuestion
	 * inclusive are mapped by questionByRef and the queue is then shuffled. Example: a range 3 to
	 * 5 adds refs 3, 4 and 5.
	 */
	private List<Integer> getQuestionsQueue() {
		if(_questionsQueue == null) {
			// make queue
			_questionsQueue = new ArrayList<Integer>();
			
			for (int i = 0; i < m_settings.size(); i++) {
				if(m_settings.get(i).page != _activePage || !m_settings.get(i).isActive) continue;
				for (int p = m_settings.get(i).fromQuestion; p < m_settings.get(i).toQuestion + 1; p++) {
					_questionsQueue.add(AMGlobals.questionByRef(p));
				}
			}					
			// shuffle queue
			shuffleList(_questionsQueue);
		}
		return(_questionsQueue);
	}
	
	/**
	 * An empty list means no options have been drawn for the current question yet.
	 */
	private List<AMAnswerGroup> getAnswersQueue() {
		if(_answersQueue == null) {
			// make queue
			_answersQueue = new ArrayList<AMAnswerGroup>();			
		}
		return(_answersQueue);
	}
	
	/**
	 * Created with one zero per settings group.
	 */
	private List<Integer> getScoreList() {
		if(_scoreList == null) {
			_scoreList = new ArrayList<Integer>();
			for (int i = 0; i < m_settings.size(); i++) {
				_scoreList.add(0);
			}
		}
		return(_scoreList);
	}
	
	public int getQuestionNumber() {
		return _questionNumber;
	}
	
	/**
	 * Does nothing when the number is unchanged or past the queue size; otherwise it resets the
	 * attempt and loads the question.
	 */
	public void setQuestionNumber(int aNumber) {
		if(_questionNumber != aNumber) {
			if(aNumber > this.getQuestionsQueue().size()) return;
			_questionNumber = aNumber;
			setAttemptNumber(0);
			updateQuestionNumberView();
			loadCurQuestion();
		}
	}
	
	public int getScore() {
		return _score;
	}
	
	/**
	 * The label updates only when the value changes; this is why bindControls starts from -1.
	 */
	public void setScore(int aScore) {
		if(_score != aScore) {
			_score = aScore;
			updateScoreView();
		}
	}
	
	public int getMistakesCount() {
		return _mistakesCount;
	}
	
	public void setMistakesCount(int aMistakesCount) {
		if(_mistakesCount != aMistakesCount) {
			_mistakesCount = aMistakesCount;
			updateMistakesView();
		}
	}
	
	public int getAttemptNumber() {
		return _attemptNumber;
	}

	/**
	 * Unlike the other setters, this does not update any view.
	 */
	public void setAttemptNumber(int attemptNumber) {
		_attemptNumber = attemptNumber;
	}
	
	public int getGameState() {
		return _gameState;
	}
	
	public void setGameState(int newGameState) {
		if(_gameState != newGameState) {
			_gameState = newGameState;
		}
	}
	
	public boolean getSoundState() {
		return _soundState;
	}
	
	public void setSoundState(boolean aSoundState) {
		if(_soundState != aSoundState) {
			_soundState = aSoundState;
		}
	}
}
