/*
 * Resolves a playlist link to a stream address. The constructor fetches the playlist with OkHttp,
 * skipping the cache, and keeps the first http or https URL whose host is a dotted numeric address
 * followed by a port. The request runs on OkHttp's dispatcher thread, but a CountDownLatch makes
 * the constructor wait for the callback, so getStationUrl can be read as soon as construction
 * returns. The result is null when the request fails or no URL matches.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.App;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class M3UParser {

    private final OkHttpClient httpClient = new OkHttpClient();
    private final String M3UUrl;
    /**
     * Written by the callback thread and read after the latch is released; stays null unless a URL
     * matched.
     */
    private String goodUrl;

    public M3UParser(String M3UUrl) {

        this.M3UUrl = M3UUrl;
        try {
            // The constructor does not return until the HTTP call has been handled.
            this.goodUrl = parseHttpStream();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String getStationUrl() {
        return this.goodUrl;
    }

    private String parseHttpStream() throws InterruptedException {
        Request request = new Request.Builder()
                .url(this.M3UUrl)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        // A count of one means await returns after the first countDown from any branch. Further
        // countDown calls once the count is zero change nothing.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                countDownLatch.countDown();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    countDownLatch.countDown();
                    throw new IOException("Unexpected code " + response);
                } else {
                    try {
                        String body = Objects.requireNonNull(response.body()).string();
                        List<String> urls = new ArrayList<>();

                        Matcher m = Pattern.compile("(http|https)://\\d+.\\d+.\\d+.\\d+:\\d+").matcher(body);
                        while (m.find()) {
                            Log.d("RADIOURL: ", m.group());
                            urls.add(m.group());
                        }
                        try {
                            // The first match wins. If nothing matched, get throws, goodUrl stays
                            // null and the latch is released in the catch.
                            goodUrl = urls.get(0);
                        } catch (IndexOutOfBoundsException e) {
                            countDownLatch.countDown();
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        countDownLatch.countDown();
                        throw new IOException("Unexpected string " + Objects.requireNonNull(response.body()).string());
                    }
                    countDownLatch.countDown();
                }

            }
        });
        countDownLatch.await();

        return goodUrl;
    }
}
