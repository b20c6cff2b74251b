/*
 * Serves test words from a list handed in at construction, and finds a word by id with a linear
 * scan.
 */
package com.quarolor.cedavoca.data;

import com.quarolor.cedavoca.classes.TestVocaWord;

import java.util.ArrayList;

public class VocaTestDataSource implements VocaDataSource {
	
	private ArrayList<TestVocaWord> falVocaWords;
	
	public VocaTestDataSource(ArrayList<TestVocaWord> afalVocaWords) {
		this.falVocaWords = afalVocaWords;
	}
	
	@Override
	public ArrayList<TestVocaWord> getVocaWords() {
		return falVocaWords;
	}

	@Override
	public TestVocaWord getVocaWordById(int aiId) {
		TestVocaWord foResult = null;
		for(TestVocaWord foVocaWord : falVocaWords) {
			if(foVocaWord.getID() == aiId) {
				foResult = foVocaWord;
				break;
			}
		}
		return foResult;
	}

}
