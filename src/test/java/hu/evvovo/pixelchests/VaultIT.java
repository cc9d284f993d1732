package hu.evvovo.pixelchests;

import static hu.evvovo.pixelchests.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaultIT {

    @TempDir
    File dir;

    @TempDir
    File noVaultDir;

    @Test
    void sellerSaleRaisesTheOnlineOwnersBalanceByItsRevenue() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Steve op", "cmd Steve /pc ad Steve seller", "place Steve 0 0 64 0", "give Steve WHEAT 37",
                    "use Steve 0 64 0", "click Steve 36", "close Steve", "money Steve 100");
            // At tick 5999 the balance is still 100; one tick later 37 wheat at 2 each add 74,
            // giving 174.
            has(s.run("tick 5999", "money Steve"), "Steve balance: 100 Coins");
            has(s.run("tick 1", "money Steve", "cmd Steve /pc stat"), "Steve balance: 174 Coins",
                    "[Steve] - seller | Bevétel: 74 Coins | Eladva: 37 db");
        }
    }

    @Test
    void upgradeTakesTheNextLevelsCostOnlyFromEnoughMoneyAndNeedsVault() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Steve op", "cmd Steve /pc ad Steve upgradeable", "cmd Steve /pc ad Steve bulk",
                    "place Steve 0 0 64 0", "place Steve 1 4 64 0", "money Steve 499", "use Steve 0 64 0");
            // Slot 3 of the upgradeable chest's GUI asks 500 for level 2. With 499 the message
            // names the cost, no money is taken and the chest stays at level 1 with 18 slots.
            has(s.run("click Steve 3", "money Steve", "view Steve"), "[Steve] [PixelChests] Nincs elég pénzed: 500 Coins",
                    "Steve balance: 499 Coins", "Open inventory of Steve: FejleszthetőLáda - Szint 1 (18 slots");
            // With exactly 500 the whole sum is taken, and after a tick the chest shows level 2
            // with 27 slots.
            has(s.run("money Steve 500", "click Steve 3", "money Steve", "tick 1", "view Steve"),
                    "Steve balance: 0 Coins", "Open inventory of Steve: FejleszthetőLáda - Szint 2 (27 slots");
            s.run("close Steve", "money Steve 4999", "use Steve 4 64 0");
            // The bulk chest's upgrade sits at slot 6 and costs 5000 for level 2 of 5, shown in
            // its lore; 4999 is refused.
            has(s.run("click Steve 6", "money Steve", "view Steve"), "[Steve] [PixelChests] Nincs elég pénzed: 5000 Coins",
                    "Steve balance: 4999 Coins", "lore=[Tulaj: Steve | Szint: 1/5 |");
            has(s.run("money Steve 5000", "click Steve 6", "money Steve", "view Steve"),
                    "Steve balance: 0 Coins", "lore=[Tulaj: Steve | Szint: 2/5 |");
        }
        // The second session starts without Vault, on its own data folder.
        try (Session s = new Session(noVaultDir)) {
            s.run("join Steve op", "cmd Steve /pc ad Steve upgradeable", "cmd Steve /pc ad Steve bulk",
                    "place Steve 0 0 64 0", "place Steve 1 4 64 0", "use Steve 0 64 0");
            String out = s.run("click Steve 3", "close Steve", "use Steve 0 64 0", "view Steve", "close Steve",
                    "use Steve 4 64 0", "click Steve 6", "view Steve");
            // Splitting with limit -1 keeps trailing empty parts, so the part count minus one
            // counts the message, expected once for each of the two upgrade clicks.
            assertEquals(2, out.split("\\[Steve] \\[PixelChests] A fejlesztéshez Vault szükséges\\.\n", -1).length - 1, out);
            has(out, "Open inventory of Steve: FejleszthetőLáda - Szint 1 (18 slots", "lore=[Tulaj: Steve | Szint: 1/5 |");
        }
    }
}
