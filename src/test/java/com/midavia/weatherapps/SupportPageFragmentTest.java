/*
 * Tests SupportPageFragment against a local JDK HttpServer that serves a page with header, main
 * and footer, a page without a main element, and, in one test, a slow page. A bare
 * AppCompatActivity hosts the fragment with title and url arguments. open() waits until the
 * content view no longer shows the loading string. The tests then check which part of the HTML is
 * shown, the rewritten mail link and where link taps go. One test removes the fragment before its
 * request ends and waits for the request to finish.
 */
package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.RequestQueueManager;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SupportPageFragmentTest {

    /**
     * Only the main element may be shown. The header and footer text must not appear, and the id
     * after the Support Id line is replaced.
     */
    private static final String PAGE = "<html><body><header>Menu</header><main id=\"help\"><p>How to use</p>"
            + "<a href=\"mailto:support@mail.example\">Write to us</a> My Support Id is:<br>A1B2C3</main>"
            + "<footer>Footer</footer></body></html>";
    /**
     * Has no main element, so the fragment must report a load failure.
     */
    private static final String OTHER = "<html><body><h1>Service unavailable</h1></body></html>";

    private HttpServer server;

    @Before
    public void servePage() throws Exception {
        // Port 0 lets the system pick a free port, and the URLs are built later from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/help.html", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/other.html", exchange -> {
            // String length is used as the byte count, which holds because this page is ASCII.
            exchange.sendResponseHeaders(200, OTHER.length());
            exchange.getResponseBody().write(OTHER.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    private AppCompatActivity activity;

    /** The page at this path as SettingsFragment opens it, once its text is no longer "loading". */
    private TextView open(String path) throws InterruptedException {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The user id U42 saved in user_settings is what must appear after the Support Id text and
        // in the mail subject.
        activity.getSharedPreferences("user_settings", 0).edit().putString("user_id", "U42").commit();
        SupportPageFragment page = new SupportPageFragment();
        Bundle args = new Bundle();
        args.putString("title", "Help");
        args.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        TextView content = activity.findViewById(R.id.txt_page_content);
        String loading = activity.getString(R.string.loading_message);
        // The page loads asynchronously, so the test polls until the text changes.
        Wait.until("the page loaded", () -> !loading.contentEquals(content.getText()));
        return content;
    }

    @Test
    public void showsOnlyThePagesMainPartWithThePersonalisedMailLink() throws Exception {
        TextView content = open("/help.html");
        String text = content.getText().toString();
        // The <br> turns into a newline, and the page's own id is replaced by the stored U42.
        assertTrue(text, text.contains("How to use") && text.contains("My Support Id is:\nU42"));
        assertFalse(text, text.contains("Menu") || text.contains("Footer"));

        // The mailto is rewritten to the support address, with a subject carrying the user id and
        // a version in brackets.
        String mail = "mailto:help@mail.example?subject=Grumpy Cat Weather Help! - U42 (6.0.3)";
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(mail, links[0].getURL());

        // A tap on the mail link opens a composer to the support address, any other link a browser.
        SupportPageFragment.UrlClickMethod taps = (SupportPageFragment.UrlClickMethod) content.getMovementMethod();
        taps.onLinkClicked(links[0].getURL());
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals(mail, composer.getData().toString());
        taps.onLinkClicked("https://app-site.example/privacy.html");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // A relative link, which no app opens, does nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        taps.onLinkClicked("/faq.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPageWithoutItsMainPartFailsToLoad() throws Exception {
        assertEquals("Failed to load", open("/other.html").getText().toString());
    }

    @Test
    public void aPageLeftBeforeItArrivesIsDropped() throws Exception {
        // Holds the slow response until the fragment has been removed.
        CountDownLatch left = new CountDownLatch(1);
        server.createContext("/slow.html", exchange -> {
            try {
                // An interrupt is swallowed, and the response is still sent.
                left.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, PAGE.length());
            exchange.getResponseBody().write(PAGE.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SupportPageFragment page = new SupportPageFragment();
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.html");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RequestQueue queue = RequestQueueManager.getInstance().getRequestQueue(activity);
        AtomicBoolean finished = new AtomicBoolean();
        RequestQueue.RequestEventListener events = (request, event) -> {
            // Reacts only to the fragment's own request, matched by its tag.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && "SettingsWebScrapeFragment".equals(request.getTag())) {
                finished.set(true);
            }
        };
        queue.addRequestEventListener(events);
        try {
            // Without the page, its response must not reach it (requireContext would throw).
            activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            // The response is released only after removal, so it reaches a detached fragment.
            left.countDown();
            Wait.until("the page's request done", finished::get);
        } finally {
            // Released again in finally so the server thread is not left waiting if the wait
            // fails; a second countDown has no effect.
            left.countDown();
            queue.removeRequestEventListener(events);
        }
    }

    @Test
    public void aPageThatFailsToLoadSaysSo() throws Exception {
        // No context is registered for this path, so the server answers 404 and the fragment must
        // show the failure text.
        assertEquals("Failed to load", open("/missing.html").getText().toString());
    }
}
