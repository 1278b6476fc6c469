/*
 * Shared state values for playlist tasks; PlaylistExpander moves from PENDING through RUNNING to
 * DONE, or to CANCELLED.
 */
package com.mivorio.dev86290.app221258;

/**
 * Life cycle of a playlist load, save or expand.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED
}
