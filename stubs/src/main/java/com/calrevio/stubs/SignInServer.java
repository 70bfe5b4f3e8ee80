/*
 * Stand-in for the OAuth 1.0a sign-in endpoints that twitter4j and linkedin-j call (a sign-in
 * service): a request token for the callback URL the app names, an authorize page that signs the
 * stand-in user in at once and redirects to that callback with the token and a verifier, and an
 * access token for a request token and its verifier. Twitter's endpoints are under twitter/,
 * LinkedIn's under uas/ (the paths name the step: request_token or requestToken, authorize or
 * authenticate, access_token or accessToken). Signatures are not checked; posts are not answered.
 */
package com.calrevio.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer extends StandInServer {
	/** The host stubs' LinkedInApiUrls.properties names; requests to it are sent here (see route). */
	public static final String LINKEDIN_HOST = "linkedin.stand-in";

	private final ThreadLocal<HttpExchange> exchange = new ThreadLocal<HttpExchange>();
	/** Request token → the callback URL it was asked for, and → its verifier once authorized. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		this.exchange.set(exchange);
		try {
			super.handle(exchange);
		} finally {
			this.exchange.remove();
		}
	}

	@Override
	protected Answer answer(Request request) throws Exception {
		String path = request.path;
		Map<String, String> oauth = oauthParameters(request);
		if (path.endsWith("/request_token") || path.endsWith("/requestToken")) {
			String callback = oauth.get("oauth_callback");
			if (callback == null) {
				return text(400, "oauth_callback missing");
			}
			String token = newToken();
			callbacks.put(token, callback);
			return form("oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
		}
		if (path.endsWith("/authorize") || path.endsWith("/authenticate")) {
			String token = request.params.get("oauth_token");
			String callback = token == null ? null : callbacks.get(token);
			if (callback == null) {
				return text(401, "unknown oauth_token");
			}
			String verifier = newToken();
			verifiers.put(token, verifier);
			String location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
					+ URLEncoder.encode(token, "UTF-8") + "&oauth_verifier=" + URLEncoder.encode(verifier, "UTF-8");
			exchange.get().getResponseHeaders().set("Location", location);
			return text(302, "<a href=\"" + location + "\">" + location + "</a>");
		}
		if (path.endsWith("/access_token") || path.endsWith("/accessToken")) {
			String token = oauth.get("oauth_token");
			String verifier = token == null ? null : verifiers.remove(token);
			if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
				return text(401, "oauth_token or oauth_verifier refused");
			}
			callbacks.remove(token);
			return form("oauth_token=" + newToken() + "&oauth_token_secret=" + newToken()
					+ "&user_id=1&screen_name=standin");
		}
		return null;
	}

	/**
	 * Sends the requests for LINKEDIN_HOST here as to an HTTP proxy: linkedin-j reads its endpoints
	 * from a properties file, which cannot name this server's port.
	 */
	public void route() {
		final ProxySelector system = ProxySelector.getDefault();
		if (system instanceof Route) {
			return;
		}
		ProxySelector.setDefault(new Route(system,
				new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(base()).getPort()))));
	}

	private static class Route extends ProxySelector {
		private final ProxySelector system;
		private final Proxy signIn;

		Route(ProxySelector system, Proxy signIn) {
			this.system = system;
			this.signIn = signIn;
		}

		@Override
		public List<Proxy> select(URI uri) {
			return LINKEDIN_HOST.equals(uri.getHost()) ? Collections.singletonList(signIn) : system.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
			system.connectFailed(uri, address, e);
		}
	}

	/** The oauth_ parameters of the Authorization header, with those of the query and form. */
	private Map<String, String> oauthParameters(Request request) throws IOException {
		Map<String, String> oauth = new HashMap<String, String>(request.params);
		String header = exchange.get().getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			for (String pair : header.substring(6).split(",")) {
				String[] nameValue = pair.trim().split("=", 2);
				if (nameValue.length == 2) {
					oauth.put(URLDecoder.decode(nameValue[0], "UTF-8"),
							URLDecoder.decode(nameValue[1].replaceAll("^\"|\"$", ""), "UTF-8"));
				}
			}
		}
		return oauth;
	}

	private static Answer form(String body) {
		return new Answer(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
