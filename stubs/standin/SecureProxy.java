/*
 * Stand-in server (see StandInServer), its https side, for the app's https URLs (Twitter's OAuth
 * steps). StandInServer.start() points the JVM's https.proxyHost / https.proxyPort at the tunnel
 * here: it takes the client's CONNECT and joins the connection to an https server on 127.0.0.1
 * that answers with the stand-in's own handler, so the app keeps its URLs. The server's
 * certificate is made at start with the JDK's keytool for the hosts below, and is the one the
 * JVM's https connections trust while this stand-in is the started one.
 */
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class SecureProxy {
	/** The https hosts the app calls. */
	private static final String HOSTS = "dns:api.twitter.com";
	private static final char[] PASSWORD = "standin".toCharArray();

	private final HttpsServer server;
	private final ServerSocket tunnel;
	private final SSLContext context;

	SecureProxy(HttpHandler handler) throws IOException {
		context = context();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::accept, "standin-tunnel");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Makes the JVM's https connections trust this server's key. Each Robolectric sandbox has its
	 * own stand-in, and the JVM's default is shared: the sandbox that starts last would win.
	 */
	void install() {
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	int port() {
		return tunnel.getLocalPort();
	}

	/** A TLS context with a new self-signed key for HOSTS, trusting that key alone. */
	private static SSLContext context() throws IOException {
		try {
			File dir = Files.createTempDirectory("standin-tls").toFile();
			File store = new File(dir, "standin.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=standin", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
					.redirectErrorStream(true).start();
			keytool.getInputStream().readAllBytes();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, PASSWORD);
			}
			store.delete();
			dir.delete();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void accept() {
		while (true) {
			try {
				Socket client = tunnel.accept();
				Thread connection = new Thread(() -> connect(client), "standin-tunnel-connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the CONNECT request, answers it, then copies bytes both ways to the https server. */
	private void connect(Socket client) {
		try (Socket c = client; Socket upstream = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			int b;
			while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			// Whatever host and port the CONNECT names, the tunnel goes to the local https server,
			// where an HTTP proxy would connect to the named host.
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			c.getOutputStream().flush();
			Thread back = new Thread(() -> copy(upstream, c), "standin-tunnel-back");
			back.setDaemon(true);
			back.start();
			copy(c, upstream);
			back.join();
		} catch (IOException | InterruptedException e) {
			// the client or the server closed the connection
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed first
		}
	}
}
