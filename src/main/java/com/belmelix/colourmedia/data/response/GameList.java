/*
 * Holds a result string and a list of nested entries, each with name, id and icon strings.
 */
package com.belmelix.colourmedia.data.response;

import java.util.List;

public class GameList {

    public String result;
    public List<GamelistEntity> gamelist;

    public static class GamelistEntity {

        public String name;
        public String id;
        public String icon;

    }
}
