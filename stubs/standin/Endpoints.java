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
		LocationsEndpoints.register(server);
		StoreEndpoints.register(server);
		MediaEndpoints.register(server);
		FrameEndpoints.register(server);
		AlertEndpoints.register(server);
		CellJournalistEndpoints.register(server);
		RadarEndpoints.register(server);
		SupportEndpoints.register(server);
	}
}
