// Stands in for the base registry interface of the FreeWheel ad SDK, which the app's
// ServiceRegistry extends; ServiceRegistry declares all the members used.
package unnamed;

public interface BaseRegistry {
}
