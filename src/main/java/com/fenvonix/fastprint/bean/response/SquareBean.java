/*
 * Holds the reply for the square page: data has the banner list and the link list. Both nested
 * types keep type as a string, so it is compared with "1" or "2" as text, not as a number.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * The square page: banner pictures and the list of linked pages. A link's type says what its page
 * gets: "1" the token and the phone number, "2" the phone number.
 */
public class SquareBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<BannerBean> banner;
        private List<ListBean> list;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class BannerBean {
            private String img;
            private String url;
            /**
             * A banner's type is a string as well; a null or any other value matches neither "1"
             * nor "2", so such a banner gets none of the user's details.
             */
            private String type;

            public String getImg() {
                return img;
            }

            public String getUrl() {
                return url;
            }

            public String getType() {
                return type;
            }
        }

        public static class ListBean {
            private String name;
            private String logo;
            /**
             * The address the link opens. With type "1" or "2" the caller gives that page the
             * token and the phone number, or the phone number only. With any other type it gets
             * neither.
             */
            private String homePage;
            private String type;

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public String getHomePage() {
                return homePage;
            }

            public String getType() {
                return type;
            }
        }
    }
}
