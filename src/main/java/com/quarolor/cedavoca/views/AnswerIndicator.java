/*
 * Three answer states that select which feedback images a test view shows.
 */
package com.quarolor.cedavoca.views;

public enum AnswerIndicator {
    Correct,
    None,
    Wrong
}
