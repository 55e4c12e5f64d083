/*
 * Stand-in server (see StandInServer): Facebook's Graph API and Twitter's REST API v1 with its
 * OAuth 1.0a steps, for the Facebook and Twitter screens.
 * - Graph (graph.facebook.com): <page>/posts?since= gives the page's posts newer than since,
 *   newest first (an access token is required; any the device made will do, as sign-in is not
 *   rebuilt), <id>/picture a picture of the page or post. Pages and posts come from
 *   data/social/facebook.json; posts published while running are kept in memory.
 * - Twitter (api.twitter.com/1): statuses/user_timeline, lists/all and lists/statuses from
 *   data/social/twitter.json (tweets newer than since_id, newest first, count of them), each
 *   answer carrying the X-RateLimit headers: 150 requests an hour for this device unsigned, 350 for
 *   each access token; past the limit the request is refused. An OAuth-signed request must name
 *   an access token issued here. Avatars are served from a0.twimg.com.
 * - OAuth (api.twitter.com/oauth): request_token issues a request token for the callback the app
 *   names; the authorize page, already signed in as the data set's viewer, redirects to that
 *   callback with the token and a verifier; access_token trades token and verifier for an access
 *   token. The stand-in has no registry of apps: any consumer key is taken, and signatures (made
 *   with a consumer secret it cannot know) are required but not checked.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialEndpoints {
	private static final String GRAPH = "graph.facebook.com";
	private static final String TWITTER = "api.twitter.com";
	private static final int UNSIGNED_LIMIT = 150;
	private static final int SIGNED_LIMIT = 350;

	/** Posts and tweets published while running, newest last. */
	private static final List<JSONObject> publishedPosts = new ArrayList<JSONObject>();
	private static final List<JSONObject> publishedTweets = new ArrayList<JSONObject>();
	/** Request tokens: token -> {secret, callback, verifier}. */
	private static final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** Access tokens issued. */
	private static final Set<String> accessTokens = new HashSet<String>();
	/** Requests made in the current hour, by client (an access token, or "" for unsigned). */
	private static final Map<String, Integer> hits = new HashMap<String, Integer>();
	private static long hourEnds;

	private SocialEndpoints() {
	}

	/** Someone publishes a post on the page (username or id); returns the new post's id. */
	public static synchronized String publishPost(String page, String message) throws Exception {
		JSONObject known = page(page);
		JSONObject post = new JSONObject().put("page", known.getString("id")).put("n", "90" + (publishedPosts.size() + 1))
				.put("created_time", graphTime(new Date())).put("message", message);
		publishedPosts.add(post);
		return known.getString("id") + "_" + post.getString("n");
	}

	/** The user tweets now; urls are "short expanded" pairs of the links in the text. */
	public static synchronized long publishTweet(String screenName, String text, String... urls) throws Exception {
		JSONArray links = new JSONArray();
		for (String pair : urls) {
			String[] parts = pair.split(" ");
			links.put(new JSONObject().put("url", parts[0]).put("expanded_url", parts[1]));
		}
		long id = 0;
		for (JSONObject tweet : tweets()) {
			id = Math.max(id, tweet.getLong("id"));
		}
		JSONObject tweet = new JSONObject().put("id", id + 1).put("user", screenName).put("text", text)
				.put("created_at", twitterTime(new Date())).put("urls", links);
		publishedTweets.add(tweet);
		return id + 1;
	}

	/** Forgets what was published, the tokens issued and the requests counted. */
	public static synchronized void reset() {
		publishedPosts.clear();
		publishedTweets.clear();
		requestTokens.clear();
		accessTokens.clear();
		hits.clear();
	}

	static void register(StandInServer server) {
		server.handle(GRAPH, "/*", SocialEndpoints::graph);
		server.handle(TWITTER, "/1/statuses/user_timeline.json", request -> rest(request, SocialEndpoints::userTimeline));
		server.handle(TWITTER, "/1/lists/all.json", request -> rest(request, SocialEndpoints::userLists));
		server.handle(TWITTER, "/1/lists/statuses.json", request -> rest(request, SocialEndpoints::listStatuses));
		server.handle(TWITTER, "/oauth/request_token", SocialEndpoints::requestToken);
		server.handle(TWITTER, "/oauth/authorize", SocialEndpoints::authorize);
		server.handle(TWITTER, "/oauth/access_token", SocialEndpoints::accessToken);
		server.handle("a0.twimg.com", "/profile_images/*", request -> picture(request.path));
	}

	// ---- Facebook Graph ----

	private static StandInServer.Reply graphError(int status, int code, String message) throws Exception {
		JSONObject error = new JSONObject().put("message", message).put("type", "OAuthException").put("code", code);
		return StandInServer.Reply.text(status, "application/json", new JSONObject().put("error", error).toString());
	}

	private static JSONObject page(String name) throws Exception {
		JSONArray pages = new JSONObject(StandInServer.readData("social/facebook.json")).getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			JSONObject page = pages.getJSONObject(i);
			if (page.getString("username").equalsIgnoreCase(name) || page.getString("id").equals(name)) {
				return page;
			}
		}
		return null;
	}

	private static StandInServer.Reply graph(StandInServer.Request request) throws Exception {
		String[] path = request.path.substring(1).split("/");
		if (path.length == 2 && path[1].equals("picture")) {
			String id = path[0];
			boolean known;
			synchronized (SocialEndpoints.class) {
				known = page(id) != null || (id.contains("_") && post(id) != null);
			}
			// Real Graph answers a picture request with a 302 redirect to the image unless
			// redirect=false is given; this stub sends the PNG bytes itself with status 200.
			return known ? picture(id) : graphError(404, 803, "(#803) Some of the aliases you requested do not exist: " + id);
		}
		if (path.length != 2 || !path[1].equals("posts")) {
			return graphError(400, 100, "Unsupported get request.");
		}
		if (request.param("access_token").isEmpty()) {
			return graphError(400, 104, "An access token is required to request this resource.");
		}
		synchronized (SocialEndpoints.class) {
			JSONObject page = page(path[0]);
			if (page == null) {
				return graphError(404, 803, "(#803) Some of the aliases you requested do not exist: " + path[0]);
			}
			// Only the "yyyy-MM-dd'T'HH:mm:ssZ" form is parsed here, so a Unix timestamp or
			// another strtotime-style value, which Graph accepts for since, makes parse throw
			// instead of filtering.
			long since = request.param("since").isEmpty() ? Long.MIN_VALUE : graphDate(request.param("since")).getTime();
			JSONArray data = new JSONArray();
			for (JSONObject post : posts(page)) {
				// The page size is fixed at 25 and a limit parameter is ignored, whereas Graph
				// honours limit; posts past the 25th are dropped with no way to reach them.
				if (graphDate(post.getString("created_time")).getTime() > since && data.length() < 25) {
					data.put(graphPost(page, post));
				}
			}
			// Only "data" is returned, with no "paging" object of next and previous links as Graph
			// adds to such lists, so a client cannot page further back.
			return StandInServer.Reply.text("application/json", new JSONObject().put("data", data).toString());
		}
	}

	/** The page's posts, newest first. */
	private static List<JSONObject> posts(JSONObject page) throws Exception {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (int i = publishedPosts.size() - 1; i >= 0; i--) {
			if (publishedPosts.get(i).getString("page").equals(page.getString("id"))) {
				posts.add(publishedPosts.get(i));
			}
		}
		JSONArray data = page.getJSONArray("posts");
		for (int i = 0; i < data.length(); i++) {
			posts.add(data.getJSONObject(i));
		}
		return posts;
	}

	private static JSONObject post(String id) throws Exception {
		JSONObject page = page(id.substring(0, id.indexOf('_')));
		if (page != null) {
			for (JSONObject post : posts(page)) {
				if (id.equals(page.getString("id") + "_" + post.getString("n"))) {
					return post;
				}
			}
		}
		return null;
	}

	private static JSONObject graphPost(JSONObject page, JSONObject post) throws Exception {
		String id = page.getString("id") + "_" + post.getString("n");
		JSONObject json = new JSONObject().put("id", id)
				.put("from", new JSONObject().put("name", page.getString("name")).put("id", page.getString("id")))
				.put("created_time", post.getString("created_time")).put("updated_time", post.getString("created_time"));
		for (String field : new String[] { "message", "story", "description" }) {
			if (post.has(field)) {
				json.put(field, post.getString(field));
			}
		}
		if (post.optBoolean("picture")) {
			json.put("picture", "http://" + GRAPH + "/" + id + "/picture");
		}
		for (String field : new String[] { "likes", "comments" }) {
			if (post.has(field)) {
				// The stub keeps only a count for likes and comments, so "data" is always empty
				// even when count is above zero, whereas Graph lists the likes and comments
				// themselves.
				json.put(field, new JSONObject().put("data", new JSONArray()).put("count", post.getInt(field)));
			}
		}
		return json;
	}

	private static SimpleDateFormat graphFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static Date graphDate(String text) throws Exception {
		return graphFormat().parse(text);
	}

	private static String graphTime(Date date) {
		return graphFormat().format(date);
	}

	// ---- Twitter REST ----

	private static StandInServer.Reply twitterError(int status, String message) throws Exception {
		JSONObject error = new JSONObject().put("message", message).put("code", status == 404 ? 34 : 0);
		return StandInServer.Reply.text(status, "application/json", new JSONObject().put("errors", new JSONArray().put(error)).toString());
	}

	/** Counts the request against its client's hourly limit and adds the rate-limit headers. */
	private static StandInServer.Reply rest(StandInServer.Request request, StandInServer.Endpoint call) throws Exception {
		String token = oauthParams(request).get("oauth_token");
		int limit;
		int used;
		boolean refused = false;
		synchronized (SocialEndpoints.class) {
			if (token != null && !accessTokens.contains(token)) {
				return twitterError(401, "Invalid or expired token");
			}
			long now = System.currentTimeMillis();
			if (now >= hourEnds) {
				hits.clear();
				hourEnds = now + 3600 * 1000L;
			}
			String client = token != null ? token : "";
			limit = token != null ? SIGNED_LIMIT : UNSIGNED_LIMIT;
			used = hits.containsKey(client) ? hits.get(client) : 0;
			if (used < limit) {
				hits.put(client, ++used);
			} else {
				refused = true;
			}
		}
		StandInServer.Reply reply = refused ? twitterError(400, "Rate limit exceeded. Clients may not make more than "
				+ limit + " requests per hour.") : call.answer(request);
		reply.headers.put("X-RateLimit-Limit", String.valueOf(limit));
		reply.headers.put("X-RateLimit-Remaining", String.valueOf(limit - used));
		reply.headers.put("X-RateLimit-Reset", String.valueOf(hourEnds / 1000));
		return reply;
	}

	private static JSONObject user(String screenName) throws Exception {
		JSONArray users = new JSONObject(StandInServer.readData("social/twitter.json")).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("screen_name").equalsIgnoreCase(screenName)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** All tweets, newest first. */
	private static List<JSONObject> tweets() throws Exception {
		List<JSONObject> tweets = new ArrayList<JSONObject>();
		for (int i = publishedTweets.size() - 1; i >= 0; i--) {
			tweets.add(publishedTweets.get(i));
		}
		JSONArray data = new JSONObject(StandInServer.readData("social/twitter.json")).getJSONArray("tweets");
		for (int i = 0; i < data.length(); i++) {
			tweets.add(data.getJSONObject(i));
		}
		return tweets;
	}

	private static JSONObject list(String id) throws Exception {
		JSONArray lists = new JSONObject(StandInServer.readData("social/twitter.json")).getJSONArray("lists");
		for (int i = 0; i < lists.length(); i++) {
			if (String.valueOf(lists.getJSONObject(i).getLong("id")).equals(id)) {
				return lists.getJSONObject(i);
			}
		}
		return null;
	}

	private static StandInServer.Reply userTimeline(StandInServer.Request request) throws Exception {
		synchronized (SocialEndpoints.class) {
			JSONObject user = user(request.param("screen_name"));
			if (user == null) {
				return twitterError(404, "Sorry, that page does not exist");
			}
			return statuses(request, new JSONArray().put(user.getString("screen_name")));
		}
	}

	private static StandInServer.Reply listStatuses(StandInServer.Request request) throws Exception {
		synchronized (SocialEndpoints.class) {
			JSONObject list = list(request.param("list_id"));
			if (list == null) {
				return twitterError(404, "Sorry, that page does not exist");
			}
			return statuses(request, list.getJSONArray("members"));
		}
	}

	/** The tweets of the given users newer than since_id, newest first, at most count of them. */
	private static StandInServer.Reply statuses(StandInServer.Request request, JSONArray users) throws Exception {
		String count = !request.param("count").isEmpty() ? request.param("count") : request.param("per_page");
		// Twitter caps count at 200, but here any number is taken as given; a value that is not a
		// number makes parseInt throw rather than fall back to the default of 20.
		int max = count.isEmpty() ? 20 : Integer.parseInt(count);
		long since = request.param("since_id").isEmpty() ? 0 : Long.parseLong(request.param("since_id"));
		JSONArray statuses = new JSONArray();
		for (JSONObject tweet : tweets()) {
			boolean member = false;
			for (int i = 0; i < users.length(); i++) {
				member |= users.getString(i).equalsIgnoreCase(tweet.getString("user"));
			}
			// Only since_id and the count are applied; max_id, which Twitter uses for paging back
			// through older tweets, is ignored, so every call starts at the newest match.
			if (member && tweet.getLong("id") > since && statuses.length() < max) {
				statuses.put(status(tweet));
			}
		}
		return StandInServer.Reply.text("application/json", statuses.toString());
	}

	private static JSONObject userJson(JSONObject user) throws Exception {
		return new JSONObject().put("id", user.getLong("id")).put("screen_name", user.getString("screen_name"))
				.put("name", user.getString("name"))
				.put("profile_image_url", "http://a0.twimg.com/profile_images/" + user.getLong("id") + "/avatar_normal.png");
	}

	private static JSONObject status(JSONObject tweet) throws Exception {
		String text = tweet.getString("text");
		JSONArray urls = new JSONArray();
		JSONArray links = tweet.optJSONArray("urls");
		for (int i = 0; links != null && i < links.length(); i++) {
			String url = links.getJSONObject(i).getString("url");
			String expanded = links.getJSONObject(i).getString("expanded_url");
			int start = text.indexOf(url);
			urls.put(new JSONObject().put("url", url).put("expanded_url", expanded)
					.put("display_url", expanded.replaceFirst("^https?://", ""))
					.put("indices", new JSONArray().put(start).put(start + url.length())));
		}
		// hashtags and user_mentions are always empty and retweet_count, favorited and retweeted
		// fixed, whereas Twitter fills them from the text and activity; a url missing from the
		// text gets indices starting at -1.
		return new JSONObject().put("id", tweet.getLong("id")).put("id_str", String.valueOf(tweet.getLong("id")))
				.put("created_at", tweet.getString("created_at")).put("text", text).put("source", "web")
				.put("truncated", false).put("favorited", false).put("retweeted", false).put("retweet_count", 0)
				.put("user", userJson(user(tweet.getString("user"))))
				.put("entities", new JSONObject().put("urls", urls).put("hashtags", new JSONArray())
						.put("user_mentions", new JSONArray()));
	}

	private static StandInServer.Reply userLists(StandInServer.Request request) throws Exception {
		synchronized (SocialEndpoints.class) {
			JSONObject user = user(request.param("screen_name"));
			if (user == null) {
				return twitterError(404, "Sorry, that page does not exist");
			}
			JSONArray all = new JSONObject(StandInServer.readData("social/twitter.json")).getJSONArray("lists");
			JSONArray lists = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject list = all.getJSONObject(i);
				// Only lists the user owns are returned, whereas Twitter's lists/all also includes
				// lists the user subscribes to.
				if (list.getString("owner").equalsIgnoreCase(user.getString("screen_name"))) {
					lists.put(new JSONObject().put("id", list.getLong("id")).put("slug", list.getString("slug"))
							.put("name", list.getString("name"))
							.put("full_name", "@" + user.getString("screen_name") + "/" + list.getString("slug"))
							.put("uri", "/" + user.getString("screen_name") + "/" + list.getString("slug"))
							.put("mode", "public").put("member_count", list.getJSONArray("members").length())
							.put("user", userJson(user)));
				}
			}
			return StandInServer.Reply.text("application/json", lists.toString());
		}
	}

	private static SimpleDateFormat twitterFormat() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static String twitterTime(Date date) {
		return twitterFormat().format(date);
	}

	// ---- Twitter OAuth ----

	/** The oauth_* parameters of the Authorization header, then of the query or form. */
	private static Map<String, String> oauthParams(StandInServer.Request request) {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> param : request.query.entrySet()) {
			if (param.getKey().startsWith("oauth_")) {
				params.put(param.getKey(), param.getValue());
			}
		}
		String contentType = request.headers.get("Content-type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			for (Map.Entry<String, String> param : StandInServer.parseQuery(request.bodyText()).entrySet()) {
				if (param.getKey().startsWith("oauth_")) {
					params.put(param.getKey(), param.getValue());
				}
			}
		}
		String header = request.headers.get("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher pair = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(header);
			while (pair.find()) {
				params.put(pair.group(1), URLDecoder.decode(pair.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static StandInServer.Reply requestToken(StandInServer.Request request) {
		Map<String, String> oauth = oauthParams(request);
		if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_signature")) {
			return StandInServer.Reply.text(401, "text/plain", "Failed to validate oauth signature and token");
		}
		String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob";
		String token = newToken();
		String secret = newToken();
		synchronized (SocialEndpoints.class) {
			requestTokens.put(token, new String[] { secret, callback, null });
		}
		return StandInServer.Reply.text("text/html", "oauth_token=" + token + "&oauth_token_secret=" + secret
				+ "&oauth_callback_confirmed=true");
	}

	private static StandInServer.Reply authorize(StandInServer.Request request) {
		String token = request.param("oauth_token");
		String[] pending;
		synchronized (SocialEndpoints.class) {
			pending = requestTokens.get(token);
			if (pending != null) {
				pending[2] = newToken();
			}
		}
		if (pending == null) {
			return StandInServer.Reply.text(403, "text/html", "<html><body>There is no request token for this page.</body></html>");
		}
		String location = pending[1] + (pending[1].contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
				+ "&oauth_verifier=" + encode(pending[2]);
		StandInServer.Reply reply = StandInServer.Reply.text(302, "text/html", "<html><body>Redirecting you back to the application.</body></html>");
		reply.headers.put("Location", location);
		return reply;
	}

	private static StandInServer.Reply accessToken(StandInServer.Request request) throws Exception {
		Map<String, String> oauth = oauthParams(request);
		String token = oauth.get("oauth_token");
		String access;
		String secret = newToken();
		String viewer = new JSONObject(StandInServer.readData("social/twitter.json")).getString("viewer");
		synchronized (SocialEndpoints.class) {
			String[] pending = token == null ? null : requestTokens.get(token);
			if (!oauth.containsKey("oauth_signature") || pending == null || pending[2] == null
					|| !pending[2].equals(oauth.get("oauth_verifier"))) {
				return StandInServer.Reply.text(401, "text/plain", "Invalid request token");
			}
			requestTokens.remove(token);
			access = user(viewer).getLong("id") + "-" + newToken();
			accessTokens.add(access);
		}
		return StandInServer.Reply.text("text/html", "oauth_token=" + access + "&oauth_token_secret=" + secret
				+ "&user_id=" + user(viewer).getLong("id") + "&screen_name=" + viewer);
	}

	// ---- pictures ----

	/** A small PNG in a colour of its own for each path. */
	private static StandInServer.Reply picture(String key) throws IOException {
		// The real services serve the uploaded image; here each path gets a 48 by 48 square whose
		// colour is the low 24 bits of the path's hash, so the same path always gives the same
		// colour.
		return new StandInServer.Reply(200, "image/png", Png.solid(key.hashCode() & 0xFFFFFF, 48, 48));
	}
}
