// Stand-in for the Vault plug-in with an in-memory economy (see README: stubs/).
package standin.plugins;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;

import standin.Out;
import standin.StandInPlugin;

public class VaultPlugin extends StandInPlugin implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    public VaultPlugin() {
        super("Vault");
    }

    @Override
    public void onEnable() {
        // Registers itself as the Economy service, whereas the real Vault plug-in only bridges to
        // an economy that a separate plug-in registers.
        getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
    }

    private double balance(UUID id) {
        return balances.getOrDefault(id, 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return balance(player.getUniqueId()) >= amount;
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        UUID id = player.getUniqueId();
        if (amount < 0) {
            return new EconomyResponse(0, balance(id), ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        balances.put(id, balance(id) + amount);
        return new EconomyResponse(amount, balance(id), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        UUID id = player.getUniqueId();
        if (amount < 0) {
            return new EconomyResponse(0, balance(id), ResponseType.FAILURE, "Cannot withdraw negative funds");
        }
        if (balance(id) < amount) {
            return new EconomyResponse(0, balance(id), ResponseType.FAILURE, "Insufficient funds");
        }
        balances.put(id, balance(id) - amount);
        return new EconomyResponse(amount, balance(id), ResponseType.SUCCESS, null);
    }

    @Override
    public String currencyNamePlural() {
        return "Coins";
    }

    /** {@code money <player> [amount]}: prints, or sets then prints, the player's balance. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("money")) return false;
        if (args.length < 1 || args.length > 2) {
            Out.println("Usage: money <player> [amount]");
            return true;
        }
        OfflinePlayer player = StandIns.player(args[0]);
        if (args.length == 2) balances.put(player.getUniqueId(), Double.parseDouble(args[1]));
        Out.println(args[0] + " balance: " + StandIns.num(balance(player.getUniqueId())) + " " + currencyNamePlural());
        return true;
    }
}
