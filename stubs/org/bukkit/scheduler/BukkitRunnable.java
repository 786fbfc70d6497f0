package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the Bukkit API's BukkitRunnable: a task for the server's main thread.
public abstract class BukkitRunnable implements Runnable {

    public void runTask(JavaPlugin plugin) {
        plugin.getServer().schedule(this, 0);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        plugin.getServer().schedule(this, delay);
    }
}
