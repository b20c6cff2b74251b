/*
 * Holds one word with an ID, englishWord, POS, meaning, koreanVersion and audioPath. The
 * two-argument constructor sets the four remaining strings to "". The no-argument constructor
 * leaves every string null and ID at 0, so whether a getter returns null depends on how the object
 * was built.
 */
package com.quarolor.cedavoca.classes;

public class VocaWord {
	private int ID;
	private String englishWord;
	private String POS;
	private String meaning;
	private String koreanVersion;
	private String audioPath;
	
	public VocaWord(){
		
	}

	public VocaWord(int ID, String englishWord) {
		this.ID = ID;
		this.englishWord = englishWord;
		this.POS = "";
		this.meaning = "";
		this.koreanVersion = "";
		this.audioPath = "";
	}

	/**
	 * Five String parameters follow one another, so swapped arguments compile without error and
	 * are stored in the wrong fields.
	 */
	public VocaWord(int ID, String englishWord, String POS, String meaning,
			String koreanVersion, String audioPath) {
		this.ID = ID;
		this.englishWord = englishWord;
		this.POS = POS;
		this.meaning = meaning;
		this.koreanVersion = koreanVersion;
		this.audioPath = audioPath;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getEnglishWord() {
		return englishWord;
	}

	public void setEnglishWord(String englishWord) {
		this.englishWord = englishWord;
	}

	public String getPOS() {
		return POS;
	}

	public void setPOS(String pOS) {
		POS = pOS;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public String getKoreanVersion() {
		return koreanVersion;
	}

	public void setKoreanVersion(String koreanVersion) {
		this.koreanVersion = koreanVersion;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
}
