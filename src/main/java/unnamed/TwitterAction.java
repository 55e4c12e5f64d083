/*
 * Selects the step TwitterAuthTask runs; runAction handles two and ignores the rest.
 */
package unnamed;

enum TwitterAction {
	SEND_INTENT_FOR_OAUTH, HANDLE_RESPONSE_FROM_BROWSER, SEND_INTENT_FOR_GETTING_AUTH_URL, HANDLE_RESPONSE_FROM_WDT_BROWSER
}
