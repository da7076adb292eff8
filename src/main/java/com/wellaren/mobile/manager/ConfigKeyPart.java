/*
 * Holds one static String field that the whole package can reach.
 */
package com.wellaren.mobile.manager;

/** One part of the config key (stand-in: empty). */
final class ConfigKeyPart {
    static String value = "";
}
