/*
 * Severity levels that choose which Android Log method writes a message.
 */
package com.valteno.android.common.application;

/**
 * Logging levels.
 *
 */
enum LogLevel {
	DEBUG, INFO, ERROR
}
