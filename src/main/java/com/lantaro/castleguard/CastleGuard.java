/*
 * Admits or refuses each server login by permission, according to a mode read from config. On
 * enable, loadConfig writes defaults into the config file, reloads it and reports the active mode.
 * The instance is then published through the static plugin field for the command class, and the
 * class registers itself as its own login listener. On each PlayerLoginEvent, when "enabled" is
 * true, the lowercased mode picks which permissions admit a player, and anyone else is refused
 * with a kick message looked up from config. Settings are read again on every event, so changes
 * the command saves and reloads apply from the next login.
 */
package com.lantaro.castleguard;

import com.lantaro.castleguard.commands.CastleGuardCommand;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class CastleGuard extends JavaPlugin implements Listener {

    /**
     * Static handle to the running instance, set in onEnable and read by CastleGuardCommand to
     * reach config; it stays null until onEnable reaches this assignment.
     */
    public static CastleGuard plugin;

    @Override
    public void onEnable() {
        // Plugin startup logic
        loadConfig();
        plugin = this;
        getCommand("castleguard").setExecutor(new CastleGuardCommand());
        getServer().getPluginManager().registerEvents(this, this);

    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
    }

    private boolean isAdmin(Player player) {
        return player.hasPermission("castleguard.admin");
    }

    private boolean isStaff(Player player) {
        return player.hasPermission("castleguard.staff");
    }
    private boolean isAlpha(Player player) {

        return player.hasPermission("castleguard.alpha");
    }
    private boolean isBeta(Player player) {

        return player.hasPermission("castleguard.beta");
    }

    /**
     * Either of the two permission nodes counts as whitelisted.
     */
    private boolean isWhitelisted(Player player) {
        return player.hasPermission("castleguard.join") || player.hasPermission("castleguard.whitelist");
    }

    /**
     * Lookup falls back in three steps: kick-messages.<mode>, then kick-messages.default, then a
     * fixed text. For example, mode "staff" has no key of its own among the defaults, so it gets
     * kick-messages.default.
     */
    private Component getKickMessage(String mode) {
        String message = getConfig().getString("kick-messages." + mode);
        if (message == null) {
            message = getConfig().getString("kick-messages.default");
            if (message == null) {
                message = "You are not whitelisted on this server.";
            }
        }
        // The legacy red colour code is prefixed into the plain text rather than styled as a
        // component.
        return Component.text(ChatColor.RED + message);
    }

    private void disconnectPlayer(Player player, PlayerLoginEvent event) {
        // The mode is passed as stored, not lowercased, so the key lookup uses its exact spelling.
        Component kickMessage = getKickMessage(getConfig().getString("mode"));
        event.disallow(PlayerLoginEvent.Result.KICK_WHITELIST, kickMessage);
        event.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
    }



    @EventHandler
    public void OnPlayerJoin(PlayerLoginEvent event) {
        Player player = event.getPlayer();


        // While disabled, every login passes with no permission checks.
        if (!getConfig().getBoolean("enabled")) {
            return;
        }



        // Modes nest from narrow to wide: lockdown admits admin only, staff adds staff, whitelist
        // adds the whitelist nodes, alpha adds alpha, and beta adds beta. For example, a player
        // holding only castleguard.beta passes in beta but is kicked in alpha.
        switch(getConfig().getString("mode").toLowerCase()) {

            case "lockdown":
                if (isAdmin(player) ) {
                    verboseLog("Lockdown mode is enabled. Allowing admin to join.");
                } else {
                    disconnectPlayer(player, event);
                }
                break;

            case "staff-only":
            case "staff":
                if (isAdmin(player) || isStaff(player) ) {
                    verboseLog("Player has permission to join.");
                } else {
                    disconnectPlayer(player, event);
                }
                break;

            case "beta":
                if (isAlpha(player) || isBeta(player) || isWhitelisted(player) || isAdmin(player) || isStaff(player) ) {
                    verboseLog("Player has permission to join.");
                } else {
                    disconnectPlayer(player, event);
                }
                break;

            case "alpha":
                if (isAlpha(player) || isWhitelisted(player) || isAdmin(player) || isStaff(player) ) {
                    verboseLog("Player has permission to join.");
                } else {
                    disconnectPlayer(player, event);
                }
                break;

            case "whitelist":
                if (isWhitelisted(player) || isAdmin(player) || isStaff(player) ) {
                    verboseLog("Player has permission to join.");
                } else {
                    disconnectPlayer(player, event);
                }
                break;

            default:
                // Unknown mode: the login is left alone
                break;
        }
    }


    /**
     * Defaults registered with addDefault only fill keys the file lacks, so values already in the
     * file are kept; copyDefaults(true) followed by saveConfig writes the missing keys out to
     * disk.
     */
    public void loadConfig(){
        FileConfiguration config = getConfig();
        String latestConfigVersion = "1";

        config.addDefault("config-version-dont-change", latestConfigVersion);
        config.addDefault("enabled", false);
        config.addDefault("mode", "whitelist");
        config.addDefault("kick-messages.default", "You are not whitelisted on this server.");
        config.addDefault("kick-messages.whitelist", "You are not whitelisted on this server.");
        config.addDefault("kick-messages.alpha", "Server in Closed Alpha.");
        config.addDefault("kick-messages.beta", "Server in Closed Beta.");
        config.addDefault("kick-messages.staff-only", "Server is limited to staff-only.");
        config.addDefault("kick-messages.lockdown", "Server is in admin-only lockdown.");
        config.addDefault("extras.verbose", false);

        config.options().copyDefaults(true);
        saveConfig();
        // Reloading reads the file again into a new config object; the defaults survive because
        // the save just before has written them into the file.
        reloadConfig();

        getLogger().info("CastleGuard reloaded.");
        // Each valid mode is logged only when extras.verbose is true, but an unrecognised mode is
        // warned about regardless of that setting.
        switch (getConfig().getString("mode").toLowerCase()) {

            case "whitelist":
                verboseLog("Whitelist mode is enabled.");
                break;
            case "alpha":
                verboseLog("Alpha mode is enabled.");
                break;
            case "beta":
                verboseLog("Beta mode is enabled.");
                break;
            case "staff-only":
            case "staff":
                verboseLog("Staff only mode is enabled.");
                break;
            case "lockdown":
                verboseLog("Lockdown mode is enabled.");
                break;
            default:
                getLogger().warning("Castle Guard Detected an Invalid Mode. Valid modes are whitelist, alpha, beta, staff-only, lockdown");
                break;
        }


    }
    /**
     * The verbose flag is read on every call, so a reloaded config changes logging at once.
     */
    public void verboseLog(String msg) {
        if (getConfig().getBoolean("extras.verbose")){
            getLogger().info(msg);
        }
    }

}
