/*
 * Contract for an object that reports a version as a string.
 */
package com.quarolor.cedavoca.commons;

public interface VersionChecker {
    String getVersion();
}
