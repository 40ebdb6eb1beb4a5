// Stand-in for a Spigot server's player (not the real one): what the player receives is printed.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInPlayer implements Player, PlayerInventory {
    /**
     * Every material stacks to 64 here, while Bukkit uses each material's own limit, such as 16
     * for eggs.
     */
    private static final int STACK_SIZE = 64;
    private final StandInServer server;
    private final String name;
    /** An offline-mode id, made from the name, so a returning player keeps it. */
    private final UUID id;
    private final ItemStack[] slots = new ItemStack[36];
    GameMode gameMode = GameMode.SURVIVAL;
    boolean sneaking;
    boolean op;
    boolean online = true;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public World getWorld() { return server.world; }

    @Override
    public Location getLocation() { return new Location(server.world, 0.5, 64, 0.5); }

    @Override
    public GameMode getGameMode() { return gameMode; }

    @Override
    public boolean isSneaking() { return sneaking; }

    @Override
    public boolean isOnline() { return online; }

    /**
     * The permission asked for is ignored and only ops hold any, while Bukkit also grants
     * permissions whose default is true to every player.
     */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    /**
     * The three timings are ignored and only the text is printed.
     */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + "] title: " + title + " / " + subtitle);
    }

    @Override
    public PlayerInventory getInventory() { return this; }

    /**
     * Slot 0 always serves as the hand, while Bukkit uses the selected hotbar slot.
     */
    @Override
    public ItemStack getItemInMainHand() { return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0]; }

    /** Fills stacks of the same item first, then empty slots. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            Material type = items[index].getType();
            int amount = items[index].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                    if (pass == 1 && slots[slot] == null) slots[slot] = new ItemStack(type, 0);
                    if (slots[slot] != null && slots[slot].getType() == type) {
                        int moved = Math.min(amount, STACK_SIZE - slots[slot].getAmount());
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        amount -= moved;
                    }
                }
            }
            if (amount > 0) left.put(index, new ItemStack(type, amount));
        }
        return left;
    }

    @Override
    public String toString() {
        return name + ": " + gameMode + (op ? ", op" : "") + (sneaking ? ", sneaking" : "") + (online ? "" : ", offline")
            + "; inventory: " + Arrays.stream(slots).filter(Objects::nonNull).collect(
                Collectors.groupingBy(ItemStack::getType, TreeMap::new, Collectors.summingInt(ItemStack::getAmount)));
    }
}
