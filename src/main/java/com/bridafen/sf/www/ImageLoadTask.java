/*
 * Fetches an image over HTTP on a background thread and decodes it to a Bitmap. On the UI thread
 * it then either sets the bitmap on the ImageView or passes it to an ImageProcess callback. A
 * static AtomicInteger caps concurrent downloads across all instances. A static imageDB keyed by
 * name caches results, so later tasks for the same name skip the network. The cache is filled only
 * in onPostExecute, so two tasks started together for one name may both download.
 */
package com.bridafen.sf.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bridafen.sf.GlobalClass;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {


    /**
     * Shared by every instance and keyed by the name passed to the constructor, not by the URL.
     */
    static imageDB imageList=new imageDB();
    private final String url;
    private final ImageView imageView;
    private final String name;
    private ImageProcess task;

    private static int PRIORITY_MIN = 0;
    private static int PRIORITY_NORMAL = 5;
    private static int PRIORITY_MAX = 10;

    /**
     * Tasks with an ImageProcess callback start at PRIORITY_MAX and others at PRIORITY_NORMAL. A
     * failed download lowers the priority by one, and doInBackground returns null at once when it
     * is below PRIORITY_MIN.
     */
    private int priority = PRIORITY_NORMAL;


    public static int getRunning() {
        return running.get();
    }

    /**
     * Counts tasks currently inside doInBackground; every path that gets past the wait loop
     * decrements it exactly once before returning.
     */
    private static final AtomicInteger running=new AtomicInteger();

    public ImageLoadTask(String url, ImageView imageView, String name){
        this(url,imageView,name,null);
    }

    // Method to get image from url and save in ImageView and in Global DB
    public ImageLoadTask(String url, ImageView imageView, String name, ImageProcess task) {
        super();
        this.url = url;
        this.imageView = imageView;
        this.name=name;
        this.task=task;
        if(task!=null)
        {
            priority=PRIORITY_MAX;
        }
    }

    @Override
    protected Bitmap doInBackground(String... arg0) {
        if(priority< PRIORITY_MIN) return null;
        // The count includes this task, so it proceeds only while at most four tasks are active.
        // A task over the limit gives its count back and checks again every 100 ms.
        while(running.incrementAndGet()> 4){
            running.decrementAndGet();
            try {
                Log.v("URL","Waiting to complete ");
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The cache is checked after a slot is taken, so a cache hit still waits for a slot and
        // then releases it.
        if(imageList.containsKey(name)){
            Log.v("URL",name+" found in cache");
            running.decrementAndGet();
            return imageList.get(name);
        }
        Bitmap bitmap = null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            // Allows up to five retries, including requests that were already sent.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));

            URL url1 = new URL(url);
            HttpGet getRequest = null;

            getRequest = new HttpGet(url1.toURI());

            getRequest.addHeader("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
            // Gzip is requested; the Content-Encoding check below unwraps the body only when the
            // server answers with gzip.
            getRequest.addHeader("Accept-Encoding", "gzip");
            getRequest.addHeader("IMEI", GlobalClass.IMEI_NUMBER);

            HttpResponse response = client.execute(getRequest);
            final HttpEntity entity = response.getEntity();
            final Header contentEncoding = response.getFirstHeader("Content-Encoding");

            InputStream instream = entity.getContent();

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            {
                instream = new GZIPInputStream(instream);
            }
            // decodeStream returns null for data it cannot decode; onPostExecute then logs the
            // image as not found and caches nothing.
            bitmap = BitmapFactory.decodeStream(instream);

            Log.v("URL",name+" found");
            // Close the stream
            instream.close();
            running.decrementAndGet();
            return bitmap;


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the decrement on the success path is not repeated.
        running.decrementAndGet();

        priority--;
        return null;

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if(result==null){
            Log.v("URL", name+" Not Found");
            return;
        }
        // A callback takes the place of setImageBitmap, and in that case the view is not touched
        // here.
        if(task!=null)
        {
            task.process(result,imageView,name);
        }
        else
        {
            imageView.setImageBitmap(result);
        }
        // The first bitmap stored under a name is kept; later bitmaps for that name do not replace
        // it.
        if(!imageList.containsKey(name))
        {
            imageList.put(name,result);
        }
    }


}
