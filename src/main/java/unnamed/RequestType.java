/*
 * Tags Facebook requests so the listener knows how to parse each response.
 */
package unnamed;

public enum RequestType {
	POSTS, USERINFO
}
