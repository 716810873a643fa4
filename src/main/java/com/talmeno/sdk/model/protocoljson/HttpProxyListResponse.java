/*
 * Target type for a JSON reply that lists proxy servers, each with an ip, a port and a user count.
 * A name-based mapper fills it, so the field names must match the reply's keys exactly, including
 * the capital P in ProxyList.
 */
package com.talmeno.sdk.model.protocoljson;

import java.util.List;

public class HttpProxyListResponse {

    /**
     * ProxyList : [{"ip":"192.168.1.2","port":5225,"usercount":1200},{"ip":"192.168.1.103","port":5225,"usercount":12}]
     */

    private List<ProxyInfo> ProxyList;

    public List<ProxyInfo> getProxyList() {
        return ProxyList;
    }

    public void setProxyList(List<ProxyInfo> ProxyList) {
        this.ProxyList = ProxyList;
    }

    /**
     * One entry of the list. A key missing from the JSON leaves ip null, and port or usercount at
     * 0.
     */
    public static class ProxyInfo {
        /**
         * ip : 192.168.1.2
         * port : 5225
         * usercount : 1200
         */

        private String ip;
        private int port;
        private int usercount;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getUsercount() {
            return usercount;
        }

        public void setUsercount(int usercount) {
            this.usercount = usercount;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
