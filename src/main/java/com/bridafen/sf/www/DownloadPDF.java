/*
 * Runs a GET on the URL in the first argument on a background thread. It writes the body to
 * ClientWebSummary.pdf in a myPDF folder under the public Downloads directory, overwriting any
 * earlier file. The caller must pass at least three strings.
 */
package com.bridafen.sf.www;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class DownloadPDF extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... sUrl) {
        try {
            URL url = new URL(sUrl[0]);


            // The folder is created before connecting so the FileOutputStream below has a parent
            // directory; the result of mkdirs is not checked.
            File SDCardRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/myPDF");
            if (!SDCardRoot.exists()){
            // create the folder
                SDCardRoot.mkdirs();
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(false);
            connection.connect();


            Pattern regex = Pattern.compile("\"([^\"]*)=\"");

            // Reading sUrl[2] throws an ArrayIndexOutOfBoundsException, which is not caught here,
            // when fewer than three strings are passed.
            regex.matcher(sUrl[2]);


            File file = new File(SDCardRoot,"ClientWebSummary.pdf");

            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(file);

            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf))!=-1){
                out.write(buf,0,len);
            }
            connection.disconnect();
            out.flush();
            out.close();
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null whether the copy succeeded or an IO error was caught.
        return null;
    }
}
