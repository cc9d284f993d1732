// Stand-in for Paper's online player behind org.bukkit.entity.Player (see README: stubs/).
package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

/** An online player whose messages go to the console as "[name] text". */
public class StandInPlayer implements Player {
    private final String name;
    private final UUID id;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Inv inventory = new Inv();
    private final Spigot spigot = new ChatSpigot();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private boolean closing;
    private boolean online = true;
    private Location location;

    public StandInPlayer(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public Player getPlayer() { return this; }

    @Override
    public void setOp(boolean op) { this.op = op; }

    // ── Messages ────────────────────────────────────────────────────────────

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n", -1)) {
            Out.println("[" + name + "] " + line);
        }
    }

    @Override
    public Spigot spigot() { return spigot; }

    /** Prints chat components as legacy text, action bar lines tagged, hover text below chat lines. */
    private final class ChatSpigot extends Spigot {
        @Override
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.CHAT, components);
        }

        @Override
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) {
                Out.println("[" + name + " actionbar] " + text);
                return;
            }
            StandInPlayer.this.sendMessage(text);
            Set<HoverEvent> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (BaseComponent component : components) printHover(component, seen);
        }

        private void printHover(BaseComponent component, Set<HoverEvent> seen) {
            HoverEvent hover = component.getHoverEvent();
            if (hover != null && seen.add(hover)) {
                for (Content content : hover.getContents()) {
                    if (!(content instanceof Text text)) continue;
                    Object value = text.getValue();
                    String hoverText = value instanceof BaseComponent[] parts
                            ? BaseComponent.toLegacyText(parts) : String.valueOf(value);
                    for (String line : hoverText.split("\n", -1)) {
                        Out.println("  hover: " + line);
                    }
                }
            }
            if (component.getExtra() != null) {
                for (BaseComponent extra : component.getExtra()) printHover(extra, seen);
            }
        }
    }

    // ── Permissions ─────────────────────────────────────────────────────────

    /** Sets a permission explicitly; it wins over the plug-in's declared default. */
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public boolean hasPermission(String node) {
        // Explicit settings match case-sensitively and grant no child nodes; Bukkit's
        // PermissibleBase lower-cases the node and applies a permission's children.
        Boolean set = permissions.get(node);
        if (set != null) return set;
        String def = Bukkit.getPluginManager().getPermissionDefault(node);
        if (def == null) return op;
        return switch (def) {
            case "true" -> true;
            case "op" -> op;
            case "not op" -> !op;
            default -> false;
        };
    }

    // ── Game mode, place ────────────────────────────────────────────────────

    @Override
    public GameMode getGameMode() { return gameMode; }

    @Override
    public void setGameMode(GameMode mode) { gameMode = mode; }

    @Override
    public Location getLocation() {
        // Nothing else here assigns location, so it stays this fixed point, unlike a real player's
        // location, which follows movement.
        if (location == null) location = new Location(Bukkit.getWorld("world"), 0.5, 64, 0.5);
        return location.clone();
    }

    @Override
    public World getWorld() { return getLocation().getWorld(); }

    /** A removed player is no longer online. */
    @Override
    public void remove() { online = false; }

    // ── Inventories ─────────────────────────────────────────────────────────

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory top) {
        if (openView != null) closeInventory();
        String title = top instanceof StandInInventory s ? s.getTitle() : "";
        // No InventoryOpenEvent is fired, so no listener can cancel the open as in Bukkit.
        openView = new InventoryView(top, inventory, this, title);
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null || closing) return;
        closing = true;
        try {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        } finally {
            closing = false;
        }
        if (openView == view) openView = null;
    }

    /**
     * Null when no view is open, whereas Bukkit then returns the view of the player's own
     * inventory.
     */
    @Override
    public InventoryView getOpenInventory() { return openView; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Player other && id.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return "StandInPlayer{" + name + "}"; }

    /** The player's 36 slots; the held slot is 0 until changed. */
    private static final class Inv extends StandInInventory implements PlayerInventory {
        private int heldSlot;

        Inv() {
            // Only 36 storage slots exist here, with none of the armour or off-hand slots of
            // Bukkit's player inventory.
            super(36, "Inventory");
        }

        @Override
        public ItemStack getItemInMainHand() { return getItem(heldSlot); }

        @Override
        public void setHeldItemSlot(int slot) {
            // Any of the 36 slots is accepted, while Bukkit allows only the nine hotbar slots, 0
            // to 8.
            if (slot < 0 || slot >= getSize()) throw new IllegalArgumentException("Slot out of range: " + slot);
            heldSlot = slot;
        }
    }
}
