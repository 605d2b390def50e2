/*
 * Sends one HTTP request per call, either a form-encoded POST or a GET with a query string, and
 * returns the response body as UTF-8 text. Both methods build a fresh client from the same
 * builder, with automatic retries off and fixed timeouts. They turn the parameter map into
 * name-value pairs through one helper and close the client and the response with
 * try-with-resources. Any status other than exactly 200 becomes an IOException carrying the reason
 * phrase.
 */
package com.lorlatec.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {


    public static String postForm(String url, Map<String, Object> parameters) throws IOException {

        try (CloseableHttpClient client = httpClientBuilder().build()) {

            HttpPost request = new HttpPost(url);

            List<NameValuePair> nameValuePairList = nameValuePairs(parameters);

            request.setEntity(new UrlEncodedFormEntity(nameValuePairList, StandardCharsets.UTF_8));

            try (CloseableHttpResponse response = client.execute(request)) {
                int statusCode = response.getStatusLine().getStatusCode();

                // Only 200 counts as success, so 201 or 204 also throw, and the body of an error
                // response is never read.
                if (200 != statusCode) {
                    throw new IOException("Http request error, error message : [" + response.getStatusLine().getReasonPhrase() + "]");
                }

                // A response with no entity yields an empty string rather than null.
                return Objects.isNull(response.getEntity()) ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8.toString());
            }
        }
    }

    public static String get(String url, Map<String, Object> parameters) throws IOException {
        try (CloseableHttpClient client = httpClientBuilder().build()) {

            // The parameters go into the query string, encoded as postForm encodes its form.
            HttpGet request = new HttpGet(url + "?" + URLEncodedUtils.format(nameValuePairs(parameters), StandardCharsets.UTF_8));

            try (CloseableHttpResponse response = client.execute(request)) {
                int statusCode = response.getStatusLine().getStatusCode();

                if (200 != statusCode) {
                    throw new IOException("Http request error, error message : [" + response.getStatusLine().getReasonPhrase() + "]");
                }

                return Objects.isNull(response.getEntity()) ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8.toString());
            }
        }
    }

    private static List<NameValuePair> nameValuePairs(Map<String, Object> parameters) {
        // Each value is cast to String, so a map holding a Long or any other non-String value
        // fails with ClassCastException before any request is sent. The map itself must not be
        // null.
        return parameters.entrySet().stream().map(e -> new BasicNameValuePair(e.getKey(), (String) e.getValue())).collect(Collectors.toList());
    }

    private static HttpClientBuilder httpClientBuilder() {
        return HttpClients.custom().disableAutomaticRetries().setDefaultRequestConfig(defaultRequestConfig());
    }

    private static RequestConfig defaultRequestConfig() {
        // Values are in milliseconds: 30 s to connect, 60 s of socket inactivity while reading,
        // and 5 s to lease a connection from the client's pool.
        return RequestConfig.custom().setConnectTimeout(30000).setSocketTimeout(60000).setConnectionRequestTimeout(5000).build();
    }

}
