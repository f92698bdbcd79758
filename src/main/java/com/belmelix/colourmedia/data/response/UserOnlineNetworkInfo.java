/*
 * Data holder with private fields behind plain getters and setters: result and detail strings plus
 * one nested NetworkinfoBean holding five String values. Nothing is computed or checked, and
 * networkinfo stays null until setNetworkinfo is called, so callers reading its values must check
 * it first.
 */
package com.belmelix.colourmedia.data.response;

public class UserOnlineNetworkInfo {

    private String result;
    private String detail;
    private NetworkinfoBean networkinfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public NetworkinfoBean getNetworkinfo() {
        return networkinfo;
    }

    public void setNetworkinfo(NetworkinfoBean networkinfo) {
        this.networkinfo = networkinfo;
    }

    /**
     * Static nested, so it can be built on its own. Each total is a String with a separate unit
     * String beside it, so an amount means nothing without its unit and must be parsed before any
     * arithmetic.
     */
    public static class NetworkinfoBean {

        private String wifitotaltime;
        private String wifitotaltimeunit;
        private String wifitotaltraffic;
        private String wifitotaltrafficunit;
        private String wifiquality;

        public String getWifitotaltime() {
            return wifitotaltime;
        }

        public void setWifitotaltime(String wifitotaltime) {
            this.wifitotaltime = wifitotaltime;
        }

        public String getWifitotaltimeunit() {
            return wifitotaltimeunit;
        }

        public void setWifitotaltimeunit(String wifitotaltimeunit) {
            this.wifitotaltimeunit = wifitotaltimeunit;
        }

        public String getWifitotaltraffic() {
            return wifitotaltraffic;
        }

        public void setWifitotaltraffic(String wifitotaltraffic) {
            this.wifitotaltraffic = wifitotaltraffic;
        }

        public String getWifitotaltrafficunit() {
            return wifitotaltrafficunit;
        }

        public void setWifitotaltrafficunit(String wifitotaltrafficunit) {
            this.wifitotaltrafficunit = wifitotaltrafficunit;
        }

        public String getWifiquality() {
            return wifiquality;
        }

        public void setWifiquality(String wifiquality) {
            this.wifiquality = wifiquality;
        }
    }
}
