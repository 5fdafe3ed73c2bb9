package com.lorlenix.wygamesdk.bean.result.ResultSubscribe;

import java.util.List;

/**
 * Answer to the MQTT subscribe call, filled by JsonBeanMapper: the broker to connect to and the topics.
 * port, keep_alive and qos are integers as strings.
 */
public class ResultSubscribeBody {

    private String status;
    private Payload payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * Broker settings and topics. Every number here arrives as a string and has to be parsed
     * before use.
     */
    public static class Payload {

        private String type;
        private String ip;
        /**
         * For example a port of 1883 arrives as "1883". A value that is not an integer throws
         * NumberFormatException when parsed.
         */
        private String port;
        private String username;
        private String password;
        /**
         * The underscored names match the JSON keys. In camel case they would stay unfilled.
         */
        private String keep_alive;
        private String client_id;
        /**
         * One entry per topic, kept in the order of the answer.
         */
        private List<ResultSubscribePayloadTopics> topics;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getKeep_alive() {
            return keep_alive;
        }

        public void setKeep_alive(String keep_alive) {
            this.keep_alive = keep_alive;
        }

        public String getClient_id() {
            return client_id;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }

        public List<ResultSubscribePayloadTopics> getTopics() {
            return topics;
        }

        public void setTopics(List<ResultSubscribePayloadTopics> topics) {
            this.topics = topics;
        }
    }
}
