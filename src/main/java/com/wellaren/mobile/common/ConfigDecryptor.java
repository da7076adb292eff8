/*
 * decrypt throws a checked Exception for every input, so callers must catch it, and the key passed
 * to the constructor is not kept.
 */
package com.wellaren.mobile.common;

/**
 * Stand-in for the decryptor of the app's encrypted config resource. The project ships no
 * decoder: it always refuses, so AppConfig uses its built-in defaults.
 */
public final class ConfigDecryptor {

    public ConfigDecryptor(String key) {
    }

    public String decrypt(String text) throws Exception {
        throw new Exception("config decryption is not available");
    }
}
