// Stands in for the base registry interface of the FreeWheel ad SDK, which the app's decompiled
// ServiceRegistry extends as unnamed.BaseRegistry; ServiceRegistry declares all the members used.
package unnamed;

public interface BaseRegistry {
}
