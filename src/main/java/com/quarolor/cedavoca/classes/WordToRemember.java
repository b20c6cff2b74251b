/*
 * Holds a word record keyed by string values: ID, setMasterID, userSetDetailsID and a status
 * string, all given to the single constructor. eWord, kWord, meaning, audio and pos start as ""
 * and are filled through setters afterwards. No setter checks its input.
 */
package com.quarolor.cedavoca.classes;

public class WordToRemember {
	private String ID;
	private String setMasterID;
	private String userSetDetailsID;
	private String status;
	private String eWord;
	private String kWord;
	private String meaning;
	private String audio;
	private String pos;

	/**
	 * All four leading values are typed as String, so any numeric ID must be converted to text
	 * before it is passed in. Because they share one type, their order is not checked either.
	 */
	public WordToRemember(String id, String setMasterID,
			String userSetDetailsID, String status) {
		this.ID = id;
		this.setMasterID = setMasterID;
		this.userSetDetailsID = userSetDetailsID;
		this.status = status;
		this.eWord = "";
		this.kWord = "";
		this.meaning = "";
		this.audio = "";
		this.pos = "";
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getSetMasterID() {
		return setMasterID;
	}

	public void setSetMasterID(String setMasterID) {
		this.setMasterID = setMasterID;
	}

	public String getUserSetDetailsID() {
		return userSetDetailsID;
	}

	public void setUserSetDetailsID(String userSetDetailsID) {
		this.userSetDetailsID = userSetDetailsID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String geteWord() {
		return eWord;
	}

	public void seteWord(String eWord) {
		this.eWord = eWord;
	}

	public String getkWord() {
		return kWord;
	}

	public void setkWord(String kWord) {
		this.kWord = kWord;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getPos() {
		return this.pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}
}
