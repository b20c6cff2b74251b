package com.quarolor.cedavoca.commons;

import java.util.ArrayList;

// this class is where the global variables are initialized. 
public class GlobalVariablesHolder {
	public static ArrayList<String> studyNameList = new ArrayList<String>();
	/**
	 * Starts at -1, which is not a valid index into studyNameList.
	 */
	public static int selectedStudy = -1;
	public static int selectedLanguage;
}
