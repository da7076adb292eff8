/*
 * Holds a mutable static string that package code may read or reassign.
 */
package com.wellaren.mobile.manager;

/** One part of the config key (stand-in: empty). */
final class MetadataKeyPart {
    static String value = "";
}
