/*
 * Keeps decoded Bitmaps in memory, backed by image files in GlobalClass.cDir. The constructor
 * lists the file names present at creation. containsKey decodes a listed file into memory on its
 * first lookup, while get reads only memory, so images held only on disk need containsKey before
 * get. put stores in memory and writes the bitmap as JPEG at quality 100, named by the key.
 */
package com.bridafen.sf.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bridafen.sf.GlobalClass;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

class imageDB {
    private final HashMap<String,Bitmap> imageList;
    private final ArrayList<String> names;
    imageDB()
    {
        imageList = new HashMap<>(10);
        names= new ArrayList<>(10);
        for (String file: GlobalClass.cDir.list())
        {
            names.add(file);
            Log.v("URL", file);
        }
    }
    public boolean containsKey(String key)
    {
        if (imageList.containsKey(key))
        {
            return true;
        }
        else
        {
            // Linear scan over the names found at construction; files added by put are found in
            // memory instead.
            for (int i=0;i<names.size();i++)
            {
                if (names.get(i).equals(key))
                {
                    load(key);
                    return true;
                }
            }

            return false;
        }
    }
    private void load(String name)
    {
        try {
            Log.v("URL", name + " Starting to load");
            // decodeFile returns null when it cannot decode, and that null is cached, so
            // containsKey answers true while get returns null.
            Bitmap tmp = BitmapFactory.decodeFile(GlobalClass.cDir.getPath()+"/"+name);
            Log.v("URL", name + " load Completed");
            imageList.put(name, tmp);
        }
        catch (Exception e){
        }
    }
    public Bitmap get(String key)
    {
        return imageList.get(key);
    }
    public void put(String key,Bitmap bm)
    {
        imageList.put(key,bm);
        save(GlobalClass.cDir.getPath()+"/"+key,bm);
    }
    private void save(String path,Bitmap bm)
    {
        try {
            FileOutputStream f =new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, f);
            f.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
