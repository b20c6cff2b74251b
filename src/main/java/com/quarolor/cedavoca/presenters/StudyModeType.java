/*
 * Names the three test modes: two translation directions and spelling.
 */
package com.quarolor.cedavoca.presenters;

public enum StudyModeType {
    E_K,        // English -> Korean
    Spelling,   // Spelling
    K_E         // Korean -> English
}
