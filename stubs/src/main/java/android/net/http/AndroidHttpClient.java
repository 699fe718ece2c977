/*
 * Stand-in for the platform class android.net.http.AndroidHttpClient.
 * Why: the class was taken out of the Android SDK (it is absent from API 35, which this build
 * compiles and runs against), so it is given here, handing on to Apache httpclient 4.5
 * (org.apache.http, on the class path). Only what the app calls: newInstance(userAgent),
 * execute(HttpUriRequest) and close().
 *
 * Behaviour: the given User-Agent, 20 s connect and read timeouts, redirects not followed.
 * Sockets come from a small factory of its own (https over the default TLS, host name checked by
 * the TLS stack) instead of httpclient's, because android-all carries older copies of some
 * org.apache.http classes, which Robolectric loads first: SSLConnectionSocketFactory then fails
 * (NoSuchFieldError: INSTANCE), and httpclient's ConnectTimeoutException(IOException, HttpHost,
 * InetAddress...) is missing, so a connect timeout is reported here as an InterruptedIOException.
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient {

    private static final int TIMEOUT_MS = 20 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new Sockets(false))
                .register("https", new Sockets(true))
                .build();
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .setRedirectsEnabled(false)
                .build();
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(sockets))
                .setDefaultRequestConfig(config)
                .setUserAgent(userAgent)
                .disableRedirectHandling()
                .build();
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException ignored) {
            // Nothing more to release.
        }
    }

    /** Plain or TLS sockets; a TLS socket's host name is checked during the handshake. */
    private static final class Sockets implements LayeredConnectionSocketFactory {

        private final boolean tls;

        Sockets(boolean tls) {
            this.tls = tls;
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                                    InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress,
                                    HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            try {
                sock.connect(remoteAddress, connectTimeout);
            } catch (SocketTimeoutException e) {
                sock.close();
                InterruptedIOException timeout =
                        new InterruptedIOException("connect to " + host + " timed out");
                timeout.initCause(e);
                throw timeout;
            }
            if (!tls) {
                return sock;
            }
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port,
                                          HttpContext context) throws IOException {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    }
}
