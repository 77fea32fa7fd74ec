// Stand-in for me.everything:providers-core (Data): the rows a provider query read, as a list.
package me.everything.providers.core;

import java.util.List;

public class Data<T> {
    private final List<T> list;

    /**
     * Takes a ready list; the library's Data wraps a Cursor and reads rows from it.
     */
    public Data(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}
