/*
 * Keeps process-wide registries of media players and player tasks, each keyed by its unique ID,
 * and a background "PlayerJob" HandlerThread whose Looper other components (such as
 * PreloadScheduler) build their handlers on. The singleton is created in a holder class, so the
 * thread starts on the first getInstance call. addTask marks the most recently added task as
 * current, and removeTask clears that marker only when the removed task is the current one. A
 * player and a task are paired by sharing the same unique ID, which lets removePlayer shut down
 * the matching task. Both maps are ConcurrentHashMaps, so removing entries while iterating over
 * them does not throw.
 */
package com.baidu.minivideo.player.foundation;

import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.minivideo.player.foundation.handler.CallbackReleaser;
import com.baidu.minivideo.player.foundation.playback.PlayerWrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerManager {

    private CallbackReleaser releaser;
    private volatile HandlerThread jobThread;
    private Map<String, IMediaPlayer> mediaPlayers;
    private Map<String, PlayerWrapper> playerTasks;
    private int initialStatus = -100;

    /**
     * ID of the last task added. getCurrentTask resolves it through playerTasks, so it yields null
     * once that entry is gone even if this field still holds the ID.
     */
    private String currentPlayerId;

    private PlayerManager() {
        mediaPlayers = new ConcurrentHashMap<>();
        playerTasks = new ConcurrentHashMap<>();
        startJobThread();
    }

    private void startJobThread() {
        jobThread = new HandlerThread("PlayerJob");
        jobThread.start();
    }

    public static final PlayerManager getInstance() {
        return InstanceHolder.instance;
    }

    public Looper getLooper() {
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so
        // callers get a usable Looper right after construction.
        return jobThread.getLooper();
    }

    public void addTask(PlayerWrapper task) {
        if (task == null || !task.isValid()) {
            return;
        }
        // A task with an empty ID is dropped silently and leaves the current task unchanged.
        if (!TextUtils.isEmpty(task.getUniqueID())) {
            playerTasks.put(task.getUniqueID(), task);
            currentPlayerId = task.getUniqueID();
        }
    }

    public void removeTask(PlayerWrapper task) {
        if (task != null && task.getUniqueID() != null) {
            playerTasks.remove(task.getUniqueID());
            // Only the matching ID is cleared, so removing a background task keeps the current
            // one.
            if (TextUtils.equals(currentPlayerId, task.getUniqueID())) {
                currentPlayerId = null;
            }
        }
    }

    public PlayerWrapper getCurrentTask() {
        if (TextUtils.isEmpty(currentPlayerId)) {
            return null;
        }
        return getTask(currentPlayerId);
    }

    public PlayerWrapper getTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return playerTasks.get(url);
    }

    public boolean hasPlayer(IMediaPlayer aPlayer) {
        return aPlayer != null && mediaPlayers.containsKey(aPlayer.getUniqueID());
    }

    public void addPlayer(IMediaPlayer player) {
        if (player != null) {
            mediaPlayers.put(player.getUniqueID(), player);
        }
        // Checked after every call, even with a null player, so the hook fires whenever more than
        // three players are registered. trimPlayers only notifies each player through overMaxSize,
        // including the one just added, and removes nothing from the map itself.
        if (mediaPlayers.size() > 3) {
            trimPlayers();
        }
    }

    public void trimPlayers() {
        Iterator<Map.Entry<String, IMediaPlayer>> iterator = mediaPlayers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IMediaPlayer> next = iterator.next();
            next.getValue().overMaxSize();
        }
    }

    public void removePlayer(IMediaPlayer player) {
        if (player == null) {
            return;
        }
        mediaPlayers.remove(player.getUniqueID());
        // The task is found by the player's ID. It is flagged and stopped but stays in
        // playerTasks.
        PlayerWrapper task = getTask(player.getUniqueID());
        if (task != null) {
            task.setFlags(true, true);
            task.release();
            task.pause();
        }
    }

    public boolean hasTask(IMediaPlayer player) {
        return player != null && playerTasks.containsKey(player.getUniqueID());
    }

    public boolean isSamePlayer(IMediaPlayer playerA, IMediaPlayer playerB) {
        if (null == playerA || null == playerB) {
            return false;
        }
        return TextUtils.equals(playerA.getUniqueID(), playerB.getUniqueID());
    }

    public void removeAllPlayers() {
        Iterator<Map.Entry<String, IMediaPlayer>> iterator = mediaPlayers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IMediaPlayer> next = iterator.next();
            // removePlayer deletes from mediaPlayers during this loop. The ConcurrentHashMap
            // iterator is weakly consistent and tolerates that.
            removePlayer(next.getValue());
        }
    }

    public void release() {
        if (releaser != null) {
            releaser.release();
        }
        // Nulling the releaser makes a second release call a no-op.
        releaser = null;
    }


    private static final class InstanceHolder {
        private static final PlayerManager instance = new PlayerManager();
    }
}
