/*
 * Parses the admin subcommands status, setlevel, setprogress and reset, resolves the target player
 * and crop, and hands each edit to AdminHarvestService. Every change then cancels that player's
 * running operation, saves the state and confirms to the sender. Bad input surfaces as
 * IllegalArgumentException and is reported in red. Tab completion offers the subcommands, known
 * player names, crop names, level numerals and the reset confirmation word.
 */
package games.dmg.spigotharvest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Compact administrative control for online and previously counted players. */
public final class HarvestAdminCommand implements CommandExecutor, TabCompleter {
    /**
     * The same permission gates both command execution and tab completion.
     */
    private static final String PERMISSION = "spigotharvest.admin";
    private final HarvestStateManager states;
    private final HarvestSettings settings;
    private final AdminHarvestService service;
    private final HarvestOperationManager operations;

    public HarvestAdminCommand(HarvestStateManager states, HarvestSettings settings, HarvestOperationManager operations) {
        this.states = states;
        this.settings = settings;
        this.service = new AdminHarvestService(settings);
        this.operations = operations;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true here and below means Bukkit never prints its own usage text; this class
        // sends its own messages.
        if (!sender.hasPermission(PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "You do not have permission.");
            return true;
        }
        try {
            // Any status with at least two arguments is routed here; status() then accepts only
            // two or three.
            if (args.length >= 2 && args[0].equalsIgnoreCase("status")) return status(sender, args);
            if (args.length == 4 && args[0].equalsIgnoreCase("setlevel")) {
                PlayerHarvestState state = requirePlayer(args[1]);
                CropType crop = requireCrop(args[2]);
                // Parsing is case-insensitive, so "iv" gives 4; an unknown word throws and is
                // reported by the catch below.
                int level = HarvestLevel.parse(args[3]);
                service.setLevel(state, crop, level);
                changed(sender, state, crop, "level " + HarvestLevel.format(level));
                return true;
            }
            if (args.length == 4 && args[0].equalsIgnoreCase("setprogress")) {
                PlayerHarvestState state = requirePlayer(args[1]);
                CropType crop = requireCrop(args[2]);
                // NumberFormatException extends IllegalArgumentException, so input like "abc" is
                // caught below with the parser's message.
                long amount = Long.parseLong(args[3]);
                service.setProgress(state, crop, amount);
                // The message reports the count stored after setProgress, not the typed amount.
                changed(sender, state, crop, "progress " + state.progress(crop).harvests());
                return true;
            }
            // "all" is excluded so that "reset <player> all" without "confirm" matches no branch
            // and falls through to the usage line.
            if (args.length == 3 && args[0].equalsIgnoreCase("reset") && !args[2].equalsIgnoreCase("all")) {
                PlayerHarvestState state = requirePlayer(args[1]);
                CropType crop = requireCrop(args[2]);
                service.reset(state, crop);
                changed(sender, state, crop, "reset");
                return true;
            }
            if (args.length == 4 && args[0].equalsIgnoreCase("reset")
                    && args[2].equalsIgnoreCase("all") && args[3].equalsIgnoreCase("confirm")) {
                PlayerHarvestState state = requirePlayer(args[1]);
                service.resetAll(state);
                // resetAll does not go through changed(), so the cancel and save are repeated
                // here.
                operations.cancel(state.playerId());
                states.save();
                sender.sendMessage(ChatColor.GREEN + "Reset all harvest progression for " + state.latestName() + ".");
                return true;
            }
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + exception.getMessage());
            return true;
        }
        usage(sender);
        return true;
    }

    private boolean status(CommandSender sender, String[] args) {
        if (args.length != 2 && args.length != 3) {
            usage(sender);
            return true;
        }
        PlayerHarvestState state = requirePlayer(args[1]);
        // With three arguments the report covers one crop; with two it prints the multi-line
        // summary.
        if (args.length == 3) {
            CropType crop = requireCrop(args[2]);
            sender.sendMessage(HarvestStatusFormatter.crop(state, crop, settings.progression(crop)));
        } else {
            // The summary comes back as one string, so each newline-separated part is sent as its
            // own message.
            for (String line : HarvestStatusFormatter.summary(state, settings).split("\\n")) {
                sender.sendMessage(line);
            }
        }
        // The operation flag is printed for both the single-crop and summary forms.
        sender.sendMessage("Active operation: " + operations.isActive(state.playerId()));
        return true;
    }

    private void changed(CommandSender sender, PlayerHarvestState state, CropType crop, String change) {
        // The player's running operation is cancelled before saving and confirming.
        operations.cancel(state.playerId());
        states.save();
        sender.sendMessage(ChatColor.GREEN + "Set " + state.latestName() + " " + crop.displayName()
                + " " + change + ".");
    }

    private PlayerHarvestState requirePlayer(String name) {
        // An exact online name wins; otherwise the lookup falls back to states.find, so an unknown
        // offline name throws.
        Player online = Bukkit.getPlayerExact(name);
        Optional<PlayerHarvestState> state = online == null
                ? states.find(name) : Optional.of(states.stateFor(online));
        return state.orElseThrow(() -> new IllegalArgumentException("Unknown player: " + name));
    }

    private static CropType requireCrop(String value) {
        // This reuses the player command's parser, so crop names match displayName
        // case-insensitively and a miss comes back as null.
        CropType crop = HarvestCommand.parseCrop(value);
        if (crop == null) throw new IllegalArgumentException("Unknown crop: " + value);
        return crop;
    }

    private static void usage(CommandSender sender) {
        sender.sendMessage(ChatColor.RED
                + "Usage: /harvestadmin <status|setlevel|setprogress|reset> <player> ...");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(PERMISSION)) return List.of();
        if (args.length == 1) return matches(args[0], List.of("status", "setlevel", "setprogress", "reset"));
        if (args.length == 2) {
            List<String> names = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) names.add(player.getName());
            // Online names are listed first, then stored names not already present; the contains
            // check is case-sensitive.
            for (PlayerHarvestState state : states.all()) {
                if (!names.contains(state.latestName())) names.add(state.latestName());
            }
            return matches(args[1], names);
        }
        if (args.length == 3) {
            List<String> crops = new ArrayList<>(Arrays.stream(CropType.values()).map(CropType::displayName).toList());
            // "all" is offered only for reset, matching the reset all confirm form.
            if (args[0].equalsIgnoreCase("reset")) crops.add("all");
            return matches(args[2], crops);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("setlevel")) {
            // These strings match the names HarvestLevel.parse accepts.
            return matches(args[3], List.of("0", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"));
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("reset") && args[2].equalsIgnoreCase("all")) {
            return matches(args[3], List.of("confirm"));
        }
        return List.of();
    }

    private static List<String> matches(String prefix, List<String> values) {
        String normalized = prefix.toLowerCase(Locale.ROOT);
        // Both sides are lower-cased, so "ii" matches "II" and "III", and "s" matches status,
        // setlevel and setprogress.
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(normalized)).toList();
    }
}
