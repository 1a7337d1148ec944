/*
 * Holds a labelled link with an integer type code and offers a static filter that picks the links
 * of one type from a list.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.ArrayList;
import java.util.List;

public class Url extends BeanBase {
    public String label;
    public String url;
    public int type;

    public Url(String label, String url, int type) {
        this.label = label;
        this.url = url;
        this.type = type;
    }

    /**
     * Returns null for a null input; otherwise it returns a new list, possibly empty, with the
     * matching entries in their original order, and leaves the input unchanged.
     */
    public static List<Url> getUrlsByType(List<Url> urls, int type){
        if(urls == null) {
            return null;
        }
        List<Url> filteredUrls = new ArrayList<>();
        for(Url obj: urls){
            if(obj.type == type){
                filteredUrls.add(obj);
            }
        }
        return filteredUrls;
    }


    /**
     * Type codes mostly step by ten from 10 to 110, with 15, 16 and 91 between the steps; each
     * value is used once.
     */
    public class Type {
        public static final int OTHER = 10;
        public static final int OUTER_CONTEST = 15;
        public static final int INNER_CONTEST = 16;
        public static final int FACEBOOK = 20;
        public static final int TWITTER = 30;
        public static final int YOUTUBE = 40;
        public static final int PINTEREST = 50;
        public static final int INSTAGRAM = 60;
        public static final int TICKET = 70;
        public static final int WEBSITE = 80;
        public static final int WIKIPEDIA = 90;
        public static final int DOWNLOAD_APP = 91;
        public static final int PRICES = 100;
        public static final int OPENING_HOURS = 110;
    }

}
