/*
 * Sorts a String or File array in place, ascending or, with revFlag, descending. The sort methods
 * store their options in the static fields _revFlag and _sortType before sorting, and the inner
 * comparators read them. The options are therefore shared by every SortUtil instance and must be
 * set by the same call that sorts.
 */
package ceres.mylib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SortUtil {
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_LASTMODIFY = 2;
    public static final int SORT_BY_SIZE = 3;
    public static boolean _revFlag;
    static int _sortType;
    /**
     * Sorts a copy, then copies the result back into src so the caller's array gets the new order.
     */
    public void sortString(String[] src, boolean revFlag) {
        ArrayList<String> list = new ArrayList<>();
        _revFlag = revFlag;
        int i;
        for (i = 0; i < src.length; i++) {
            list.add(src[i]);
        }
        String[] ar = list.toArray(new String[0]);
        Arrays.sort(ar, new StringComparator());
        for (i = 0; i < src.length; i++) {
            src[i] = ar[i];
        }

    }

    public void sortFile(File[] src, boolean revFlag, int sortType) {
        ArrayList<File> list = new ArrayList<>();
        _revFlag = revFlag;
        _sortType = sortType;
        int i;
        for (i = 0; i < src.length; i++) {
            list.add(src[i]);
        }
        File[] ar = list.toArray(new File[0]);
        Arrays.sort(ar, new FileComparator());
        for (i = 0; i < src.length; i++) {
            src[i] = ar[i];
        }
    }
    public class FileComparator implements Comparator<File>{

        @Override
        public int compare(File f1,File f2) {
            int wrk=0;
            long lwrk;
            switch (_sortType){
                case SORT_BY_NAME:
                    wrk = f1.toString().compareTo(f2.toString());
                    break;
                case SORT_BY_LASTMODIFY:
                    lwrk = f1.lastModified() - f2.lastModified();
                    if(lwrk>0)wrk=1;
                    if(lwrk<0)wrk=-1;
                    break;
                case SORT_BY_SIZE:
                    wrk = Long.compare(f1.length(), f2.length());
                    break;
            }
            // Negating the result reverses the order and leaves equal elements equal.
            if (_revFlag) wrk=-wrk;
            return wrk;
        }
    }
    public class StringComparator implements Comparator<String>{

        @Override
        public int compare(String o1, String o2) {
            int wrk=o1.compareTo(o2);
            if (_revFlag) {
                wrk=-wrk;
            }
            return wrk;
        }
    }

}
