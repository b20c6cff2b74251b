/*
 * Integer codes that tell a vocabulary test (1) from an em test (2).
 */
package com.quarolor.cedavoca.classes;

public class TestType {
	public static final int VOCATEST = 1;
	public static final int EMTEST = 2;
}
