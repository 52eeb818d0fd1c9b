// Stand-in for the internet the phone talks to: one HTTP server that the emulator reaches as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort) and that dispatches by host to the stand-ins (Twitter API + OAuth, bit.ly, twitpic, ad service).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests arrive in proxy form ("GET http://api.twitter.com/1/... HTTP/1.1"); the host of that
 * absolute URI picks the stand-in: api.twitter.com, search.twitter.com, a0.twimg.com ->
 * StubTwitterApi (StubOAuth for api.twitter.com/oauth/...); api.bit.ly, bit.ly -> StubShortener;
 * twitpic.com -> StubImageHost; ads.example.com -> StubAdService. Any other host gets 502.
 * All of them share one StubState, seeded from stubs/server/seed-accounts.txt.
 *
 * Start: {@code java -cp target/test-classes StubServer [port]} (default 8099, 0 = any free
 * port); the first line printed is the port.
 */
public final class StubServer {

    static final int DEFAULT_PORT = 8099;

    private final HttpServer http;
    private final ExecutorService pool;
    private final StubState state;
    private final StubTwitterApi twitter;
    private final StubOAuth oauth;
    private final StubShortener shortener;
    private final StubImageHost images;
    private final StubAdService ads;

    private StubServer(int port, StubState state) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.state = state;
        this.twitter = new StubTwitterApi(state);
        this.oauth = new StubOAuth(state);
        this.shortener = new StubShortener(state);
        this.images = new StubImageHost(state, twitter);
        this.ads = new StubAdService(state);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            StubRequest r = null;
            try {
                r = new StubRequest(ex);
                dispatch(r);
            } catch (Throwable e) {
                StringWriter w = new StringWriter();
                e.printStackTrace(new PrintWriter(w));
                System.out.println("[stub] failure: " + w);
                try {
                    if (r != null && !r.answered()) {
                        r.error(500, "Internal error: " + e);
                    } else if (r == null) {
                        ex.sendResponseHeaders(500, -1);
                    }
                } catch (IOException ignored) {
                    // the client is gone
                }
            } finally {
                ex.close();
            }
        });
    }

    /** Starts a server with freshly seeded state on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port, StubState.load());
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The state behind the stand-ins, for tests that look at what a request changed. */
    StubState getState() {
        return state;
    }

    private void dispatch(StubRequest r) throws IOException {
        if (StubImageHost.serves(r)) {
            images.handle(r);
        } else if (StubShortener.serves(r)) {
            shortener.handle(r);
        } else if (StubAdService.serves(r)) {
            ads.handle(r);
        } else if (StubOAuth.serves(r)) {
            oauth.handle(r);
        } else if (StubTwitterApi.serves(r)) {
            twitter.handle(r);
        } else {
            r.text(502, "text/plain; charset=utf-8", "No stand-in answers for host " + r.host + "\n");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println(s.getPort());
        String portFile = System.getProperty("stub.portFile");
        if (portFile != null) {
            Files.write(Paths.get(portFile), (s.getPort() + "\n").getBytes("US-ASCII"));
        }
        System.out.println("[stub] stand-in server on 127.0.0.1:" + s.getPort()
            + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + "); "
            + s.state.users.size() + " seeded users, " + s.state.statuses.size() + " statuses");
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
