/*
 * PENDING until execute is called, then RUNNING until the task's result or cancellation arrives.
 */
package com.wellaren.mobile.task;

/** Life cycle of a BackgroundTask, in the order it passes through. */
public enum TaskStatus {
	PENDING, RUNNING, FINISHED
}
