/*
 * Holds one answer group's display state (default, right or wrong, per the AS constants), its
 * number and a right/wrong flag, all kept in plain fields behind getters and setters.
 */
package com.cytario.triparoundtheworld;

public class AMAnswerGroup {
	final static int ASDefault = 0;
	final static int ASRight = 1;
	final static int ASWrong = 2;
	
	private int _state = ASDefault;
	private int _number = 0;
	private boolean _isRight = false;

	public AMAnswerGroup() {}
	
	public int getState() {
		return _state;
	}

	public void setState(int aState) {
		if (_state != aState) {
			this._state = aState;
		}
	}
	public void setNumber(int number) {
		this._number = number;
	}
	
	public int getNumber() {
		return this._number;
	}

	public boolean getIsRight() {
		return _isRight;
	}

	public void setIsRight(boolean isRight) {
		if (_isRight != isRight) {
			_isRight = isRight;
		}
	}
}
