/*
 * Holds the user-info reply: data wraps nick, sex and bhead, read only through getters and filled
 * from the server's reply. Serializable lets the entity and its DataBean travel in intent extras.
 */
package com.belmelix.colourmedia.data.response;

import java.io.Serializable;

public class MyInfoEntity implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String nick;
        private int sex;
        private String bhead;

        public String getNick() {
            return nick;
        }

        public int getSex() {
            return sex;
        }

        public String getBhead() {
            return bhead;
        }
    }
}
