package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

// Stand-in for the Bukkit API's Player, with an offline-mode UUID and the address resolved as a socket gives it.
public class Player extends CommandSender {

    private final String address;

    public Player(String name, String address, boolean op, List<String> permissions) {
        super(name, op, permissions);
        this.address = address;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    public InetSocketAddress getAddress() {
        return new InetSocketAddress(address, 0);
    }
}
