// Stand-in for Paper's inventory implementation behind org.bukkit.inventory.Inventory (see README: stubs/).
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A titled row of slots; items go in as copies and come out as the stored stacks. */
public class StandInInventory implements Inventory {
    private static final int MAX_STACK = 64;

    private final ItemStack[] items;
    private final String title;
    private final InventoryHolder holder;

    public StandInInventory(int size, String title) {
        this(size, title, null);
    }

    public StandInInventory(int size, String title, InventoryHolder holder) {
        if (size < 0) throw new IllegalArgumentException("size < 0: " + size);
        this.items = new ItemStack[size];
        this.title = title;
        this.holder = holder;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int arg = 0; arg < toAdd.length; arg++) {
            ItemStack item = toAdd[arg];
            if (isEmpty(item)) continue;
            int max = Math.min(MAX_STACK, item.getMaxStackSize());
            int remaining = item.getAmount();
            // First top up similar stacks, then fill empty slots.
            for (int i = 0; i < items.length && remaining > 0; i++) {
                ItemStack slot = items[i];
                if (slot == null || !slot.isSimilar(item) || slot.getAmount() >= max) continue;
                int moved = Math.min(remaining, max - slot.getAmount());
                slot.setAmount(slot.getAmount() + moved);
                remaining -= moved;
            }
            for (int i = 0; i < items.length && remaining > 0; i++) {
                if (items[i] != null) continue;
                ItemStack stack = item.clone();
                stack.setAmount(Math.min(remaining, max));
                items[i] = stack;
                remaining -= stack.getAmount();
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(arg, rest);
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int arg = 0; arg < toRemove.length; arg++) {
            ItemStack item = toRemove[arg];
            if (isEmpty(item)) continue;
            int remaining = item.getAmount();
            for (int i = 0; i < items.length && remaining > 0; i++) {
                ItemStack slot = items[i];
                if (slot == null || !slot.isSimilar(item)) continue;
                int taken = Math.min(remaining, slot.getAmount());
                remaining -= taken;
                if (taken == slot.getAmount()) {
                    items[i] = null;
                } else {
                    slot.setAmount(slot.getAmount() - taken);
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(arg, rest);
            }
        }
        return leftover;
    }

    @Override
    public boolean contains(Material material) {
        for (ItemStack item : items) {
            if (item != null && item.getType() == material) return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(i -> i == null);
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
