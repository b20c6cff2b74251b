/*
 * Holds one word of a test: ID, setDetailsID and levelNum, plus eWord, kWord, POS, phonetic,
 * meaning, sentenceID and audio. The three-argument constructor starts every string at "" and
 * sentenceID at -1, leaving them for the setters to fill. The full constructor stores every
 * argument as given, nulls included, and no setter checks its input.
 */
package com.quarolor.cedavoca.classes;

public class TestVocaWord {
	private int ID;
	private int setDetailsID;
	private int levelNum;
	private String eWord;
	private String kWord;
	private String POS;
	private String phonetic;
	private String meaning;
	private int sentenceID;
	private String audio;
				 
	public TestVocaWord(int ID, int setDetailsID, int levelNum) {
		this.ID = ID;
		this.setDetailsID = setDetailsID;
		this.levelNum = levelNum;
		this.eWord = "";
		this.kWord = "";
		this.POS = "";
		this.phonetic = "";
		this.meaning = "";
		this.sentenceID = -1;
		this.audio = "";
	}

	/**
	 * Argument order matters here. Six String parameters share one type, so swapped arguments
	 * compile without error and land in the wrong fields.
	 */
	public TestVocaWord(int ID, int setDetailsID, int levelNum, String eWord,
			String kWord, String POS, String phonetic, String meaning, int sentenceID, String audio) {
		this.ID = ID;
		this.setDetailsID = setDetailsID;
		this.levelNum = levelNum;
		this.eWord = eWord;
		this.kWord = kWord;
		this.POS = POS;
		this.phonetic = phonetic;
		this.meaning = meaning;
		this.sentenceID = sentenceID;
		this.audio = audio;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getSetDetailsID() {
		return setDetailsID;
	}

	public void setSetDetailsID(int setDetailsID) {
		this.setDetailsID = setDetailsID;
	}

	public int getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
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

	public String getPOS() {
		return POS;
	}

	public void setPOS(String pOS) {
		POS = pOS;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public int getSentenceID() {
		return sentenceID;
	}

	public void setSentenceID(int sentenceID) {
		this.sentenceID = sentenceID;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	
}
