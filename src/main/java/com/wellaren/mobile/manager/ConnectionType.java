/*
 * Network connection states; image downloads skip work when Offline.
 */
package com.wellaren.mobile.manager;

public enum ConnectionType {
    Offline,
    Wifi,
    Mobile,
    Unknown
}
