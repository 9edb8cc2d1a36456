/*
 * Wires the category strip and the search box to one RecyclerView and fills that list from the
 * news server's JSON. showCategory and search first store the category or query and reset its page
 * counter, then call loadNews, which runs readNews on a new thread and passes the parsed list back
 * on the main thread. Later pages are built from the same stored category or query, so those
 * fields must be set before any page is asked for. Bottom-of-list events from either adapter go
 * through loadNextPage, which shares the isLoading flag with loadNews. Favourites are article
 * titles kept in a static set that is loaded from and saved to the activity's private preferences.
 */
package com.CyneDex.worldnews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyneDex.worldnews.Adapters.CategoryAdapter;
import com.CyneDex.worldnews.Adapters.NewsAdapter;
import com.CyneDex.worldnews.Adapters.SearchResultAdapter;
import com.CyneDex.worldnews.Data.News;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * The category strip, the search box and one list that shows either the feed of the chosen
 * category (newsAdapter) or the results of a search (searchResultAdapter). Articles are read a
 * page at a time from the news server that the news_server_url setting names.
 */
public class MainActivity extends Activity {
    /**
     * Static, so isFavourite can be asked without an instance; it is keyed by title, so two
     * articles with the same title share one favourite state.
     */
    private static Set<String> favourites = new HashSet<>();
    private CategoryAdapter categoryAdapter;
    private NewsAdapter newsAdapter;
    private SearchResultAdapter searchResultAdapter;
    private RecyclerView recyclerViewNews;
    /**
     * The current category and query are read again each time a page path is built, so a later
     * page always follows the last choice.
     */
    private String category;
    private String q;
    /**
     * Each counter holds the last page added to its list: it is reset to 1 by showCategory or
     * search and raised only when a non-empty next page arrives.
     */
    private int newsPage;
    private int searchPage;
    /**
     * Read and written only on the main thread: it is set in loadNextPage and cleared in the
     * main-thread callback of every loadNews, including first-page loads and failed ones.
     */
    private boolean isLoading;

    public static boolean isFavourite(String title) {
        return favourites.contains(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The set that getStringSet returns must not be modified, so it is copied; on first run
        // the default empty set gives no favourites.
        favourites = new HashSet<>(getPreferences(MODE_PRIVATE).getStringSet("favourites", new HashSet<String>()));

        categoryAdapter = new CategoryAdapter(getString(R.string.category_general),
                getString(R.string.category_sports), getString(R.string.category_technology),
                getString(R.string.category_health), getString(R.string.category_entertainment),
                getString(R.string.category_business), getString(R.string.category_science));
        RecyclerView recyclerViewCategory = findViewById(R.id.recyclerViewCategory);
        // A horizontal layout makes the categories a single scrolling row above the news list.
        recyclerViewCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewCategory.setAdapter(categoryAdapter);

        newsAdapter = new NewsAdapter();
        searchResultAdapter = new SearchResultAdapter();
        recyclerViewNews = findViewById(R.id.recyclerViewNews);
        recyclerViewNews.setLayoutManager(new LinearLayoutManager(this));

        categoryAdapter.setOnClickCategoryListener(new CategoryAdapter.onClickCategoryListener() {
            @Override
            public void onClickCategory(int position) {
                // The new position is stored first, then every category row is redrawn so the old
                // highlight is cleared, and only then does the feed load.
                categoryAdapter.setSelectedCategoryPosition(position);
                categoryAdapter.notifyDataSetChanged();
                showCategory(categoryAdapter.getCategoryById(position));
            }
        });

        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true tells SearchView the submit is handled, so it does no default
                // action of its own.
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text change, including clearing the box, switches the list back from search
                // results to the feed and filters only the rows already loaded.
                recyclerViewNews.setAdapter(newsAdapter);
                newsAdapter.setQueryText(newText);
                newsAdapter.getFilter().filter(newText);
                return true;
            }
        });

        newsAdapter.setOnComeToBottomListener(new NewsAdapter.onComeToBottomListener() {
            @Override
            public void onComeToBottom() {
                // Asks for newsPage + 1 without raising the counter. After the first page, for
                // example, it asks for page 2, and newsPage becomes 2 only if that page has
                // articles, so a failed request is asked again on the next bottom event.
                loadNextPage(headlinesPath(newsPage + 1), new onNewsLoadedListener() {
                    @Override
                    public void onNewsLoaded(List<News> nextPage) {
                        // Past the last page nothing is added: the rebind would ask again.
                        if (!nextPage.isEmpty()) {
                            newsPage++;
                            newsAdapter.addAll(nextPage);
                        }
                    }
                });
            }
        });
        searchResultAdapter.setOnComeToBottomListener(new SearchResultAdapter.onComeToBottomListener() {
            @Override
            public void onComeToBottom() {
                loadNextPage(searchPath(searchPage + 1), new onNewsLoadedListener() {
                    @Override
                    public void onNewsLoaded(List<News> nextPage) {
                        if (!nextPage.isEmpty()) {
                            searchPage++;
                            searchResultAdapter.addAll(nextPage);
                        }
                    }
                });
            }
        });

        newsAdapter.setOnNewsClickListener(new NewsAdapter.onNewsClickListener() {
            @Override
            public void onNewsClick(int position) {
                // The position indexes the adapter's own list as returned by getNewsList at the
                // time of the click.
                openNews(newsAdapter.getNewsList().get(position));
            }
        });
        searchResultAdapter.setOnNewsClickListener(new SearchResultAdapter.onNewsClickListener() {
            @Override
            public void onNewsClick(int position) {
                openNews(searchResultAdapter.getNewsList().get(position));
            }
        });

        newsAdapter.setOnShareButtonClickListener(new NewsAdapter.onShareButtonClickListener() {
            @Override
            public void onShareButtonClick(int position) {
                shareNews(newsAdapter.getNewsList().get(position));
            }
        });
        searchResultAdapter.setOnShareButtonClickListener(new SearchResultAdapter.onShareButtonClickListener() {
            @Override
            public void onShareButtonClick(int position) {
                shareNews(searchResultAdapter.getNewsList().get(position));
            }
        });

        newsAdapter.setOnFavouriteButtonClickListener(new NewsAdapter.onFavouriteButtonClickListener() {
            @Override
            public void onFavouriteButtonClick(int position) {
                toggleFavourite(newsAdapter.getNewsList().get(position));
                // Only this row is rebound, so its favourite icon is drawn again from the updated
                // set.
                newsAdapter.notifyItemChanged(position);
            }
        });
        searchResultAdapter.setOnFavouriteButtonClickListener(new SearchResultAdapter.onFavouriteButtonClickListener() {
            @Override
            public void onFavouriteButtonClick(int position) {
                toggleFavourite(searchResultAdapter.getNewsList().get(position));
                searchResultAdapter.notifyItemChanged(position);
            }
        });

        // The first category is loaded at start, so the list shows the first page of that category
        // without any tap.
        showCategory(categoryAdapter.getCategoryById(0));
    }

    private void showCategory(String category) {
        this.category = category;
        // The counter is reset before the load so the next-page request made after these rows asks
        // for page 2 of this category.
        newsPage = 1;
        // The feed adapter is attached at once and shows its previous rows until the new list
        // arrives.
        recyclerViewNews.setAdapter(newsAdapter);
        loadNews(headlinesPath(1), new onNewsLoadedListener() {
            @Override
            public void onNewsLoaded(List<News> newsList) {
                newsAdapter.setNewsList(newsList);
            }
        });
    }

    private void search(final String query) {
        // q and searchPage change at once, while the results adapter is filled and attached only
        // when the first page arrives; a failed search leaves the current list on screen.
        q = query;
        searchPage = 1;
        loadNews(searchPath(1), new onNewsLoadedListener() {
            @Override
            public void onNewsLoaded(List<News> newsList) {
                searchResultAdapter.setQ(query);
                searchResultAdapter.setNewsList(newsList);
                recyclerViewNews.setAdapter(searchResultAdapter);
            }
        });
    }

    private String headlinesPath(int page) {
        // Uri.encode percent-encodes the value, and readNews appends this relative path directly
        // to the news_server_url setting, so that setting has to end with a slash. For category
        // "General" and page 2 the path is headlines?category=General&page=2.
        return "headlines?category=" + Uri.encode(category) + "&page=" + page;
    }

    private String searchPath(int page) {
        return "search?q=" + Uri.encode(q) + "&page=" + page;
    }

    private void openNews(News news) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl())));
    }

    private void shareNews(News news) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + "\n" + news.getUrl());
        // A null title gives the system chooser with no heading; the ACTION_SEND intent travels
        // inside it, so the user picks the target app every time.
        startActivity(Intent.createChooser(intent, null));
    }

    private void toggleFavourite(News news) {
        // Set.remove returns true only if the title was present, so one call both tests and
        // removes, and the title is added back only when it was absent.
        if (!favourites.remove(news.getTitle())) {
            favourites.add(news.getTitle());
        }
        // A copy is stored so the set handed to preferences is not the one that later toggles
        // change; apply writes in the background without blocking the click.
        getPreferences(MODE_PRIVATE).edit().putStringSet("favourites", new HashSet<>(favourites)).apply();
    }

    /** Pages asked for while one loads are ignored, as the adapters ask. */
    private void loadNextPage(String path, onNewsLoadedListener onNewsLoadedListener) {
        // Only next-page requests pass through this flag; a first-page load from showCategory or
        // search is never blocked by it, but its completion still clears the flag.
        if (!isLoading) {
            isLoading = true;
            loadNews(path, onNewsLoadedListener);
        }
    }

    /**
     * Called only on the main thread and only with a non-null list.
     */
    private interface onNewsLoadedListener {
        void onNewsLoaded(List<News> newsList);
    }

    /**
     * Reads the page on a background thread and hands it to the listener on the main thread. A
     * failed request prints its stack trace and leaves the lists as they were.
     */
    private void loadNews(final String path, final onNewsLoadedListener onNewsLoadedListener) {
        // Each request gets its own thread and nothing cancels it, so callbacks run in the order
        // the requests finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // null marks a failed read, which the main-thread step below tells apart from an
                // empty page.
                List<News> newsList = null;
                try {
                    newsList = readNews(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the inner Runnable can only capture effectively
                // final locals.
                final List<News> loadedNewsList = newsList;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the null check, so a failed next-page request
                        // can be retried on the next bottom event.
                        isLoading = false;
                        if (loadedNewsList != null) {
                            onNewsLoadedListener.onNewsLoaded(loadedNewsList);
                        }
                    }
                });
            }
        }).start();
    }

    private List<News> readNews(String path) throws Exception {
        String body;
        // URL.openStream makes a plain GET; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream inputStream = new URL(getString(R.string.news_server_url) + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw, which loadNews treats as a
            // failed read.
            body = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
        }
        // The body must be a JSON object with an articles array; otherwise this throws, and the
        // whole page counts as failed.
        JSONArray articles = new JSONObject(body).getJSONArray("articles");
        List<News> newsList = new ArrayList<>();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            // getString makes title, sourceName, publishedAt and url required, so one article
            // missing any of them fails the page, while optString gives an empty string when
            // urlToImage is absent.
            newsList.add(new News(article.getString("title"), article.getString("sourceName"),
                    article.getString("publishedAt"), article.getString("url"), article.optString("urlToImage")));
        }
        return newsList;
    }
}
