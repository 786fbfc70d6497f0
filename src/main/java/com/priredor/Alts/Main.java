/*
 * Bukkit plugin that records, under each player's UUID in the "Jugadores" section of its config,
 * every address they log in from with a bracketed login count, plus their current name and an
 * allowChecks flag. The login handler writes these records three seconds after login on the server
 * thread and saves the file. /altcheck resolves a name or UUID to that player's stored addresses,
 * and then calls findNames on each one. findNames scans every recorded player and lists the names
 * whose entries share that address. /altipcheck calls findNames directly.
 */
package com.priredor.Alts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

    @Override
    public void onEnable(){
        getLogger().info("Plugin Actived");
        getLogger().info("Plugin by ExampleAuthor");
        // Copies bundled defaults into the live config, and writes the bundled config.yml to disk
        // only if no file exists yet.
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        // The plugin is its own listener, so onPlayerLogin receives login events.
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent e){
        final Player p = e.getPlayer();
        // The address is not yet available during login, so record it a little later
        new BukkitRunnable(){
            @Override
            public void run() {
                try {
                    List<String> ips = getConfig().getStringList("Jugadores." + p.getUniqueId().toString() +".ips");
                    // contains reads the saved config, while ips is this task's own copy; update
                    // edits that copy in place, so both branches end at the write-back below.
                    if (contains(p , p.getAddress().getHostString())) {
                        update(p, p.getAddress().getHostString(), ips);
                    } else {
                        ips.add(p.getAddress().getHostString() + "[0]");
                    }
                    // Ops and holders of altcheck.allowChecks get allowChecks set to true, which
                    // later hides their addresses from /altcheck unless the sender has
                    // latinalts.bypass.
                    if(p.isOp() || p.hasPermission("altcheck.allowChecks")) {
                        getConfig().set("Jugadores." + p.getUniqueId().toString() + ".allowChecks", true);
                    } else {
                        getConfig().set("Jugadores."+p.getUniqueId().toString(), false);
                    }
                    getConfig().set("Jugadores." + p.getUniqueId().toString() + ".ips", ips);
                    getConfig().set("Jugadores." + p.getUniqueId().toString() + ".name", p.getName());
                    saveConfig();
                } catch (Exception ex){
                    ex.printStackTrace();
                    return;
                }

            }
        }.runTaskLater(this, 60L);
    }

    @Override
    public boolean onCommand(final CommandSender sender, Command cmd, String label, final String[] args){
        if (cmd.getName().equalsIgnoreCase("altcheck")) {
            if(!sender.hasPermission("alts.use")){
                sender.sendMessage("§cNo perms");
                return true;
            }
            if(args.length == 0 ){
                sender.sendMessage("§cUse §e/altcheck <name> §co §e/altcheck <uuid>");
                return true;
            }
            // Runs on the server thread at the next tick, so the config lookups and messages
            // happen after onCommand has already returned true.
            new BukkitRunnable() {
                @Override
                public void run() {
                    String targetName = null;
                    UUID targetUUID = null;
                    // Only the full 8-4-4-4-12 hex form counts as a UUID, so UUID.fromString gets
                    // a well-formed string; any other text is treated as a name.
                    if(args[0].matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}")){
                        targetUUID = UUID.fromString(args[0]);
                    } else {
                        targetName = args[0];
                    }
                    HashMap<String, List<String>> alts = new HashMap<String, List<String>>();
                    if(targetUUID == null) {
                        alts = getAlts(sender, targetName);
                    } else {
                        if (targetName == null) {
                            alts = getAlts(sender, targetUUID);
                        }
                    }
                    for(Map.Entry<String, List<String>> entry : alts.entrySet()){
                        sender.sendMessage("IP: §a" + entry.getKey());
                        sender.sendMessage("Names that have connected to this IP: §a"+entry.getValue().toString());
                        sender.sendMessage("");
                    }
                }
            }.runTask(this);
        } else if(cmd.getName().equalsIgnoreCase("altipcheck")){
            if (!sender.hasPermission("alts.ipcheck")) {
                sender.sendMessage("§cNo perms");
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage("/altipcheck <ip>");
                return true;
            }
            String ip = args[0];
            List<String> foundUsers = findNames(ip);
            sender.sendMessage("§6Show all found users using the IP: §e" + ip);
            sender.sendMessage("§a"+foundUsers.toString());
        }
        return true;
    }

    public HashMap<String, List<String>> getAlts(CommandSender sender, String name){
        UUID uuid = null;
        HashMap<String, List<String>> toReturn = new HashMap<String, List<String>>();
        for(String s : getConfig().getConfigurationSection("Jugadores").getKeys(false)){
            String foundName = getConfig().getString("Jugadores."+s+".name");
            if(foundName.equalsIgnoreCase(name)){
                uuid = UUID.fromString(s);
                // Names match case-insensitively, and the first UUID key carrying that name wins.
                break;
            }
        }
        if(uuid == null){
            return toReturn;
        }
        List<String> ips = getConfig().getStringList("Jugadores."+uuid.toString()+".ips");
        // Players flagged allowChecks yield an empty map, so the command prints nothing, unless
        // the sender holds latinalts.bypass.
        if(getConfig().getBoolean("Jugadores."+uuid.toString()+".allowChecks") && !sender.hasPermission("latinalts.bypass")){
            return toReturn;
        }
        for(String ip : ips){
            toReturn.put(ip, findNames(ip));
        }
        return toReturn;
    }

    public HashMap<String, List<String>> getAlts(CommandSender sender, UUID uuid){
        HashMap<String, List<String>> toReturn = new HashMap<String, List<String>>();
        List<String> ips = getConfig().getStringList("Jugadores."+uuid.toString()+".ips");
        if(getConfig().getBoolean("Jugadores."+uuid.toString()+".allowChecks") && !sender.hasPermission("latinalts.bypass")){
            return toReturn;
        }
        for(String ip : ips){
            System.out.println("Encontrar nombres para: " + ip);
            toReturn.put(ip, findNames(ip));
        }
        return toReturn;
    }

    public boolean contains(Player player, String ip){
        List<String> ips = getConfig().getStringList("Jugadores."+player.getUniqueId().toString()+".ips");
        // Entries are stored as "address[count]"
        for(String s : ips){
            if(s.substring(0, s.indexOf("[")).equalsIgnoreCase(ip)){
                return true;
            }
        }
        return false;
    }

    public void update(Player player, String ip, List<String> ips){
        for (int i = 0; i < ips.size(); i++){
            String s = ips.get(i);
            if(s.substring(0, s.indexOf("[")).equalsIgnoreCase(ip)){
                s = s.substring(s.indexOf("[")+1);
                s = s.substring(0, s.indexOf("]"));
                ips.set(i, ip + "[" + (Integer.parseInt(s) + 1) + "]");
                // Only the first matching entry is incremented.
                break;
            }
        }
    }

    public List<String> findNames(String ip){
        ip = ip.substring(0, !ip.contains("[") ? ip.length() : ip.indexOf("["));
        List<String> toReturn = new ArrayList<String>();
        for(String s : getConfig().getConfigurationSection("Jugadores").getKeys(false)){
            List<String> ips = getConfig().getStringList("Jugadores."+s+".ips");
            for(String st : ips){
                String unparsedNumber = st.substring(st.indexOf("[")+1);
                unparsedNumber = unparsedNumber.substring(0, unparsedNumber.indexOf("]"));
                if(st.substring(0, st.indexOf("[")).equalsIgnoreCase(ip)){
                    // Adds the other player's name with their own login count for this address,
                    // for example "Steve[3]".
                    toReturn.add(getConfig().getString("Jugadores."+s+".name")+"["+unparsedNumber+"]");
                    // Each player appears at most once per address, even if they hold duplicate
                    // entries.
                    break;
                }
            }
        }
        return toReturn;
    }
}
