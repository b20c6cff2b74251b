/*
 * Answer option with fixed id and word and a mutable occurrence counter.
 */
package com.quarolor.cedavoca.data;

public interface VocaOption {
	public int getId();
	public int getOccurence();
	public String getWord();
	public void setOccurence(int aiOccurence);
	public void decreaseOccurence();
	public void increaseOccurence();
}
