/*
 * Reads an Android raw resource as UTF-8 text, either as one string or as an array of lines.
 */
package ceres.mylib;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ResUtil {
    /**
     * Reads in 1024-char chunks and keeps only the first len chars of each. The buffer can still
     * hold chars from an earlier, longer read past that point.
     */
    public static String getStringFromRaw(int id,Context context) throws IOException {
                char[] buff = new char[1024];
                String str = "";
                Resources res = context.getResources();
                InputStream is = res.openRawResource(id);
                InputStreamReader in = new InputStreamReader(is, "UTF-8");
                int len;
                while((len = in.read(buff))>0){
                    String st = new String(buff);
                    if(len<0) break;
                    st=st.substring(0, len);
                    str += st;
                }
                in.close();
                is.close();
                return str;
    }
    public static String[] getStringListFromRaw(int id,Context c) throws IOException{
        List<String> list =new ArrayList<String>();
        String str="";
        Resources res = c.getResources();
        InputStream is=res.openRawResource(id);
        BufferedReader fi=new BufferedReader(new InputStreamReader(is,"UTF-8"));
        while((str=fi.readLine())!=null){
            list.add(str);
        }
        fi.close();
        is.close();
        // The array has one slot more than there are lines. List.toArray fills the lines and sets
        // the slot after the last to null, so three lines give a length-4 array that ends in null.
        String[] strList=new String[list.size()+1];
        return list.toArray(strList);
    }

}
