/*
 * Flash-card activity that builds a shuffled queue of question numbers from the active settings
 * groups of the chosen page, then shows one card at a time with the city on the front and the code
 * on the back, flipping it with a two-part animation. loadDefaults reads shared preferences and
 * must fill m_settings and _activePage before the queue is first built; it may also restore a
 * saved queue and card position, which onStop writes back. setQuestionNumber is the single way to
 * move between cards and updates the label, progress bar and card contents. Tapping the card
 * toggles the side, and the new side is drawn when the second animation ends.
 */
package com.cytario.triparoundtheworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("DefaultLocale")
public class AMFlipView extends Activity implements Animation.AnimationListener {
	//  List of settings groups
	private ArrayList<AMSettingsGroup> m_settings = null;

	// Current city name and code
	private String _cardCity = "";
	private String _cardCode = "";

	/**
	 * Settings page whose groups feed the queue; -1 until loadDefaults reads it.
	 */
	private int _activePage = -1;

	// Flash card vars
	private int _questionNumber;
	/**
	 * Question numbers in play order, built lazily by getQuestionsQueue; null means the queue is
	 * rebuilt and reshuffled on the next access.
	 */
	private List<Integer> _questionsQueue;
	private int _cardState;
	/**
	 * Total from questionsAskCount, used as the progress bar maximum.
	 */
	private int _flashCardsCount;

	// Flash card display 
	View _flashCard = null;
	TextView _cityCodeLabel = null;
	TextView _flipMessage = null;
	TextView _questionNumberLabel = null;
	ProgressBar _progressView = null;
	ImageButton _buttonPrev = null;
	ImageButton _buttonNext = null;
	ViewAnimator _viewAnimator = null;
	
	// Animation
	private Animation animation1;
	private Animation animation2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting at -1 makes the first setQuestionNumber call differ from the current value, so
		// a card gets loaded.
		_questionNumber = -1;
		_questionsQueue = null;
		_cardState = AMCardState.CSNone;
		_flashCardsCount = 0;
		
		setContentView(R.layout.flip);

		_flashCard = findViewById(R.id.flashCard);
		_cityCodeLabel = (TextView) findViewById(R.id.cityCodeLabel);
		_flipMessage = (TextView) findViewById(R.id.flipMessage);
		_questionNumberLabel = (TextView) findViewById(R.id.questionNumberLabel);
		_progressView = (ProgressBar) findViewById(R.id.progressView);
		
		_buttonPrev = (ImageButton) findViewById(R.id.buttonPrev);
		_buttonNext = (ImageButton) findViewById(R.id.buttonNext);
		
		animation1 = AnimationUtils.loadAnimation(this, R.anim.to_middle);
		animation1.setAnimationListener(this);
		animation2 = AnimationUtils.loadAnimation(this, R.anim.from_middle);
		animation2.setAnimationListener(this);

		_flashCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stays disabled until the second flip half ends, so taps during the animation
				// cannot toggle the side twice.
				_flashCard.setEnabled(false);
				
				_flashCard.clearAnimation(); 
				_flashCard.setAnimation(animation1);
				_flashCard.startAnimation(animation1); 

				// Only the state changes here; adjustCurCard draws the new side in onAnimationEnd,
				// once the card is edge-on.
				toggleCardState();
			}
		});

		_buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setQuestionNumber ignores out-of-range targets such as 0 or queue size + 1, so
				// the buttons stop at either end.
				setQuestionNumber(getQuestionNumber() - 1);
			}
		});

		_buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setQuestionNumber(getQuestionNumber() + 1);
			}
		});

		loadDefaults();
	}

	protected void onStop() {
		super.onStop();

		// Saves the position and queue whenever the screen stops, so a later onCreate can resume
		// them.
		saveDefaults();
	}

	@SuppressWarnings("static-access")
	private void loadDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		AMGlobals.checkVersionReset(this, settings);
		
		_activePage = settings.getInt("settingActivePage", AMSettingsPage.SPDefault);

		// Each group's isActive default comes from AMGlobals and is overridden by a stored
		// settingGroupN flag, numbered from 1.
		m_settings = AMGlobals.getGroupSettings(this);
		for (int i = 0; i < m_settings.size(); i++) {
			boolean active = settings.getBoolean(String.format("settingGroup%d", i + 1), m_settings.get(i).isActive);
			m_settings.get(i).isActive = active;
		}

		// Needs m_settings and _activePage set above.
		_flashCardsCount = questionsAskCount();
		_progressView.setMax(_flashCardsCount);

		boolean needContinueGame = settings.getBoolean("needContinueFlash", false);
		if (needContinueGame) {
			// getQuestionsQueue first builds and shuffles a fresh queue; each saved entry then
			// overwrites its slot, and the fresh value stays where no key was stored.
			for (int i = 0; i < getQuestionsQueue().size(); i++) {
				getQuestionsQueue().set(i,settings.getInt(String.format("questionsFlashQueue%d", i), getQuestionsQueue().get(i)));
			}
			setQuestionNumber(settings.getInt("flashCurCardNumber", 1));
		} else {
			// Dropping the queue forces a new shuffle on the next access.
			_questionsQueue = null;
			setQuestionNumber(1);
		}
	}

	@SuppressWarnings("static-access")
	private void saveDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// The game counts as started only past the first card; if the user leaves on card 1, the
		// next launch reshuffles.
		boolean isGameStarted = (getQuestionNumber() > 1);
		editor.putBoolean("needContinueFlash", isGameStarted);
		editor.putInt("flashCurCardNumber", getQuestionNumber());
		for (int i = 0; i < getQuestionsQueue().size(); i++) {
			editor.putInt(String.format("questionsFlashQueue%d", i), getQuestionsQueue().get(i));
		}
		editor.commit();
	}

	private int questionsAskCount() {
		int aResult = 0;

		for (int i = 0; i < m_settings.size(); i++) {
			AMSettingsGroup questionGroup = m_settings.get(i);

			if (questionGroup.page == _activePage && questionGroup.isActive) {
				// Both ranges are inclusive, e.g. questions 1..10 and ports 11..12 give 10 + 2 =
				// 12.
				aResult += questionGroup.toQuestion - questionGroup.fromQuestion + 1 
						+ questionGroup.toPort - questionGroup.fromPort + 1;
			}
		}

		return aResult;
	}

	private void loadCurCard() {
		int realQuestionNmb = getRealQuestionNmb();
		// The answerN resource string holds semicolon-separated fields; field 0 is shown on the
		// front and field 5 on the back.
		String stringUri = String.format("answer%d", realQuestionNmb);
		String[] listItems = getResources().getString(resourceStringFromUri(stringUri)).split(";");

		_cardCity = listItems[0];
		_cardCode = listItems[5];
		
		// A newly loaded card always starts face up.
		setCardState(AMCardState.CSFront);
		adjustCurCard();
	}

	private void setLabelsVisibility(int visState) {
		_cityCodeLabel.setVisibility(visState);
		_flipMessage.setVisibility(visState);
	}

	private void updateQuestionNumberView() {
		String settingQuestionNumberMask = getResources().getString(R.string.status_flip_mask);
		_questionNumberLabel.setText(String.format(settingQuestionNumberMask, getQuestionNumber(), getQuestionsQueue().size()));
	}

	public int getQuestionNumber() {
		return _questionNumber;
	}
	public void setQuestionNumber(int aNumber) {
		if (_questionNumber != aNumber)
			if (aNumber > 0 && aNumber <= getQuestionsQueue().size()) {
				_questionNumber = aNumber; 
				
				updateQuestionNumberView();

				// Progress uses the 1-based position, measured against the max set in
				// loadDefaults.
				_progressView.setProgress(_questionNumber);

				loadCurCard();
			}
	}

	private void toggleCardState() {
		if (_cardState == AMCardState.CSFront) {
			_cardState = AMCardState.CSBack; 
		} else {
			_cardState = AMCardState.CSFront;
		}
	}
	/**
	 * Draws the current side, while CSNone just clears the label; labels become visible again,
	 * undoing onAnimationStart.
	 */
	private void adjustCurCard() {
		if (_cardState == AMCardState.CSFront) {
			_cityCodeLabel.setText(_cardCity);
			_flashCard.setBackgroundResource(R.drawable.f_front);
		} else if (_cardState == AMCardState.CSBack) {
			_cityCodeLabel.setText(_cardCode);
			_flashCard.setBackgroundResource(R.drawable.f_back);
		} else {
			_cityCodeLabel.setText("");
		}
		setLabelsVisibility(View.VISIBLE);
	}

	public int getCardState() {
		return _cardState;
	}

	public void setCardState(int newCardState) {
		if (_cardState != newCardState) {
			_cardState = newCardState;
		}
	}

	// Fisher–Yates shuffle: randomize item sequence 
	private void shuffleList(List<Integer> ar) {
		Random rnd = new Random();
		// Walks from the last index down, swapping each slot with a random one at or below it; at
		// i = 0 the slot always swaps with itself.
		for (int i=ar.size() - 1; i>=0; i--) {
			int index = rnd.nextInt(i+1);
			int a = ar.get(index);
			ar.set(index, ar.get(i));
			ar.set(i, a);
		}
	}

	private List<Integer> getQuestionsQueue() {
		// Built once while null: for each active group on the active page, the inclusive question
		// range and then the inclusive port range are added, each value mapped through
		// AMGlobals.questionByRef, and the whole list is then shuffled.
		if (_questionsQueue == null) {
			_questionsQueue = new ArrayList<Integer>();

			for (int i = 0; i < m_settings.size(); i++) {
				if ((m_settings.get(i).page == _activePage) && m_settings.get(i).isActive) {
					for (int p = m_settings.get(i).fromQuestion; p < (m_settings.get(i).toQuestion + 1); p++) {
						_questionsQueue.add(AMGlobals.questionByRef(p));
					}
					for (int p = m_settings.get(i).fromPort; p < (m_settings.get(i).toPort + 1); p++) {
						_questionsQueue.add(AMGlobals.questionByRef(p));
					}
				}
			}
			shuffleList(_questionsQueue);
		}

		return _questionsQueue;
	}

	private int getRealQuestionNmb() {
		// _questionNumber is 1-based, the list 0-based.
		return getQuestionsQueue().get(_questionNumber - 1);
	}
	
	private int resourceStringFromUri(String uri) {
	    // Looks up a string resource id by name; getIdentifier returns 0 when no such name exists.
	    return getResources().getIdentifier(uri, "string", getPackageName());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The first half ends with the card edge-on, so the second half is chained here.
		if (animation == animation1) {
			_flashCard.clearAnimation(); 
			_flashCard.setAnimation(animation2);
			_flashCard.startAnimation(animation2); 			
		} else {
			// Second half done: taps are re-enabled and the side chosen in the click handler is
			// shown.
			_flashCard.setEnabled(true);
			adjustCurCard();
		}		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == animation1) {
			// Labels are hidden while turning, so the old side's text is not seen mid-flip.
			setLabelsVisibility(View.INVISIBLE);
		}		
	}
}
