/*
 * Holds the discovery page's reply in three levels: data, then DataBean with two separate lists,
 * slideshow for the banner and records for the article list, then the entries of each list.
 * Nothing here derives or checks a value, and every accessor returns the stored reference
 * unchanged. A field the reply leaves out stays null, so a screen that reads data, either list or
 * an entry's fields should test it for null first.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of the discovery page (cms/article/homepage): the banner's slides and the articles, each
 * article with its cover, title, its view and like counts as text, and the page it opens
 * (linkUrl).
 */
public class FindEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<SlideshowBean> slideshow;
        private List<RecordsBean> records;

        public List<SlideshowBean> getSlideshow() {
            return slideshow;
        }

        public void setSlideshow(List<SlideshowBean> slideshow) {
            this.slideshow = slideshow;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * A slide carries only a cover image, so it has no title or target page of its own.
         */
        public static class SlideshowBean {
            private String coverImg;

            public String getCoverImg() {
                return coverImg;
            }

            public void setCoverImg(String coverImg) {
                this.coverImg = coverImg;
            }
        }

        public static class RecordsBean {
            private String coverImg;
            private String title;
            /**
             * pageview and likes arrive as text, so they can be shown as they are. Comparing or
             * adding to them needs a parse, which throws on empty or non-numeric text.
             */
            private String pageview;
            private String likes;
            private String linkUrl;

            public String getCoverImg() {
                return coverImg;
            }

            public void setCoverImg(String coverImg) {
                this.coverImg = coverImg;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPageview() {
                return pageview;
            }

            public void setPageview(String pageview) {
                this.pageview = pageview;
            }

            public String getLikes() {
                return likes;
            }

            public void setLikes(String likes) {
                this.likes = likes;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }
        }
    }
}
