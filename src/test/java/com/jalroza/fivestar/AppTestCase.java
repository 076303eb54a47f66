package com.jalroza.fivestar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jalroza.apistub.ApiServer;
import com.jalroza.sstt.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the API stand-in is the app's HTTP proxy; helpers to wait on the main looper,
 * to start the launcher activity as Android does, and to fill the store through ChannelFetcher.
 */
public abstract class AppTestCase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetStatics() {
        MyApplication.osdMessageShowing = false;
        MyApplication.selectedCategoryId = 1;
        // Volley's queue and image loader outlive a test, and with them answers and image deliveries
        // that the test's reset looper dropped: each test starts with its own, as a new process would
        VolleySingleton volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "instance");
        if (volley != null) {
            volley.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            volley.getRequestQueue().stop();
        }
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static int requestCount(String part) {
        int count = 0;
        for (String query : server.getRequests()) {
            if (query.contains(part)) count++;
        }
        return count;
    }

    protected static void waitForRequest(final String part, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestCount(part) >= count;
            }
        });
    }

    /**
     * Serves on 127.0.0.1 /N.png, a PNG image N pixels wide, and any other path's bytes as given;
     * a request for the held path is answered only once the gate opens.
     */
    protected static HttpServer fileServer(final String held, final CountDownLatch gate, final byte[] other) throws IOException {
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.setExecutor(Executors.newCachedThreadPool());
        files.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                try {
                    if (path.equals(held)) gate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (path.endsWith(".png")) {
                    ImageIO.write(new BufferedImage(Integer.parseInt(path.replaceAll("\\D", "")), 1, BufferedImage.TYPE_INT_RGB), "png", body);
                } else {
                    body.write(other);
                }
                exchange.sendResponseHeaders(200, body.size());
                body.writeTo(exchange.getResponseBody());
                exchange.close();
            }
        });
        files.start();
        return files;
    }

    /** Watches for the end, delivered or cancelled, of the app's next Volley request whose URL holds part. */
    protected static class RequestEnd implements RequestQueue.RequestFinishedListener<Object> {
        private final String part;
        private volatile boolean ended;

        protected RequestEnd(String part) {
            this.part = part;
            VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(this);
        }

        @Override
        public void onRequestFinished(Request<Object> request) {
            if (request.getUrl().contains(part)) ended = true;
        }

        /** Runs the main looper until that request has ended. */
        protected void await() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ended;
                }
            });
            VolleySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(this);
        }
    }

    /** Width of the bitmap that the view shows, 0 for none. */
    protected static int shownWidth(ImageView image) {
        boolean shown = image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        return shown ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * As recycling does, binds a new row of the list to item 0, whose image (base/2.png) the gate
     * holds, then to item 1 (base/3.png); returns the width of the image that the row shows once
     * the held one has come.
     */
    protected static int widthAfterRebind(RecyclerView list, String base, CountDownLatch gate) throws Exception {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        final ImageView image = (ImageView) row.itemView.findViewById(R.id.image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownWidth(image) == 3;
            }
        });
        RequestEnd held = new RequestEnd(base + "/2.png");
        gate.countDown();
        held.await();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the image loader's batch delay
        return shownWidth(image);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    protected static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        main.setClassName(app(), launcher.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** The texts (or, when empty, hints) of the visible TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Stores the stand-in's categories and channels through the app's own ChannelFetcher. */
    protected static void loadChannels() throws Exception {
        final boolean[] ready = {false};
        new ChannelFetcher(new ChannelFetcher.Callback() {
            @Override
            public void onReady() {
                ready[0] = true;
            }

            @Override
            public void onError() {
                fail("channels not loaded");
            }
        }).start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready[0];
            }
        });
    }
}
