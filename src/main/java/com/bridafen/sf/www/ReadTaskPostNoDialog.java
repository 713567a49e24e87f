/*
 * Sends name/value pairs as a form-encoded POST on a background thread and hands the response text
 * to a NetProcess callback on the UI thread. After execute(url), doInBackground calls
 * getResponseFromUrl. That method writes the query built by getQueryWithoutEncrypt and reads the
 * body, then appends the server's "code : message" to it. onPostExecute then passes that text and
 * httpResult to process.process. The callback's code reflects only caught exceptions, not the HTTP
 * status, which travels inside the text instead.
 */
package com.bridafen.sf.www;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridafen.sf.GlobalClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

public class ReadTaskPostNoDialog extends AsyncTask<String, Integer, String> {

    /**
     * Stays HTTP_OK unless getResponseFromUrl catches an exception, so a 404 reply still reaches
     * the callback as 200 with "404 : ..." at the end of the text.
     */
    private int httpResult = HttpURLConnection.HTTP_OK;
    private int resCode = 0;
    private String resMsg = "na";

    private NetProcess process;
    private List<NameValuePair> nameValuePairList;
    private Context context;
    private ProgressDialog mDialog;


    public ReadTaskPostNoDialog(Context context, NetProcess process, List<NameValuePair> nameValuePairList) {
        this.context = context;
        this.process = process;
        this.nameValuePairList = nameValuePairList;
    }

    public ReadTaskPostNoDialog(NetProcess process, List<NameValuePair> nameValuePairList) {
        this(null, process, nameValuePairList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first URL is used; calling execute with no arguments makes urls[0] throw.
     */
    @Override
    protected String doInBackground(String... urls) {
        Log.v("URL", urls[0]);
        return getResponseFromUrl(urls[0]);
    }

    /**
     * Runs on the UI thread; when process is null the result is dropped.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (process != null)
            process.process(result, httpResult);
    }

    /**
     * Returns "" if any caught exception occurs before the body is fully read; otherwise a body
     * "OK" with status 200 "OK" yields "OK\n200 : OK".
     */
    private String getResponseFromUrl(String url) {
        String urlResult = "";
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));

            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 900000 ms is 15 minutes for both connecting and each read.
            conn.setConnectTimeout(900000);
            conn.setReadTimeout(900000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();

            // The query is already percent-encoded, so the writer's default charset only sees
            // ASCII.
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(getQueryWithoutEncrypt(nameValuePairList));
            writer.flush();
            writer.close();

            resCode = conn.getResponseCode();
            resMsg = conn.getResponseMessage();
            InputStream inputStream;
            // An error status (400 and above) reads the error stream, so the server's error body is
            // still returned to the caller.
            if (resCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = conn.getErrorStream();
            } else {
                inputStream = conn.getInputStream();
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
            sb.append(resCode)
                    .append(" : ")
                    .append(resMsg);
            urlResult = sb.toString();
            Log.v("URL_RESULT", urlResult);
            inputStream.close();

        } catch (final UnsupportedEncodingException e1) {
            httpResult = HttpURLConnection.HTTP_BAD_GATEWAY;
            e1.printStackTrace();
        } catch (final ClientProtocolException e2) {
            httpResult = HttpURLConnection.HTTP_INTERNAL_ERROR;
            e2.printStackTrace();
        } catch (IOException ioe) {
            httpResult = HttpURLConnection.HTTP_UNAVAILABLE;
            ioe.printStackTrace();
        }
        return urlResult;
    }


    /**
     * Joins pairs as name=value with "&" and always appends an IMEI pair from GlobalClass; for
     * example [(a, "1 2")] gives "a=1+2&IMEI=...", and an empty list gives "&IMEI=...".
     */
    private String getQueryWithoutEncrypt(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        boolean first = true; // Iterate through the name value pairs and add them to the query
        for (NameValuePair nvp : pairs) {
            if (first)
                first = false;
            else
                query.append("&");
            query.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
            query.append("=");
            query.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
        }

        query.append("&").append("IMEI").append("=").append(URLEncoder.encode(GlobalClass.IMEI_NUMBER, "UTF-8"));
        return query.toString();
    }

    /**
     * Joins lines with "\n", trims the result and closes the stream even when a read fails,
     * returning whatever was read before the failure.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString().trim();
    }
}
