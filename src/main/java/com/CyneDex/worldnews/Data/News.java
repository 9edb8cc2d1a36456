package com.CyneDex.worldnews.Data;

/**
 * One article as the news server sends it. publishedAt is UTC time as "yyyy-MM-ddTHH:mm:ssZ",
 * and urlToImage may be empty.
 */
public class News {
    private String title;
    private String sourceName;
    private String publishedAt;
    private String url;
    private String urlToImage;

    public News(String title, String sourceName, String publishedAt, String url, String urlToImage) {
        this.title = title;
        this.sourceName = sourceName;
        this.publishedAt = publishedAt;
        this.url = url;
        this.urlToImage = urlToImage;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlToImage() {
        return urlToImage;
    }
}
