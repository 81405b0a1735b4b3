package com.mivoria.z1.database.entity.entity5;

/**
 * Reply of the discovery page; the banner's slides.
 */
public class FindEntity {
    public static class DataBean {
        public static class SlideshowBean {
            private String coverImg;

            public String getCoverImg() {
                return coverImg;
            }

            public void setCoverImg(String coverImg) {
                this.coverImg = coverImg;
            }
        }
    }
}
