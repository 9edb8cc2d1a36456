/*
 * Drives MainActivity under Robolectric over real HTTP to a local server started from
 * stubs/NewsServer.java, which serves stubs/news.txt. Each test calls launch, which starts that
 * server only when nothing answers on the configured port, builds the activity and waits for the
 * first page. The loader threads post their results to the paused main looper, so waitFor and
 * settle advance that looper while real time passes. row, text and drawableId read views from rows
 * that are laid out. The expected counts and titles come from the data file, which the server
 * serves newest first in pages of 20.
 */
package com.CyneDex.worldnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyneDex.worldnews.Adapters.NewsAdapter;
import com.CyneDex.worldnews.Adapters.SearchResultAdapter;
import com.CyneDex.worldnews.Data.News;
import com.CyneDex.worldnews.Utils.TimeAgo;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the app does, through MainActivity against the news server's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The title and URL of the first row of the first category as the server sends it.
     */
    static final String TITLE = "Leaders meet for climate summit in Lisbon";
    static final String URL = "https://example.com/general/1";

    /** The host's part: the stand-in on the setting's port, Picasso's provider, the start. */
    static ActivityController<MainActivity> launch() throws Exception {
        // The port and host come from the same setting the app reads, so the test and the app
        // always reach the same server.
        java.net.URL url = new java.net.URL(RuntimeEnvironment.getApplication().getString(R.string.news_server_url));
        Process server = null;
        // Up to 100 connection attempts 100 ms apart, about 10 s. If none succeeds the loop simply
        // ends, and the wait below then times out.
        for (int i = 0; i < 100; i++) {
            // A connection that succeeds means something is listening; the socket is closed at
            // once by try-with-resources.
            try (Socket answered = new Socket(url.getHost(), url.getPort())) {
                break;
            } catch (IOException notYet) {
                if (server == null) {
                    // The server is started once, on the first refused connection, with the
                    // running JVM's java launcher, which runs a single source file directly;
                    // inheritIO puts the server's output into the test log.
                    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NewsServer.java",
                            String.valueOf(url.getPort()), "stubs/news.txt").inheritIO().start();
                    // The server process is destroyed when the test JVM exits, so it is shared by
                    // all tests in the run.
                    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                }
                Thread.sleep(100);
            }
        }
        // Picasso's get() takes its context from this provider, so the provider has to be set up
        // before any row loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup takes the activity through create, start and resume, but the first page arrives
        // later from a loader thread, so the test waits for rows.
        waitFor(() -> news(controller.get()).getAdapter().getItemCount() > 0);
        return controller;
    }

    /** Runs the main looper, and its clock, while real time passes, until done or 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms give about 10 s. idleFor advances the looper's clock and runs the
        // tasks posted by runOnUiThread; on timeout it returns quietly and the following assertion
        // fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** Lets what is under way arrive, a page that should not come too. */
    static void settle() throws InterruptedException {
        // A one-element array serves as a counter the lambda can change. The check is true on its
        // 21st call, so there are 20 rounds, about 500 ms, which is long enough for an extra page
        // to show up if one was asked for.
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 20);
    }

    static RecyclerView news(MainActivity activity) {
        return activity.findViewById(R.id.recyclerViewNews);
    }

    /** The view with the id in the row at position, scrolled into sight. */
    static <T extends View> T row(RecyclerView list, int position, int id) throws InterruptedException {
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition stays null until a layout pass, which runs only while
        // the looper is advanced.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String text(RecyclerView list, int position, int id) throws InterruptedException {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    static int drawableId(View view) {
        // An ImageView is judged by its drawable and any other view by its background; the shadow
        // reports the drawable resource it came from, so it can be compared with R.drawable ids.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /** The part of the title that has the highlight. */
    static String highlighted(TextView title) {
        Spanned text = (Spanned) title.getText();
        // Only the first BackgroundColorSpan is read; if the title has none, indexing [0] throws
        // and the test fails.
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void startShowsTheLabelsAndTheFirstCategory() throws Exception {
        MainActivity activity = launch().get();
        RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        String labels = "";
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            labels += text(categories, i, R.id.textViewCategory) + " ";
        }
        // Each label is followed by one space, so the expected string ends with a space.
        assertEquals("General Sports Technology Health Entertainment Business Science ", labels);
        // 20 is one full first page from the server.
        assertEquals(20, news(activity).getAdapter().getItemCount());
        assertEquals(TITLE, text(news(activity), 0, R.id.textViewTitle));
    }

    @Test
    public void choosingACategoryMovesTheHighlightAndShowsItsRows() throws Exception {
        MainActivity activity = launch().get();
        RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        row(categories, 2, R.id.textViewCategory).performClick();
        // The third category has two articles, so a count of 2 shows its list has replaced the
        // first category's.
        waitFor(() -> news(activity).getAdapter().getItemCount() == 2);
        assertEquals(R.drawable.rounded_textview_selected_category, drawableId(row(categories, 2, R.id.textViewCategory)));
        assertEquals(R.drawable.rounded_textview_not_selected_category, drawableId(row(categories, 0, R.id.textViewCategory)));
        assertEquals("New phone chips use less power", text(news(activity), 0, R.id.textViewTitle));
    }

    @Test
    public void aRowShowsItsArticle() throws Exception {
        RecyclerView list = news(launch().get());
        assertEquals("World Daily", text(list, 0, R.id.textViewSourceName));
        long publishedAt = Instant.parse("2026-12-15T09:00:00Z").toEpochMilli();
        // The expected text comes from TimeAgo for the same instant, so the check holds whatever
        // the current time is.
        assertEquals(TimeAgo.getTimeAgo(publishedAt), text(list, 0, R.id.textViewPublishedAt));
        assertEquals(R.drawable.ic_not_favourite_24, drawableId(row(list, 0, R.id.imageViewFavourite)));
        // Row 0 has the stand-in's blue photo, row 1 no image URL and so breaking_news.
        assertEquals(Color.rgb(0x15, 0x65, 0xC0), centre(list, 0));
        assertEquals(Color.rgb(0xD3, 0x2F, 0x2F), centre(list, 1));
        ((NewsAdapter) list.getAdapter()).setNewsList(List.of(new News(TITLE, "", "2026-12-15", URL, "")));
        // A publishedAt without its time part gives an empty time text in the row.
        assertEquals("", text(list, 0, R.id.textViewPublishedAt));
    }

    static int centre(RecyclerView list, int position) throws InterruptedException {
        ImageView icon = row(list, position, R.id.imageViewIcon);
        // The wait lasts until the loaded 640-pixel-wide bitmap is in the view, and the colour is
        // then read at x = 320, half that width.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 640);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(320, 180);
    }

    @Test
    public void theLastRowsLoadTheNextPageOnce() throws Exception {
        RecyclerView list = news(launch().get());
        loadSecondPage(list);
        // 22 is the 20 rows of page 1 plus the 2 rows of page 2, so a page loaded twice would give
        // a larger count.
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals("New rules for street parking", text(list, 21, R.id.textViewTitle));
    }

    static void loadSecondPage(RecyclerView list) throws InterruptedException {
        // Binding row 19, the last one of page 1, triggers the bottom listener; settle then gives
        // a duplicate request time to land.
        row(list, 19, R.id.textViewTitle);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        settle();
    }

    @Test
    public void typingFiltersTheLoadedRows() throws Exception {
        MainActivity activity = launch().get();
        RecyclerView list = news(activity);
        loadSecondPage(list);
        SearchView searchView = activity.findViewById(R.id.searchView);
        searchView.setQuery("climate", false);
        // Three of the 22 loaded rows contain climate; no request goes to the server.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Climate protest fills the capital", text(list, 1, R.id.textViewTitle));
        // The highlight keeps the title's own case, so matching ignores case.
        assertEquals("Climate", highlighted(row(list, 1, R.id.textViewTitle)));
        searchView.setQuery("", false);
        settle();
        // Clearing the box restores every loaded row, including page 2.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void submittingSearchesTheServer() throws Exception {
        MainActivity activity = launch().get();
        RecyclerView list = news(activity);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("CLIMATE", true);
        // The list switches to the results adapter only after the first result page arrives.
        waitFor(() -> list.getAdapter() instanceof SearchResultAdapter);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Climate report warns of hotter summers", text(list, 4, R.id.textViewTitle));
        assertEquals("Climate", highlighted(row(list, 4, R.id.textViewTitle)));
        ((SearchResultAdapter) list.getAdapter()).setNewsList(List.of(new News(TITLE, "", "2026-12-15", URL, "")));
        assertEquals("", text(list, 0, R.id.textViewPublishedAt));
    }

    @Test
    public void tappingARowOpensTheArticle() throws Exception {
        MainActivity activity = launch().get();
        ((View) row(news(activity), 0, R.id.textViewTitle).getParent()).performClick();
        // Robolectric records started intents without launching them.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
    }

    @Test
    public void shareSendsTitleAndUrl() throws Exception {
        MainActivity activity = launch().get();
        row(news(activity), 0, R.id.imageViewShareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TITLE + "\n" + URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteIsToggledAndKept() throws Exception {
        ActivityController<MainActivity> controller = launch();
        row(news(controller.get()), 0, R.id.imageViewFavourite).performClick();
        settle();
        assertEquals(R.drawable.ic_favourite_filled_24, drawableId(row(news(controller.get()), 0, R.id.imageViewFavourite)));
        // recreate destroys the activity and builds a new one, so the filled icon afterwards shows
        // that favourites were read back from preferences.
        controller.recreate();
        waitFor(() -> news(controller.get()).getAdapter().getItemCount() > 0);
        assertEquals(R.drawable.ic_favourite_filled_24, drawableId(row(news(controller.get()), 0, R.id.imageViewFavourite)));
    }
}
