package org.bukkit.command;

import java.util.List;

// Stand-in for the Bukkit API's CommandSender: a player, or the console with no name.
public class CommandSender {

    private final String name;
    private final boolean op;
    private final List<String> permissions;

    public CommandSender(String name, boolean op, List<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    /**
     * For the console this gives null, whereas Bukkit's console sender gives CONSOLE.
     */
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println(name == null ? message : name + ": " + message);
    }
}
