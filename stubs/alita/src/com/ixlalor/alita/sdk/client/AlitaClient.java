// Stand-in for the maker's gateway client library (not served): see stubs/alita/README.md.
package com.ixlalor.alita.sdk.client;

import com.google.gson.Gson;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.SdkAuthorizeRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.alita.sdk.response.SdkAuthorizeResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts forms to the gateway at url: {@code oauth/token}, {@code oauth/authorize/sdk} and
 * {@code api/router} (one business method a call), and reads the JSON answers. The private key
 * is taken but not used: the stand-in gateway checks no signature.
 */
public class AlitaClient {
    private final String mUrl;
    private final String mClientId;
    private final String mClientSecret;
    private final Gson mGson = new Gson();

    public AlitaClient(String url, String clientId, String clientSecret, String privateKey) {
        mUrl = url.endsWith("/") ? url : url + "/";
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    public TokenResponse getAccessToken(TokenRequest request) {
        Map<String, String> form = clientForm();
        form.put("client_secret", mClientSecret);
        form.put("grant_type", request.getGrantType().getValue());
        putIfSet(form, "scope", request.getScope());
        putIfSet(form, "code", request.getCode());
        return mGson.fromJson(post("oauth/token", form), TokenResponse.class);
    }

    public SdkAuthorizeResponse getSdkAuthorizeCode(SdkAuthorizeRequest request) {
        Map<String, String> form = clientForm();
        form.put("response_type", request.getResponseType().getValue());
        putIfSet(form, "user_token", request.getUserToken());
        form.put("client_type", request.getClientType().name());
        return mGson.fromJson(post("oauth/authorize/sdk", form), SdkAuthorizeResponse.class);
    }

    public <T extends CommonResponse> T execute(BaseRequest<T> request, String accessToken) {
        Map<String, String> form = clientForm();
        form.putAll(request.createRequestForm().getForm());
        form.put("access_token", accessToken);
        String body = post("api/router", form);
        T response = mGson.fromJson(body, request.getResponseClass());
        response.setBody(body);
        return response;
    }

    private Map<String, String> clientForm() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("client_id", mClientId);
        return form;
    }

    private static void putIfSet(Map<String, String> form, String key, String value) {
        if (value != null) {
            form.put(key, value);
        }
    }

    private String post(String path, Map<String, String> form) {
        try {
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encoded.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(answer);
                }
            }
            return answer.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
