// Stand-in for the WildStacker plug-in: one item entity carries a whole stack (see README: stubs/).
package standin.plugins;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.bgsoftware.wildstacker.api.handlers.SystemManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

import standin.Out;
import standin.StandInPlugin;

public class WildStackerPlugin extends StandInPlugin {

    private final Map<UUID, Integer> stackAmounts = new HashMap<>();
    private final SystemManager systemManager = new SystemManager(this);

    public WildStackerPlugin() {
        super("WildStacker");
    }

    /** The enabled WildStacker stand-in of the running server, or null. */
    public static WildStackerPlugin instance() {
        return StandIns.enabled("WildStacker", WildStackerPlugin.class);
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }

    /** The stack amount of an item entity this stand-in dropped, else its ItemStack's amount. */
    public int stackAmount(Item item) {
        Integer amount = stackAmounts.get(item.getUniqueId());
        return amount != null ? amount : item.getItemStack().getAmount();
    }

    /** {@code drop <x> <y> <z> <MATERIAL> <amount>}: drops ONE item entity stacking the whole amount. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("drop")) return false;
        if (args.length != 5) {
            Out.println("Usage: drop <x> <y> <z> <MATERIAL> <amount>");
            return true;
        }
        World world = Bukkit.getWorld("world");
        Material material = Material.valueOf(args[3].toUpperCase(Locale.ROOT));
        int amount = Integer.parseInt(args[4]);
        Location location = new Location(world, Double.parseDouble(args[0]),
                Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        ItemStack stack = new ItemStack(material, Math.min(amount, material.getMaxStackSize()));
        Item item = world.dropItemNaturally(location, stack);
        stackAmounts.put(item.getUniqueId(), amount);
        Out.println("dropped " + material + " x" + amount + " as one stacked item at "
                + args[0] + " " + args[1] + " " + args[2]);
        return true;
    }
}
