/*
 * Stand-in server (see StandInServer): the list of endpoint groups, one line per area.
 */
package standin;

final class Endpoints {
	private Endpoints() {
	}

	static void registerAll(StandInServer server) {
		SocialEndpoints.register(server);
		FirstLaunchEndpoints.register(server);
		PushEndpoints.register(server);
		ForecastEndpoints.register(server);
	}
}
