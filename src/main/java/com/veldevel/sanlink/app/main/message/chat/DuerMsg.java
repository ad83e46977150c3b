/*
 * Models a bot answer as a nested tree that is only read: one result holding the bot id and its
 * views, and each view holding content, a url and a list of entries. No field is set here, so an
 * instance is filled from outside, and any string or list may be null when the source lacked it.
 * The toString methods chain down the tree for logging, and each level prints its children through
 * their own toString.
 */
package com.veldevel.sanlink.app.main.message.chat;

import java.util.List;

/**
 * A Duer (Baidu) bot's answer, as the robot forwards it in initialData: the bot that answered and
 * its views, each with a list of entries (title, summary, image, link).
 */
public class DuerMsg {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "DuerMsg{result=" + result + "}";
    }

    public static class ResultBean {
        private String bot_id;
        /**
         * A view can carry its own content and url besides its entry list, so a reader has to
         * check all three, any of which may be null.
         */
        private List<ViewsBean> views;

        public String getBot_id() {
            return bot_id;
        }

        public List<ViewsBean> getViews() {
            return views;
        }

        @Override
        public String toString() {
            return "{bot_id=" + bot_id + ", views=" + views + "}";
        }

        public static class ViewsBean {
            private String content;
            private String url;
            private List<ListBean> list;

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }

            public List<ListBean> getList() {
                return list;
            }

            @Override
            public String toString() {
                return "{content=" + content + ", url=" + url + ", list=" + list + "}";
            }

            public static class ListBean {
                private String title;
                private String summary;
                private String image;
                private String url;

                public String getTitle() {
                    return title;
                }

                public String getSummary() {
                    return summary;
                }

                public String getImage() {
                    return image;
                }

                public String getUrl() {
                    return url;
                }

                @Override
                public String toString() {
                    // Summary and image are left out here, so a logged result shows each entry
                    // only by title and url.
                    return "{title=" + title + ", url=" + url + "}";
                }
            }
        }
    }
}
