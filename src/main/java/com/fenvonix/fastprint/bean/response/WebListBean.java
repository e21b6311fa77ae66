/*
 * Holds a bare list of entries for the upload screens. In each entry, type tells a web page from a
 * video, url is what opens, and imgUrl is the cover shown for it.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * The tutorial and tool entries of the upload screens: each a web page or a video with its cover.
 */
public class WebListBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * The number for page or video is compared by the screens, not here; a value they do not
         * know matches neither.
         */
        private int type;
        private String title;
        private String url;
        private String imgUrl;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
