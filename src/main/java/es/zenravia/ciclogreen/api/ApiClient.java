/*
 * Sends synchronous HTTP requests to the app's REST server and to one extra app domain, and
 * returns the response text, or a Result for image uploads. Each public wrapper joins the server
 * base from the URL_REST_SERVER string resource with a path prefix and hands it to a private or
 * public worker. Each worker builds "host/resource", makes a new OkHttpClient, and adds an
 * "Authorization: Token ..." header taken from CGApplication when its rule allows. It then blocks
 * the calling thread until the body arrives or a timeout fires. JSON helpers return null when an
 * exception is caught. The two fetchUrl helpers use HttpURLConnection instead and pass
 * IOExceptions on to the caller.
 */
package es.zenravia.ciclogreen.api;

import android.content.Context;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * API Manager
 *
 * Static helpers to make http requests to the api and web page, returning the response text.
 *
 * @see Result
 */
public class ApiClient {

    /**
     * Tag handed to Logger for most debug and error messages in this class.
     */
    private static final String LOG_TAG = "a";

    /**
     * Content type for every JSON body built by the patch, post, put and app request helpers; its
     * charset also sets how RequestBody.create encodes the JSON string.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Content type given to every uploaded image file part, whatever the file actually holds.
     */
    private static final MediaType PNG_MEDIA_TYPE = MediaType.get("image/png");


    /**
     * Sends a DELETE to host/resource and returns the raw body text. The HTTP status is not
     * checked, so an error page or error JSON comes back just like a success body. Null means an
     * exception or error was caught, for example a malformed URL, a network failure or a timeout.
     */
    private static String deleteRequest(String host, String resource) {
        // Create URL
        try {
            // The parts are joined with a single slash. For example, "<server>/mobile/api" and
            // "trips/5" become "<server>/mobile/api/trips/5"; a resource that starts with "/"
            // yields a double slash.
            URL endpoint = new URL(String.format("%s/%s", host, resource));

            Logger.debug(LOG_TAG, "[deleteRequest] DELETE Request: " + endpoint.toString());

            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Connect, write and read each get 30 seconds here, while OkHttp's default is 10. A
            // call can therefore block for a long time on a slow network.
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();


            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            builder.delete();
            Request request = builder.build();
            // A token is attached only when it is non-null and non-empty. In that case the request
            // built above is replaced by an identical one that carries the Authorization header,
            // so an anonymous user still sends a request, just without credentials.
            if (CGApplication.getInstance().getToken() != null && CGApplication.getInstance().getToken().length() > 0) {
                Request.Builder builder_withToken = new Request.Builder();
                builder_withToken.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
                builder_withToken.url(endpoint);
                builder_withToken.delete();
                request = builder_withToken.build();
            }

            // execute() blocks until the whole response arrives. string() reads the entire body
            // into memory and closes it, which is why OutOfMemoryError is caught below.
            String response = client.newCall(request).execute().body().string();

            Logger.debug(LOG_TAG, "[deleteRequest] Response from delete: " + response);
            return response;


        } catch(OutOfMemoryError e){
            Logger.error("CApinning deleteRequest " + LOG_TAG, "deleteRequest OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("CApinning deleteRequest " + LOG_TAG, "deleteRequest JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        // Reached only after a caught error, so callers must treat null as "no response", apart
        // from any HTTP status.
        return null;
    }


    /**
     * DELETE against the "/mobile/api" prefix of the configured server, with the same token rule
     * as deleteRequest.
     */
    public static String deleteMobileApi(String resource) {
        return deleteRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/mobile/api",  resource);
    }


    /**
     * Same flow as deleteRequest but with GET: the body text is returned whatever the status, and
     * null is returned after any caught exception or error.
     */
    private static String getRequest(String host, String resource) {
        // Create URL
        try {
            URL endpoint = new URL(String.format("%s/%s", host, resource));

            Logger.debug(LOG_TAG, "[getRequest] GET Request: " + endpoint.toString());

            //Create client Okhttp with 30 seconds of timeout
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            //Crear la peticion GET para la url pasada como parametro
            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            builder.get();
            // This request has no header; it is used only when there is no usable token.
            Request request = builder.build();

            //Si hay token de usuario, se añade
            if (CGApplication.getInstance().getToken() != null && CGApplication.getInstance().getToken().length() > 0) {
                Logger.debug("bikeapp", "[getRequest] GET Request with token");
                Request.Builder builder_withToken = new Request.Builder();
                builder_withToken.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
                builder_withToken.url(endpoint);
                builder_withToken.get();
                request = builder_withToken.build();
            } else {
                Logger.debug(LOG_TAG, "[getRequest] GET Request: " + endpoint.toString() + ", without token");
            }

            //Obtener el String de respuesta de la consulta
            String response = client.newCall(request).execute().body().string();
            Logger.debug(LOG_TAG, "[getRequest] Response from get: " + response);
            // Callers get the raw text and must parse it themselves; an empty string is a valid
            // body, unlike null.
            return response;


        } catch(OutOfMemoryError e){
            Logger.error("CApinning getRequest " + LOG_TAG, "getRequest OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("CApinning getRequest " + LOG_TAG, "getRequest JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * GET under the "/dashboard" prefix, without "/api", for resources served outside the API
     * path.
     */
    public static String getDashboard(String resource) {
        return getRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/dashboard",  resource);
    }

    /**
     * GET under the "/dashboard/api" prefix.
     */
    public static String getDashboardApi(String resource) {
        return getRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/dashboard/api",  resource);
    }

    /**
     * GET under the "/mobile/api" prefix, the one most of the upload and write helpers here use as
     * well.
     */
    public static String getMobileApi(String resource) {
        return getRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/mobile/api",  resource);
    }


    /**
     * Serialises params into a JSON object and sends it as the body of a PATCH, returning the body
     * text or null. It uses the same token rule and the same 30-second client as the other JSON
     * helpers.
     */
    public static String patchRequest(String host, String resource, HashMap params) {
        // Create URL
        try {
            CGApplication.getInstance().getApplicationContext();
            URL endpoint = new URL(String.format("%s/%s", host, resource));
            // Build JSON string
            JSONObject holder = new JSONObject();
            if (params != null) {
                // Every key must be a String. Any other key type throws ClassCastException, which
                // the generic catch turns into a null return.
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    Object value = params.get(key);
                    // org.json's put accepts numbers, booleans, strings, JSONObject and JSONArray
                    // as they are. A null value removes the key rather than sending JSON null. Key
                    // order in the output follows HashMap iteration, not insertion order.
                    holder.put(key, value);
                }
            }
            Logger.debug(LOG_TAG, "[patchRequest] POST Request: " + endpoint);
            Logger.debug(LOG_TAG, "[patchRequest] POST Params: " + holder.toString());
            // With null or empty params this is "{}", so a body is always sent.
            String json = holder.toString();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            //Codificamos el json en el RequestBody
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            builder.patch(body);
            Request request = builder.build();
            //Si hay token de usuario, se añade
            if (CGApplication.getInstance().getToken() != null && CGApplication.getInstance().getToken().length() > 0) {
                Request.Builder builder_withToken = new Request.Builder();
                builder_withToken.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
                builder_withToken.url(endpoint);
                builder_withToken.patch(body);
                // The same body object is reused for the token-bearing request, so nothing is
                // serialised twice.
                request = builder_withToken.build();
            }

            String response = client.newCall(request).execute().body().string();
            Logger.debug(LOG_TAG, "[patchRequest] Response from post: " + response);
            return response;

        } catch(OutOfMemoryError e){
            Logger.error("CApinning " + LOG_TAG, "patchRequest OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("CApinning " + LOG_TAG, "patchRequest UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            Logger.error("CApinning " + LOG_TAG, "patchRequest SSLHandshakeException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("CApinning " + LOG_TAG, "patchRequest JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        // Status codes are never inspected. A 4xx or 5xx body is returned as text, and only thrown
        // exceptions and errors lead here.
        return null;
    }


    /**
     * PATCH under "/mobile/api".
     */
    public static String patchMobileApi(String resource, HashMap params) {
        return patchRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/mobile/api", resource, params);
    }


    /**
     * Builds and sends a JSON POST; withToken=false skips the Authorization header even when a
     * token exists. This is the path used for calls made before a user has a token, such as
     * postApiWithoutToken.
     */
    public static String postRequest(String host, String resource, HashMap params, boolean withToken) {
        // Create URL
        try {
            URL endpoint = new URL(String.format("%s/%s", host, resource));

            // Build JSON string
            JSONObject holder = new JSONObject();
            // Null params give "{}"; otherwise the conversion follows the same rules as in
            // patchRequest (String keys only, null values dropped).
            if (params != null) {
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    Object value = params.get(key);
                    holder.put(key, value);
                }
            }
            Logger.debug(LOG_TAG, "[postRequest] POST Request: " + endpoint);
            Logger.debug(LOG_TAG, "[postRequest] POST Params: " + holder.toString());
            String json = holder.toString();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            //Codificamos el json del POST en el RequestBody
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            builder.post(body);
            Request request = builder.build();
            //Si hay token de usuario, se añade
            if (withToken && CGApplication.getInstance().getToken() != null && CGApplication.getInstance().getToken().length() > 0) {
                Request.Builder builder_withToken = new Request.Builder();
                builder_withToken.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
                builder_withToken.url(endpoint);
                builder_withToken.post(body);
                request = builder_withToken.build();
            }

            String response = client.newCall(request).execute().body().string();
            Logger.debug(LOG_TAG, "[postRequest] Response from post: " + response);
            return response;

        } catch(OutOfMemoryError e){
            Logger.error("CApinning postRequest " + LOG_TAG, "postRequest OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("CApinning postRequest " + LOG_TAG, "postRequest UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            Logger.error("CApinning postRequest " + LOG_TAG, "SSLHandshakeException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("CApinning postRequest " + LOG_TAG, "postRequest JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        // Null here means an exception or error was caught. A server-side error is still returned
        // as body text above.
        return null;
    }


    /**
     * POST under the "/api" prefix with the user's token when one is set.
     */
    public static String postApi(String resource, HashMap params) {
        return postRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/api", resource, params, true);
    }

    /**
     * POST under "/api" that never sends the token.
     */
    public static String postApiWithoutToken(String resource, HashMap params) {
        return postRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/api", resource, params, false);
    }

    /**
     * POST under "/dashboard/api" with the token when one is set.
     */
    public static String postDashboardApi(String resource, HashMap params) {
        return postRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/dashboard/api", resource, params, true);
    }

    /**
     * POST with no params, so the body is the JSON text "{}" rather than an empty body.
     */
    public static String postMobileApiEmpty(String resource) {
        return postRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/mobile/api", resource, null, true);
    }

    /**
     * POST under "/mobile/api" with the token when one is set.
     */
    public static String postMobileApi(String resource, HashMap params) {
        return postRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/mobile/api", resource, params, true);
    }


    /**
     * PUT counterpart of postRequest. It always attaches the token when one is set, since there is
     * no withToken switch, and returns the body text or null on any caught exception or error.
     */
    public static String putRequest(String host, String resource, HashMap params) {
        // Create URL
        try {
            CGApplication.getInstance().getApplicationContext();
            URL endpoint = new URL(String.format("%s/%s", host, resource));

            // Build JSON string
            JSONObject holder = new JSONObject();
            if (params != null) {
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    Object value = params.get(key);
                    holder.put(key, value);
                }
            }
            Logger.debug(LOG_TAG, "[postRequest] PUT Request: " + endpoint);
            Logger.debug(LOG_TAG, "[postRequest] PUT Params: " + holder.toString());
            String json = holder.toString();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            //Codificamos el json del PUT en el RequestBody
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            builder.put(body);
            Request request = builder.build();
            //Si hay token de usuario, se añade
            if (CGApplication.getInstance().getToken() != null && CGApplication.getInstance().getToken().length() > 0) {
                Request.Builder builder_withToken = new Request.Builder();
                builder_withToken.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
                builder_withToken.url(endpoint);
                builder_withToken.put(body);
                request = builder_withToken.build();
            }

            // The response is read in full regardless of status code, matching the other JSON
            // helpers.
            String response = client.newCall(request).execute().body().string();
            Logger.debug(LOG_TAG, "[postRequest] Response from put: " + response);
            return response;

        } catch(OutOfMemoryError e){
            Logger.error("CApinning putRequest " + LOG_TAG, "postRequest OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("CApinning putRequest " + LOG_TAG, "postRequest UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            Logger.error("CApinning putRequest " + LOG_TAG, "SSLHandshakeException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("CApinning putRequest " + LOG_TAG, "postRequest JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * PUT under "/mobile/api".
     */
    public static String putMobileApi(String resource, HashMap params) {
        return putRequest(CGApplication.getInstance().getApplicationContext().getString(R.string.URL_REST_SERVER) + "/mobile/api", resource, params);
    }


    //<editor-fold desc="GET Requests">

    /**
     * Request to the server
     *
     * GET request without authentication header.
     *
     * @param urlString: URI for the request to the server
     * @return response body text.
     */
    public static String fetchUrl(String urlString) throws IOException {
        // Unlike the OkHttp helpers, this path sends no Authorization header and declares
        // IOException. Failures from openConnection or connect propagate straight to the caller,
        // because the outer catch handles only OutOfMemoryError.
        try {
            Logger.debug(LOG_TAG, "[getRequest] Request: " + urlString);

            // Only spaces are escaped, so "a b" becomes "a%20b". Other reserved characters pass
            // through as they are, and the caller must have encoded query values already, as
            // fetchUrlWithParams does.
            URL url = new URL(urlString.replace(" ", "%20"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            // Both timeouts are in milliseconds, 30 seconds each, matching the OkHttp helpers.
            connection.setConnectTimeout( 30 * 1000 );
            connection.setReadTimeout( 30 * 1000 );
            connection.connect();

            try {
                Logger.debug(LOG_TAG, "[getRequest] GET Request: " + urlString);
                Logger.debug(LOG_TAG, "[getRequest] Response Code: " + connection.getResponseCode());
                // getInputStream throws an IOException for error statuses such as 404 or 500. That
                // exception is logged and rethrown by the catch below, so unlike the OkHttp
                // helpers, an error status never comes back as text.
                BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                String response = readStream(stream);
                Logger.debug(LOG_TAG, "[getRequest] Response from get: " + response);
                return response;

            } catch (Exception e) {
                Logger.error(LOG_TAG + ApiClient.class.toString(), "Error: " + e.getMessage());
                ErrorLogger.log(e);
                // Rethrowing keeps the exception's type. IOExceptions reach the caller as
                // declared, and runtime exceptions reach it unchecked.
                throw e;
            }

        } catch(OutOfMemoryError e){
            Logger.error(LOG_TAG + ApiClient.class.toString(), "consultaString OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        }
        // Reached only after an OutOfMemoryError; every other failure is thrown.
        return null;
    }

    /**
     * Builds "host?k1=v1&k2=v2" from params and fetches it through fetchUrl. Keys are appended as
     * given, and only the values are encoded.
     */
    public static String fetchUrlWithParams(String host, HashMap params) throws IOException {
        // Create URL
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(host);
            // The "?" is added even when params is null or empty, giving "host?" as the URL.
            stringBuilder.append("?");

            // Build parameters string
            if (params != null) {
                // The flag suppresses the separator before the first pair only. For two entries,
                // the first writes "k1=v1" and the second "&k2=v2".
                boolean first = true;
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    if (first) {
                        first = false;
                    }
                    else {
                        stringBuilder.append("&");
                    }
                    Object value = params.get(key);
                    // Values are URL encoded, and a value that is not a String throws
                    // ClassCastException, which reaches the caller.
                    String parameter = key + "=" + URLEncoder.encode((String) value, "UTF-8");
                    stringBuilder.append(parameter);
                }
            }
            // URLEncoder uses form encoding, so a value "a b" becomes "a+b" here. No spaces remain
            // for fetchUrl to replace unless the host or a key contains them.
            return fetchUrl(stringBuilder.toString());

        } catch(OutOfMemoryError e){
            Logger.error(LOG_TAG + ApiClient.class.toString(), "consultaString OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        }
        // As in fetchUrl, null is returned only after an OutOfMemoryError. IOExceptions, including
        // a failed fetch, reach the caller.
        return null;
    }

    //</editor-fold>


    //<editor-fold desc="Upload images">

    public static Result postImage(Context context, String resource, String photoUri, HashMap params) {

        // Starts as code -1 with the unknown-error value. Any caught exception other than a
        // timeout leaves it that way, so callers see -1 for a missing file, a bad URL or a
        // non-String param value.
        Result result = new Result(-1, Result.unknownError());

        try {
            // The base is read from the Context passed in, not from CGApplication, and always uses
            // the "/mobile/api" prefix.
            URL endpoint = new URL(String.format("%s/%s", context.getString(R.string.URL_REST_SERVER) + "/mobile/api", resource));

            Logger.debug(LOG_TAG, "[uploadImage] url: " + endpoint.toString());
            String path = photoUri.replace("file:///", "");

            // Create the client
            File file = new File(path);
            // Built without explicit timeouts, so OkHttp's defaults apply instead of the 30
            // seconds used by the JSON helpers.
            OkHttpClient client = new OkHttpClient.Builder().build();

            //Construct request body
            MultipartBody.Builder uploadRequest = new MultipartBody.Builder();
            uploadRequest.setType(MultipartBody.FORM);
            uploadRequest.addFormDataPart("name", "image");
            // The file is read only when the request body is written during execute(). A missing
            // or unreadable file therefore fails there, and the generic catch maps it to code -1.
            uploadRequest.addFormDataPart("image", file.getName(), RequestBody.create(PNG_MEDIA_TYPE, file));

            // Parameters
            if (params != null) {
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    Object value = params.get(key);
                    // Every param value must be a String. Another type throws ClassCastException
                    // and the upload ends with code -1.
                    uploadRequest.addFormDataPart(key, (String) value);
                }
            }

            RequestBody body = uploadRequest.build();
            Logger.debug(LOG_TAG, "[uploadImage] body: " + body.contentType());

            Request.Builder builder = new Request.Builder();
            // The header is added with whatever getToken returns, without the null or empty check
            // the JSON helpers apply.
            builder.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
            builder.url(endpoint);
            builder.post(body);

            Request request = builder.build();

            Response httpResponse = client.newCall(request).execute();
            String response = httpResponse.body().string();
            Logger.debug(LOG_TAG, "[postRequest] Response from post: " + response);

            // A 413 status or any body that contains "413" anywhere gives -413; any other error
            // status keeps code -1, and a successful status counts as success with code 0.
            if (httpResponse.code() == 413 || response.contains("413"))
            {
                result.setValue("ERROR_ENTITY_TOO_LARGE");
                result.setCode(-413);
                return result;

            }
            else if (!httpResponse.isSuccessful())
            {
                return result;
            }
            else
            {
                result.setValue("User image updated successfull");
                result.setCode(0);
                return result;
            }

        } catch (SocketTimeoutException e) {
            Logger.error("postMultipartRequest " + LOG_TAG, "TimeoutsUploadImage: " + e.getMessage());
            // Code -2 marks a timeout while the value keeps the unknown-error text. This catch
            // must come before the generic one, because Java rejects a subclass catch placed after
            // its superclass.
            result.setCode(-2);
        }
        catch (Exception e) {
            Logger.error("postMultipartRequest " + LOG_TAG, "Error UploadImage: " + e.getMessage());
            e.printStackTrace();
        }

        // Reached after either catch, returning -2 for a timeout or the initial -1 otherwise.
        return result;
    }
    //</editor-fold>


    public static String postAppRequest(String resource, HashMap params) {
        // Create URL
        String apiDomain= System.getProperty("app.domain", "https://app.bikeapp.example/app");
        // The base comes from the "app.domain" system property, with a built-in default, not from
        // the string resource. No Authorization header is ever added. The log below records only
        // the resource, not the full URL.
        try {
            CGApplication.getInstance().getApplicationContext();
            URL endpoint = new URL(String.format("%s/%s", apiDomain, resource));

            // Build JSON string
            JSONObject holder = new JSONObject();
            if (params != null) {
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    Object value = params.get(key);
                    holder.put(key, value);
                }
            }
            Logger.debug(LOG_TAG, "[postRequest] POST Request: " + resource);
            Logger.debug(LOG_TAG, "[postRequest] POST Params: " + holder.toString());
            String json = holder.toString();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            //Codificamos el json del POST en el RequestBody
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            builder.post(body);
            Request request = builder.build();

            // As with postRequest, the body is returned whatever the status; null comes only from
            // the catches below.
            String response = client.newCall(request).execute().body().string();
            Logger.debug(LOG_TAG, "[postRequest] Response from post: " + response);
            return response;

        } catch(OutOfMemoryError e){
            Logger.error("CApinning postRequest " + LOG_TAG, "postRequest OutOfMemoryError: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("CApinning postRequest " + LOG_TAG, "postRequest UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            Logger.error("CApinning postRequest " + LOG_TAG, "SSLHandshakeException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("CApinning postRequest " + LOG_TAG, "postRequest JSONException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    public static Result putImage(Context context, String resource, String photoUri) {
        // Same as putImageWithParams with no extra form fields, so only the "name" and "image"
        // parts are sent.
        return putImageWithParams(context, resource, photoUri, null);
    }

    /**
     * PUT counterpart of postImage. It builds the same multipart form, always adds the
     * Authorization header and uses the same result codes: 0 on success, -413 for too large, -2 on
     * timeout and -1 otherwise.
     */
    public static Result putImageWithParams(Context context, String resource, String photoUri, HashMap params) {

        Result result = new Result(-1, Result.unknownError());

        try {
            URL endpoint = new URL(String.format("%s/%s", context.getString(R.string.URL_REST_SERVER) + "/mobile/api", resource));

            Logger.debug(LOG_TAG, "[uploadImage] url: " + endpoint.toString());
            String path = photoUri.replace("file:///", "");

            // Create the client
            File file = new File(path);
            OkHttpClient client = new OkHttpClient.Builder().build();

            //Construct request body
            MultipartBody.Builder uploadRequest = new MultipartBody.Builder();
            uploadRequest.setType(MultipartBody.FORM);
            uploadRequest.addFormDataPart("name", "image");
            uploadRequest.addFormDataPart("image", file.getName(), RequestBody.create(PNG_MEDIA_TYPE, file));

            // Parameters
            if (params != null) {
                for (Object o : params.keySet()) {
                    String key = (String) o;
                    Object value = params.get(key);
                    uploadRequest.addFormDataPart(key, (String) value);
                }
            }

            RequestBody body = uploadRequest.build();
            Logger.debug(LOG_TAG, "[uploadImage] body: " + body.contentType());

            Request.Builder builder = new Request.Builder();
            builder.addHeader("Authorization", "Token " + CGApplication.getInstance().getToken());
            builder.url(endpoint);
            builder.put(body);

            Request request = builder.build();

            Response httpResponse = client.newCall(request).execute();
            String response = httpResponse.body().string();
            Logger.debug(LOG_TAG, "[postRequest] Response from post: " + response);

            // Same test as in postImage: a 413 status, or "413" anywhere in the body text, is
            // treated as too large before the general success check.
            if (httpResponse.code() == 413 || response.contains("413"))
            {
                result.setValue("ERROR_ENTITY_TOO_LARGE");
                result.setCode(-413);
                return result;

            }
            else if (!httpResponse.isSuccessful())
            {
                // Any other non-2xx status returns the untouched code -1 and unknown-error value.
                return result;
            }
            else
            {
                result.setValue("User image updated successfull");
                result.setCode(0);
                return result;
            }

        } catch (SocketTimeoutException e) {
            Logger.error("putMultipartRequest " + LOG_TAG, "TimeoutsUploadImage: " + e.getMessage());
            result.setCode(-2);
        }
        catch (Exception e) {
            Logger.error("putMultipartRequest " + LOG_TAG, "Error UploadImage: " + e.getMessage());
            e.printStackTrace();
        }

        // Reached only after a caught exception; the code is -2 for a timeout and -1 for anything
        // else.
        return result;
    }


    /**
     * Read an {@link java.io.InputStream} into a string.
     * @return the content of the stream, or an empty string if reading fails.
     */
    public static String readStream(InputStream inputStream) {

        // Fallback returned when reading throws; the error is logged and sent to ErrorLogger
        // instead of reaching the caller.
        String result = "";

        try {
            String returnString = "";
            // read may return fewer bytes than the buffer holds, so only mostRecentReading bytes
            // are copied each pass. For 2500 bytes the passes might write 1024, 1024 and 452
            // before read returns -1.
            byte[] buffer = new byte[1024];
            int mostRecentReading;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            while ((mostRecentReading = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, mostRecentReading);
            }
            // Decodes the collected bytes with the platform default charset. The stream is read to
            // its end but not closed here, so closing it is left to the caller.
            returnString = bytes.toString();
            return returnString;

        } catch (Exception e) {
            Logger.error(LOG_TAG, "[postRequest] Error during conversion to String");
            ErrorLogger.log(e);
        }

        return result;
    }
}
