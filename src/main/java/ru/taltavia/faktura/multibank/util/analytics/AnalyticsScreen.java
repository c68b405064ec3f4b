/*
 * Contract for screens that report each time they are shown to analytics.
 */
package ru.taltavia.faktura.multibank.util.analytics;

/**
 * A screen that reports its showing to the analytics.
 */
public interface AnalyticsScreen {
	void onScreenView();
}
