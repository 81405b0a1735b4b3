/*
 * Holds the theme reply: the inherited reply fields plus one DataBean, which carries the brand's
 * code and name and a list of IconsBean pairs. Each pair ties a scene-mode code to the address of
 * its picture. Every getter returns the stored reference and every setter stores the one given, so
 * nothing is copied, checked or defaulted.
 */
package com.mivoria.z1.database.entity.entity5;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of theme/get: the app theme of a brand (data.code, data.name) with its icons, each the
 * address of the picture shown for one scene-mode code (e.g. "254").
 */
public class ThemeEntity extends BaseReplyEntity {
    /**
     * Null until set, so getData() on a reply without data gives null and must be checked before
     * code, name or icons are read.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String code;
        private String name;
        /**
         * Kept by reference, not copied; nothing here rejects a null list or two icons that carry
         * the same code.
         */
        private List<IconsBean> icons;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<IconsBean> getIcons() {
            return icons;
        }

        public void setIcons(List<IconsBean> icons) {
            this.icons = icons;
        }

        /**
         * The code is kept as text, so a scene-mode code such as "254" stays a String and is never
         * parsed as a number.
         */
        public static class IconsBean {
            private String code;
            private String url;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
