/*
 * Produces a key string; CedaWebKeyGeneratorImpl returns null on failure.
 */
package com.quarolor.cedavoca.security;

public interface KeyGenerator {
    String generate();
}
