/*
 * Supplies test words: the whole list, or a single word by id.
 */
package com.quarolor.cedavoca.data;

import com.quarolor.cedavoca.classes.TestVocaWord;

import java.util.ArrayList;

public interface VocaDataSource {
	public ArrayList<TestVocaWord> getVocaWords();
	public TestVocaWord getVocaWordById(int aiId);
}
