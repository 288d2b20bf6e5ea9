/*
 * Keeps one process-wide, observable search state: the current query and an ordered history list,
 * newest at the end. submitQuery notifies observers and moves the query to the end of the history,
 * calling loadHistory first so the saved history is merged in once beforehand. The history is
 * written back through SearchCommonConfig by persistHistory or clearHistory.
 */
package com.baidu.drama.app.search.result2;

import android.text.TextUtils;

import com.baidu.drama.app.search.config.SearchCommonConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class SearchState extends Observable {
    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    public static volatile SearchState instance;

    private ArrayList<String> history = new ArrayList<String>();

    private boolean loaded = false;

    private String query;

    private SearchState() {
    }

    public static SearchState getInstance() {
        if (instance == null) {
            synchronized (SearchState.class) {
                if (instance == null) {
                    instance = new SearchState();
                }
            }
        }
        return instance;
    }

    public void loadHistory() {
        if (!loaded) {
            loaded = true;
            List<String> savedHistory = readSavedHistory();
            if (savedHistory != null) {
                if (!savedHistory.isEmpty()) {
                    List<String> list = new ArrayList<>(savedHistory);
                    // Saved entries already present in memory are dropped and the rest go in
                    // front. Example: saved "a,b,c" with memory [b] gives [a, c, b].
                    for (String query : history) {
                        list.remove(query);
                    }
                    history.addAll(0, list);
                }
            }

        }
    }

    private List<String> readSavedHistory() {
        String savedHistory = SearchCommonConfig.getHistory();
        if (!TextUtils.isEmpty(savedHistory)) {
            return Arrays.asList(savedHistory.split(","));
        }
        return null;
    }

    public ArrayList<String> getHistory() {
        return history;
    }

    public void submitQuery(String currentQuery) {
        loadHistory();
        this.query = currentQuery;
        setChanged();
        // Observers receive the query before the history changes, including an empty one, which is
        // never added to the history.
        notifyObservers(currentQuery);

        if (!TextUtils.isEmpty(query)) {
            history.remove(query);
            //每次把最新的查询放到history末尾
            history.add(query);
        }

    }

    public void removeHistory(String query) {
        if (!TextUtils.isEmpty(query)) {
            history.remove(query);
        }
    }

    public void clearHistory() {
        if (history != null) {
            history.clear();
            // Saves immediately, so the cleared history replaces the stored one even if
            // loadHistory never ran.
            SearchCommonConfig.saveHistory(TextUtils.join(",", history));
        }
    }

    public void persistHistory() {
        // Written once the saved history is loaded, so an unloaded empty list never replaces it,
        // and a history emptied by deletions is saved empty.
        if (history != null && loaded) {
            SearchCommonConfig.saveHistory(TextUtils.join(",", history));
        }

    }

}
