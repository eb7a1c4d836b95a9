/*
 * Callback invoked when a progress bar slide reaches its end.
 */
package ru.evvalin.components.progress;

public interface ProgressBarNotifier {
	void progressEnd();
}
