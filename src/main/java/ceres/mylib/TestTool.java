/*
 * Logs each readable file (path and size) and directory under nowPath, recursing into
 * subdirectories. Unreadable paths are logged as CannotRead and their contents are not listed.
 */
package ceres.mylib;

import android.util.Log;

import java.io.File;

public class TestTool {
    public static void fileTree(String nowPath){

        File f=new File(nowPath);
        if(!f.canRead()){
            Log.d("CannotRead:",nowPath);
            return;
        }
        File[] list=f.listFiles();
        // listFiles gives null when the path is not a directory or cannot be listed.
        if(list==null){
            Log.d("nofiles:"    ,nowPath);
            return;
        }
        for(int c=0;c<list.length;c++){
            if(list[c].canRead()){
                if(list[c].isDirectory()){
                    Log.d("Dir:",list[c].getAbsolutePath());
                    fileTree(nowPath+"/"+list[c].getName());
                }else {
                    Log.d("File:", list[c].getAbsolutePath() + ",size=" + list[c].length());
                }
            }else{
                Log.d("CannotRead:",list[c].getAbsolutePath());
            }
        }
    }

}
