/*
 * Connection states; Baddit stores each one before broadcasting the change.
 */
package com.dalvonix.baddit;

public enum ConnectStatus {
    CONNECT_DEFAULT,
    CONNECT_START,
    CONNECT_SUCC,
    CONNECT_WAITING,
    CONNECT_BROKEN
}
