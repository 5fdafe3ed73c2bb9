package com.lorlenix.wygamesdk.bean.result.ResultOrderExtra;

/**
 * Popup of an order-extra answer. Flags are "0"/"1" strings, width/height dp integers as strings.
 */
public class ResultOrderExtraPopup {

    private String url;
    /**
     * Compare each flag with "1" as a string, literal first; a missing key leaves the flag null.
     */
    private String is_alpha;
    private String close_button;
    private String shade_close;
    private Style style;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIs_alpha() {
        return is_alpha;
    }

    public void setIs_alpha(String is_alpha) {
        this.is_alpha = is_alpha;
    }

    public String getClose_button() {
        return close_button;
    }

    public void setClose_button(String close_button) {
        this.close_button = close_button;
    }

    public String getShade_close() {
        return shade_close;
    }

    public void setShade_close(String shade_close) {
        this.shade_close = shade_close;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public static class Style {

        /**
         * landscape is a string like the flags; style itself may be null.
         */
        private String landscape;
        /**
         * Parse before use, then scale to pixels: "320" at density 2.0 gives 320 × 2.0 = 640 px.
         */
        private String width;
        private String height;

        public String getLandscape() {
            return landscape;
        }

        public void setLandscape(String landscape) {
            this.landscape = landscape;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }
    }
}
