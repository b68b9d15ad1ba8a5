package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Pojo.ResultLogin;
import it.gread.installer.mybeninca.Pojo.ResultModels;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Synchronous HTTP call to the web service; callers run it off the UI thread.
 * The session token goes in the "Token" header and the user in the "User" header, each only when
 * given. The body, when given, is sent as JSON (never with GET). The reply, error replies
 * included, is read whole: as bytes, as UTF-8 text and as a stream over those bytes; a JSON
 * object reply is also parsed into outputBody (ResultModels) and outBodyLogin (ResultLogin).
 * When the call fails before a reply arrives, the HTTP code is -1 and the payload null.
 */
public class WebClientDevWrapper {

    private static final int DEFAULT_TIMEOUT = 30000;

    /**
     * idCall only names the call in the debug log; timeout is in milliseconds (0 = default),
     * used for both connecting and reading.
     */
    public static Response getNewHttpClient(Activity activity, String url, String body, String method,
                                            String token, String user, int idCall, int timeout) {
        Response response = new Response();
        response.setHttpCode(-1);
        HttpURLConnection conn = null;
        try {
            int tout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(tout);
            conn.setReadTimeout(tout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty())
                conn.setRequestProperty("Token", token);
            if (user != null)
                conn.setRequestProperty("User", user);

            if (body != null && !body.isEmpty() && !"GET".equals(method)) {
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
            }

            int code = conn.getResponseCode();
            response.setHttpCode(code);

            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = new byte[0];
            if (is != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = is.read(chunk)) != -1) {
                    buf.write(chunk, 0, read);
                }
                is.close();
                data = buf.toByteArray();
            }
            String payload = new String(data, StandardCharsets.UTF_8);
            response.setHttpByteResponsePayload(data);
            response.setHttpResponsePayload(payload);
            response.setInputStream(new ByteArrayInputStream(data));

            if (payload.trim().startsWith("{")) {
                Gson gson = new Gson();
                try {
                    response.setOutputBody(gson.fromJson(payload, ResultModels.class));
                } catch (Exception e) {
                }
                try {
                    response.setOutBodyLogin(gson.fromJson(payload, ResultLogin.class));
                } catch (Exception e) {
                }
            }
            if (ConstantsGlobal._LOG) {
                Log.d("WS", idCall + " " + method + " " + url + " -> " + code);
            }
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) {
                Log.d("WS", idCall + " " + method + " " + url + " " + e.toString());
            }
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }
}
