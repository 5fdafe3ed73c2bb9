package com.lorlenix.wygamesdk.subscribe.MqttMessage;

import java.util.List;

/**
 * One MQTT message, parsed from its UTF-8 JSON payload by JsonBeanMapper (field name = JSON key).
 * type selects the fields that matter: red_dot (action, url), marquee (speed, count, position,
 * direction, style, click, message), alert (title, message, buttons), popup (url, is_alpha,
 * close_button, close_docker, shade_close, style), ucenter (action, url), offline (retry) and
 * system (title, message, icon_url). All values are strings.
 */
public class MqttMessageBody {

    private String type;
    private String title;
    private String message;
    private String url;
    private String action;
    private String speed;
    private String count;
    private String position;
    private String direction;
    private Style style;
    private Click click;
    private List<MqttMessageButtons> buttons;
    private String is_alpha;
    private String close_button;
    private String close_docker;
    private String shade_close;
    private String retry;
    private String icon_url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Click getClick() {
        return click;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    public List<MqttMessageButtons> getButtons() {
        return buttons;
    }

    public void setButtons(List<MqttMessageButtons> buttons) {
        this.buttons = buttons;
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

    public String getClose_docker() {
        return close_docker;
    }

    public void setClose_docker(String close_docker) {
        this.close_docker = close_docker;
    }

    public String getShade_close() {
        return shade_close;
    }

    public void setShade_close(String shade_close) {
        this.shade_close = shade_close;
    }

    public String getRetry() {
        return retry;
    }

    public void setRetry(String retry) {
        this.retry = retry;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * Look of a marquee (text, background) or a popup (landscape, width and height in dp).
     */
    public static class Style {

        private Text text;
        private Background background;
        private String landscape;
        private String width;
        private String height;

        public Text getText() {
            return text;
        }

        public void setText(Text text) {
            this.text = text;
        }

        public Background getBackground() {
            return background;
        }

        public void setBackground(Background background) {
            this.background = background;
        }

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

    /**
     * Marquee text colour and font.
     */
    public static class Text {

        private String color;
        private Font font;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }
    }

    /**
     * Marquee font size.
     */
    public static class Font {

        private String size;

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    /**
     * Marquee background colour and alpha.
     */
    public static class Background {

        private String color;
        private String alpha;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getAlpha() {
            return alpha;
        }

        public void setAlpha(String alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * What a tap does: action "close", "exit" or "jump" (open url).
     */
    public static class Click {

        private String action;
        private String url;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
