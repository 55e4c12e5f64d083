/*
 * Stand-in server (see StandInServer): the list of endpoint groups, one line per area.
 */
package standin;

final class Endpoints {
	private Endpoints() {
	}

	static void registerAll(StandInServer server) {
		RadarEndpoints.register(server);
	}
}
