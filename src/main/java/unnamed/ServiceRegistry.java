/*
 * Registry contract adding listener registration by class and disposal.
 */
package unnamed;

public interface ServiceRegistry extends BaseRegistry
{
	public abstract void registerListener(Class class1);

	public abstract void dispose();
}
