/*
 * Handles the /castleguard subcommands that read or change the "enabled" and "mode" settings
 * through the static CastleGuard.plugin instance. The first argument is lowercased and dispatched
 * through a switch. The set commands write the value, save the config to disk and then reload it,
 * so the login listener sees the new value on the next login. Returning false lets Bukkit show the
 * command's usage text.
 */
package com.lantaro.castleguard.commands;

import com.lantaro.castleguard.CastleGuard;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CastleGuardCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // The admin check applies only to players; the console and other non-player senders reach
        // every subcommand.
        if (!sender.hasPermission("castleguard.admin")) {
            if (sender instanceof Player) {
                return false;
            }
        }
        // With no arguments the help text is printed and true is returned, so Bukkit adds no usage
        // line of its own.
        if (args.length == 0) {
            sender.sendMessage("CastleGuard Usage:");
            sender.sendMessage("reload - Reloads the CastleGuard Config");
            sender.sendMessage("version - Get the running version of CastleGuard");
            sender.sendMessage("getenabled - Checks if any whitelist is enabled");
            sender.sendMessage("getmode - Get the current whitelisting mode");
            sender.sendMessage("setenabled <true|false> - Enable or disable the plugin");
            sender.sendMessage("setmode <whitelist|alpha|beta|staff|lockdown> - Set the current mode");
            return true;
        }

        String cmd = args[0].toLowerCase();

        switch (cmd) {
            case "reload":

                sender.sendMessage("Reloading CastleGuard config.");
                // This only reads the file again; unlike loadConfig, it adds no defaults and logs
                // no mode.
                CastleGuard.plugin.reloadConfig();
                return true;

            case "version":
                sender.sendMessage("CastleGuard version: " + CastleGuard.plugin.getDescription().getVersion());
                return true;

            case "getenabled":
                boolean configEnabled = CastleGuard.plugin.getConfig().getBoolean("enabled");
                sender.sendMessage("Castle is enabled: " + configEnabled);
                return true;

            case "getmode":
                String configMode = CastleGuard.plugin.getConfig().getString("mode");
                if (isValidMode(configMode)) {
                    sender.sendMessage("Current mode: " + configMode);
                } else {
                    sender.sendMessage("Invalid mode set! Valid options are whitelist, alpha, beta, staff, lockdown.");
                }
                return true;

            case "setenabled":
                if (args.length == 2) {
                    String enabled = args[1].toLowerCase();
                    // The argument was lowercased first, so "TRUE" is accepted while "yes" or "1"
                    // is rejected.
                    if (enabled.equals("true") || enabled.equals("false")) {
                        boolean setEnabled = enabled.equals("true");
                        // The order matters: saveConfig writes the in-memory change to disk, and
                        // reloadConfig then reads that file back.
                        CastleGuard.plugin.getConfig().set("enabled", setEnabled);
                        CastleGuard.plugin.saveConfig();
                        CastleGuard.plugin.reloadConfig();
                        sender.sendMessage("Mode set to " + enabled);
                        return true;
                    } else {
                        sender.sendMessage("Invalid value! Valid options are true, false.");
                        return false;
                    }
                } else {
                    sender.sendMessage("Usage: /castleguard setenabled <true|false>");
                    return false;
                }

            case "setmode":
                if (args.length == 2) {
                    // The new mode is lowercased before validation, so "Alpha" is stored as
                    // "alpha".
                    String newMode = args[1].toLowerCase();
                    if (isValidMode(newMode)) {
                        CastleGuard.plugin.getConfig().set("mode", newMode);
                        CastleGuard.plugin.saveConfig();
                        CastleGuard.plugin.reloadConfig();
                        sender.sendMessage("Mode set to " + newMode);
                        return true;
                    } else {
                        sender.sendMessage("Invalid mode set! Valid options are whitelist, alpha, beta, staff, lockdown.");
                        return false;
                    }
                } else {
                    sender.sendMessage("Usage: /castleguard setmode <whitelist|alpha|beta|staff|lockdown>");
                    return false;
                }

            // An unknown subcommand returns false, so Bukkit replies with the usage text.
            default:
                return false;
        }
    }

    /**
     * Only these five names pass, matched exactly and case-sensitively. For getmode the stored
     * value is not lowercased, so a stored "Whitelist" is reported as invalid.
     */
    private boolean isValidMode(String mode) {
        switch (mode) {
            case "whitelist":
            case "alpha":
            case "beta":
            case "staff":
            case "lockdown":
                return true;
            default:
                return false;
        }
    }
}
