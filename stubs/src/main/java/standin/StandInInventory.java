// Stand-in for Paper's inventory implementation behind org.bukkit.inventory.Inventory (see README: stubs/).
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A titled row of slots; items go in as copies and come out as the stored stacks. */
public class StandInInventory implements Inventory {
    private static final int MAX_STACK = 64;

    private final ItemStack[] items;
    private final String title;

    public StandInInventory(int size, String title) {
        if (size < 0) throw new IllegalArgumentException("size < 0: " + size);
        this.items = new ItemStack[size];
        this.title = title;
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
            // A null stack is skipped here, while CraftBukkit's addItem rejects it with
            // IllegalArgumentException.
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

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
