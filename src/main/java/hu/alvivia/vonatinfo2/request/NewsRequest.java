/*
 * Fetches news articles. With newsId set, it asks for that one article; with null, it asks for the
 * full list. The body is written as hand-built JSON, and processResponse stores any non-null
 * article list.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.NewsArticle;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Hírek lekérdezése; azonosító megadásakor csak az adott hír részleteié.
 */
public final class NewsRequest extends ApiRequest {
    /**
     * Starts as an empty list and is only replaced by a non-null list, so readers never see null
     * here.
     */
    public List<NewsArticle> news = new ArrayList<>();

    private String newsId;

    public NewsRequest(String newsId) {
        this.newsId = newsId;
        responseClass = NewsResponse.class;
    }

    private static final String url = VonatInfo.serverUrl + "GetHirek";

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));

        String paramSection;
        // With an id, HirID narrows the query to that article.
        if (newsId != null)
            paramSection = "{ \"HirID\":\"" + newsId + "\", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}";
        else
            paramSection = "{ \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}";

        writeBody(urlConnection, paramSection);

        return urlConnection;
    }

    @Override
    public final void processResponse(Object newsResponse) {
        NewsResponse response = (NewsResponse) newsResponse;
        // A missing Hirek list keeps the earlier list. An empty one replaces it.
        if (response != null && response.news != null)
            news = response.news;
    }

    /**
     * Maps the reply with Gson. Uzenetek carries the notices that getItems returns, and Hirek
     * carries the articles.
     */
    class NewsResponse implements ListProvider {
        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @SerializedName("Hirek")
        private List<NewsArticle> news;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }
}
