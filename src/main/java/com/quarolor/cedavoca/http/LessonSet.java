package com.quarolor.cedavoca.http;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.classes.VocaWord;

import java.util.ArrayList;

/**
 * Holds one set's ids and its two word lists.
 */
public class LessonSet {
	private String CID;
	private String UID;
	private String SET_MASTER_ID;
	private ArrayList<TestVocaWord> testVocaWordsList;
	private ArrayList<VocaWord> vocaWordList;	
	
	/**
	 * Both lists start empty, so the getters return lists rather than null until a setter replaces
	 * them.
	 */
	public LessonSet () {
		testVocaWordsList = new ArrayList<TestVocaWord>();
		vocaWordList = new ArrayList<VocaWord>();
	}
	
	public LessonSet(String CID, String UID, String SET_MASTER_ID,
			ArrayList<TestVocaWord> testVocaWordsList, ArrayList<VocaWord> vocaWordList) {
		this.CID = CID;
		this.UID = UID;
		this.SET_MASTER_ID = SET_MASTER_ID;
		// The lists are stored as given, not copied, so later changes by the caller show up here.
		this.testVocaWordsList = testVocaWordsList;
		this.vocaWordList = vocaWordList;
	}

	/**
	 * @return the cID
	 */
	public String getCID() {
		return CID;
	}

	/**
	 * @param cID the cID to set
	 */
	public void setCID(String cID) {
		CID = cID;
	}

	/**
	 * @return the uID
	 */
	public String getUID() {
		return UID;
	}

	/**
	 * @param uID the uID to set
	 */
	public void setUID(String uID) {
		UID = uID;
	}

	/**
	 * @return the sET_MASTER_ID
	 */
	public String getSET_MASTER_ID() {
		return SET_MASTER_ID;
	}

	/**
	 * @param sET_MASTER_ID the sET_MASTER_ID to set
	 */
	public void setSET_MASTER_ID(String sET_MASTER_ID) {
		SET_MASTER_ID = sET_MASTER_ID;
	}

	/**
	 * @return the testVocaWordsList
	 */
	public ArrayList<TestVocaWord> getTestVocaWordsList() {
		// This returns the stored list itself, so editing it changes this set.
		return testVocaWordsList;
	}

	/**
	 * @param testVocaWordsList the testVocaWordsList to set
	 */
	public void setTestVocaWordsList(ArrayList<TestVocaWord> testVocaWordsList) {
		this.testVocaWordsList = testVocaWordsList;
	}

	/**
	 * @return the vocaWordList
	 */
	public ArrayList<VocaWord> getVocaWordList() {
		return vocaWordList;
	}

	/**
	 * @param vocaWordList the vocaWordList to set
	 */
	public void setVocaWordList(ArrayList<VocaWord> vocaWordList) {
		this.vocaWordList = vocaWordList;
	}
}
