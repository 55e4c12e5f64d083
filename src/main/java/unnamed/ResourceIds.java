/*
 * Holds four public integer constants for use by other code.
 */
package unnamed;

public final class ResourceIds {
	public static final int resIdFirst = 2130903088;
	public static final int resIdSecond = 2130903089;
	public static final int resIdThird = 2130903092;
	public static final int resIdFourth = 2130903093;
}
