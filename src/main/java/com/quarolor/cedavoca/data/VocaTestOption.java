/*
 * In-memory answer option whose id and text never change, with an occurrence count that starts at
 * 0.
 */
package com.quarolor.cedavoca.data;

public class VocaTestOption implements VocaOption{
	
	private final int fiId;
	private final String fsOption;
	private int fiOccurence;
	
	public VocaTestOption(int aiId, String asOption) {
		this.fiId = aiId;
		this.fsOption = asOption;
		this.fiOccurence = 0;
	}

	@Override
	public int getId() {
		return fiId;
	}

	@Override
	public int getOccurence() {
		return fiOccurence;
	}

	@Override
	public String getWord() {
		return fsOption;
	}

	@Override
	public void setOccurence(int aiOccurence) {
		// Overwrites the count; any int is accepted.
		fiOccurence = aiOccurence;
	}

	@Override
	public void decreaseOccurence() {
		// No lower bound: decreasing from 0 gives -1.
		fiOccurence--;
	}

	@Override
	public void increaseOccurence() {
		fiOccurence++;
	}

}
