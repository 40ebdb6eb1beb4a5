/*
 * Lets a player see a progress summary or one crop's progress, and switch their progress boss bar
 * on or off. Non-player senders are refused before any state is loaded. Turning the bar off also
 * hides any bar on screen, and either choice is saved straight away. Unmatched arguments,
 * including an unknown crop after status, fall through to the usage line.
 */
package games.dmg.spigotharvest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Player-facing status command for crop progression. */
public final class HarvestCommand implements CommandExecutor, TabCompleter {
    private final HarvestStateManager states;
    private final HarvestSettings settings;
    private final HarvestFeedback feedback;

    public HarvestCommand(HarvestStateManager states, HarvestSettings settings, HarvestFeedback feedback) {
        this.states = states;
        this.settings = settings;
        this.feedback = feedback;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command requires a player.");
            return true;
        }
        // One state lookup serves every branch below.
        PlayerHarvestState state = states.stateFor(player);
        if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("status"))) {
            for (String line : HarvestStatusFormatter.summary(state, settings).split("\\n")) {
                player.sendMessage(ChatColor.GREEN + line);
            }
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("status")) {
            CropType crop = parseCrop(args[1]);
            // An unknown crop is not reported here; it falls past the bossbar check to the usage
            // message.
            if (crop != null) {
                player.sendMessage(ChatColor.GREEN + HarvestStatusFormatter.crop(
                        state, crop, settings.progression(crop)));
                return true;
            }
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("bossbar")
                && (args[1].equalsIgnoreCase("enable") || args[1].equalsIgnoreCase("disable"))) {
            boolean enabled = args[1].equalsIgnoreCase("enable");
            state.setBossBarEnabled(enabled);
            // Only disabling touches the visible bar; enabling just stores the flag.
            if (!enabled) feedback.hide(player.getUniqueId());
            states.save();
            player.sendMessage(ChatColor.GREEN + "Harvest progress boss bar "
                    + (enabled ? "enabled." : "disabled."));
            return true;
        }
        player.sendMessage(ChatColor.RED + "Usage: /harvest [status [crop]|bossbar <enable|disable>]");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return matches(args[0], List.of("status", "bossbar"));
        if (args.length == 2 && args[0].equalsIgnoreCase("status")) {
            return matches(args[1], Arrays.stream(CropType.values()).map(CropType::displayName).toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("bossbar")) {
            return matches(args[1], List.of("enable", "disable"));
        }
        return List.of();
    }

    /**
     * This is package-private so the admin command can share it. It returns null instead of
     * throwing, so callers must check.
     */
    static CropType parseCrop(String value) {
        for (CropType crop : CropType.values()) {
            if (crop.displayName().equalsIgnoreCase(value)) return crop;
        }
        return null;
    }

    private static List<String> matches(String prefix, List<String> values) {
        String normalized = prefix.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        // Only the prefix is lower-cased; values are compared as given, which matches here because
        // every offered value is lower case, e.g. "Bo" matches "bossbar".
        for (String value : values) if (value.startsWith(normalized)) matches.add(value);
        return matches;
    }
}
