/*
 * Drives a running test server through Session command scripts to check what each chest type does
 * over time. Seller and pixel chests sell priced items on their interval, pickup chests pull in
 * nearby drops, and quarry and farmer chests produce weighted drops. Upgradeable and bulk chests
 * level up and store items. Each test starts a Session with Vault in the temporary folder and
 * places a chest for Steve at 0 64 0. Results are read from the text run returns, the view
 * helper's slot listing, the balance and the dropped item entities.
 */
package hu.evvovo.pixelchests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ChestJobsIT {

    /**
     * Recap expected for the 32 wheat and 2 diamonds sold in the first test. RECAP_HOVER holds the
     * per-material lines: 32 wheat for 64 Coins and 2 diamonds for 200, totalling 34 items and 264
     * Coins.
     */
    private static final String RECAP_LINE = "[Steve] [PixelChests] Az elmult 10 perc tranzakcioi: [Recept]\n";
    private static final String RECAP_HOVER = "  hover: Eladasok:\n  hover: - wheat: 32 db (+64 Coins)\n"
            + "  hover: - diamond: 2 db (+200 Coins)\n  hover: Osszesen eladva: 34 db | 264 Coins\n";

    /**
     * Player inventory after 150 iron ingots come back as 64 + 64 + 22 in slots 0 to 2, which puts
     * the chest item in slot 3.
     */
    private static final String STACKS = "\n0: IRON_INGOT x64\n1: IRON_INGOT x64\n2: IRON_INGOT x22\n";

    /**
     * Fresh server folder per test; the buffer test reuses it across two Sessions.
     */
    @TempDir
    File dir;

    /**
     * The sale due while the chest is open is skipped. After one interval open and interval-1
     * ticks closed, nothing has sold and the items are still in slots 9 to 11. The final single
     * tick, two intervals from the start, sells the wheat and diamonds for 264 Coins, while the
     * unpriced stone stays.
     */
    @ParameterizedTest
    @CsvSource({"seller,6000", "pixel,20"})
    void sellerAndPixelSellWhatHasAPriceEverySellIntervalButNotWhileOpen(String type, int interval) {
        try (Session s = start()) {
            place(s, type);
            // Clicks on raw slots 36 to 38 move the three given stacks into storage; the final use
            // leaves the chest open through the first interval.
            s.run("give Steve WHEAT 32", "give Steve DIAMOND 2", "give Steve STONE 5",
                    "use Steve 0 64 0", "click Steve 36", "click Steve 37", "click Steve 38", "close Steve", "use Steve 0 64 0");
            String open = s.run("tick " + interval, "view Steve", "close Steve", "tick " + (interval - 1));
            assertFalse(open.contains("actionbar"), open);
            assertTrue(open.contains("9: WHEAT x32\n10: DIAMOND x2\n11: STONE x5\n"), open);

            assertTrue(s.run("tick 1").contains("[Steve actionbar] » +264 Coins | eladva: 34 db «"));
            assertEquals("Steve balance: 264 Coins\n", s.run("money Steve"));
            assertTrue(s.run("cmd Steve /pc stat").contains("[Steve] - " + type + " | Bevétel: 264 Coins | Eladva: 34 db"));
            String view = view(s, 0);
            assertTrue(view.contains("Összes bevétel: $264 Coins | ┃ Eladott tárgyak: 34 db | ┗ Utolsó eladás: 20"), view);
            assertTrue(view.contains("\n11: STONE x5\n") && !view.contains("WHEAT"), view);

            // Recap now answers at once. With recap off, 12000 ticks bring no recap; with it on,
            // the same span brings exactly one, which is ten minutes at 20 ticks per second.
            assertEquals(RECAP_LINE + "  hover: Reszletes tranzakciok:\n  hover: \n" + RECAP_HOVER,
                    s.run("cmd Steve /pc recap now"));
            assertFalse(s.run("cmd Steve /pc recap off", "tick 12000").contains("tranzakcioi"));
            String recap = s.run("cmd Steve /pc recap on", "tick 12000");
            assertEquals(1, times(recap, RECAP_LINE), recap);
            assertTrue(recap.contains(RECAP_HOVER), recap);
        }
    }

    /**
     * With multiplier 2.5 and a limit of 10 items per sale, wheat earns 5 Coins each. The first
     * interval sells 10 wheat for 50, and the next two sell 10 wheat each for 50. The last sells 2
     * wheat for 10 plus 2 diamonds for 500, giving +510 for 4 items and 660 in all, which is 2.5
     * times 264.
     */
    @Test
    void sellMultiplierAndSellLimitApplyToEverySale() {
        try (Session s = start()) {
            s.edit("ladak.yml", "sell_price_multiplier: 1.0", "sell_price_multiplier: 2.5");
            s.edit("ladak.yml", "sell_limit: -1", "sell_limit: 10");
            place(s, "seller");
            s.run("give Steve WHEAT 32", "give Steve DIAMOND 2", "use Steve 0 64 0", "click Steve 36", "click Steve 37", "close Steve");
            String first = s.run("tick 6000") + view(s, 0);
            assertTrue(first.contains("» +50 Coins | eladva: 10 db «"), first);
            assertTrue(first.contains("9: WHEAT x22\n10: DIAMOND x2\n"), first);
            // 18000 ticks is three more intervals of 6000; only the last sale's bar is matched.
            assertTrue(s.run("tick 18000").contains("» +510 Coins | eladva: 4 db «"));
            assertEquals("Steve balance: 660 Coins\n", s.run("money Steve"));
            assertTrue(s.run("cmd Steve /pc stat").contains("| Bevétel: 660 Coins | Eladva: 34 db"));
        }
    }

    /**
     * Drops exactly radius blocks away along x are collected on the interval tick, while those one
     * block further stay. 15 dirt lie before that tick and 5 after, and the 10 collected form one
     * stack in slot 9.
     */
    @ParameterizedTest
    @CsvSource({"seller,5,100", "pixel,6,20", "collector,8,60"})
    void pickupPullsInItemsDroppedWithinTheRadiusEveryInterval(String type, int radius, int interval) {
        try (Session s = start()) {
            place(s, type);
            s.run("drop " + radius + " 64 0 DIRT 10", "drop " + (radius + 1) + " 64 0 DIRT 5", "tick " + (interval - 1));
            assertEquals(15, lying(s, Material.DIRT));
            s.run("tick 1");
            assertEquals(5, lying(s, Material.DIRT));
            String view = view(s, 0);
            assertTrue(view.contains("\n9: DIRT x10\n") && count(view, "DIRT") == 10, view);
        }
    }

    /**
     * slots-1 stacks of stone plus 60 dirt fill every storage slot with room for just 4 more dirt.
     * Of the 10 dropped dirt, 4 join the stack and 6 stay lying. The clicks start at raw slot
     * 9+slots, the first slot past the chest.
     */
    @ParameterizedTest
    @CsvSource({"seller,27,100", "pixel,27,20", "collector,36,60"})
    void pickupIntoANearlyFullChestLeavesOnlyWhatDoesNotFitLying(String type, int slots, int interval) {
        try (Session s = start()) {
            place(s, type);
            s.run("give Steve STONE " + (slots - 1) * 64, "give Steve DIRT 60", "use Steve 0 64 0");
            for (int i = 0; i < slots; i++) s.run("click Steve " + (9 + slots + i));
            s.run("close Steve", "drop 1 64 0 DIRT 10", "tick " + interval);
            String view = view(s, 0);
            assertEquals(64, count(view, "DIRT"), view);
            assertEquals(6, lying(s, Material.DIRT));
        }
    }

    /**
     * The backreference requires the bar's amount and the Termelt total to be equal, which holds
     * for the first drop. The amount is 1 to 4 and the material one of the listed names, turned
     * into enum form to find it in slot 9.
     */
    @ParameterizedTest
    @CsvSource({"quarry,200,cobblestone|coal|iron ingot|diamond", "farmer,400,wheat|carrot|potato"})
    void quarryAndFarmerProduceOneDropEveryInterval(String type, int interval, String drops) {
        try (Session s = start()) {
            place(s, type);
            assertFalse(s.run("tick " + (interval - 1)).contains("actionbar"));
            String out = s.run("tick 1");
            Matcher bar = Pattern.compile("\\[Steve actionbar] » \\+([1-4]) (" + drops + ") \\| Termelt: \\1 db «\n").matcher(out);
            assertTrue(bar.matches(), out);
            String amount = bar.group(1);
            String material = bar.group(2).toUpperCase().replace(' ', '_');
            assertTrue(view(s, 0).contains("\n9: " + material + " x" + amount + "\n"));
            // Produced items count under Eladva in /pc stat while revenue stays 0.
            assertTrue(s.run("cmd Steve /pc stat").contains("[Steve] - " + type + " | Bevétel: 0 Coins | Eladva: " + amount + " db"));
        }
    }

    /**
     * Rewrites the type's drop list to a weight-0 diamond and a weight-5 material fixed at 4 per
     * drop, moving the old list under old_drops. Two intervals therefore give 8 of the material
     * and never a diamond.
     */
    @ParameterizedTest
    @CsvSource({"quarry,200,HAPPY_VILLAGER,COBBLESTONE", "farmer,400,COMPOSTER,WHEAT"})
    void producerHonoursDropWeightsAndAFullChestProducesNothing(String type, int interval, String particle,
            String material) {
        try (Session s = start()) {
            s.edit("ladak.yml", particle + "\n  drops:\n", particle + "\n  drops:\n"
                    + "    - material: DIAMOND\n      weight: 0\n"
                    + "    - material: " + material + "\n      weight: 5\n      min_amount: 4\n      max_amount: 4\n"
                    + "  old_drops:\n");
            place(s, type);
            // view(s, 9) clicks slot 9, moving the 8 produced items into Steve's inventory.
            String first = s.run("tick " + interval, "tick " + interval) + view(s, 9);
            assertTrue(first.contains("» +4 " + material.toLowerCase() + " | Termelt: 8 db «"), first);
            assertTrue(first.contains("\n9: " + material + " x8\n") && !first.contains("DIAMOND"), first);

            // 1664 stone is 26 stacks; with the 64 dirt they fill all 27 storage slots, so the
            // next interval produces nothing and shows no bar.
            s.run("give Steve STONE 1664", "give Steve DIRT 64", "use Steve 0 64 0");
            for (int i = 1; i <= 27; i++) s.run("click Steve " + (36 + i));
            String full = s.run("close Steve", "tick " + interval) + view(s, 35);
            assertFalse(full.contains("actionbar") || full.contains(material + " x"), full);

            // view(s, 35) took the dirt out of the last storage slot. The 8 held items plus 54
            // make a stack of 62 that is moved back there, leaving room for only 2 of a 4-item
            // drop. The test accepts however many land, adds them to the stat total and expects a
            // bar only if some landed.
            s.run("give Steve " + material + " 54", "use Steve 0 64 0", "click Steve 36", "close Steve");
            String produced = s.run("tick " + interval);
            // Storage now holds the 62 moved in plus whatever was produced, so subtracting 62
            // leaves the amount that landed.
            int landed = count(view(s, 0), material) - 62;
            String stat = s.run("cmd Steve /pc stat");
            assertTrue(stat.contains("| Eladva: " + (8 + landed) + " db"), "landed " + landed + ", " + stat);
            assertEquals(landed > 0, produced.contains("actionbar"), produced);
        }
    }

    /**
     * At level 1 the chest has 18 slots, nine of them storage, which the nine stone stacks fill.
     * With 499 Coins the upgrade button at slot 3 refuses and names the 500 cost. With 500 Coins
     * it moves to level 2 with 27 slots, the balance drops to 0, and diamonds clicked in land in
     * the new row at slot 18. Level and contents survive a restart.
     */
    @Test
    void upgradeButtonBuysALevelWithOneMoreRowKeptOverARestart() {
        try (Session s = start()) {
            StringBuilder log = new StringBuilder(s.startLog).append(place(s, "upgradeable"));
            log.append(s.run("give Steve STONE 576", "give Steve DIAMOND 5", "use Steve 0 64 0", "money Steve 499"));
            for (int i = 0; i < 9; i++) log.append(s.run("click Steve " + (18 + i)));
            String poor = s.run("click Steve 3", "view Steve", "money Steve");
            assertTrue(poor.contains("[Steve] [PixelChests] Nincs elég pénzed: 500 Coins\n"), poor);
            assertTrue(poor.contains("Szint 1 (18 slots;") && poor.contains("Steve balance: 499 Coins"), poor);

            String up = s.run("money Steve 500", "click Steve 3", "money Steve", "tick 1", "click Steve 36", "view Steve");
            assertTrue(up.contains("[Steve actionbar] » [PixelChests] Fejlesztve: szint 2 (-500 Coins) «"), up);
            assertTrue(up.contains("Steve balance: 0 Coins"), up);
            assertTrue(up.contains("Szint 2 (27 slots;") && up.contains("\n17: STONE x64\n18: DIAMOND x5\n"), up);

            String after = s.run("close Steve", "restart", "use Steve 0 64 0", "view Steve");
            assertTrue(after.contains("Szint 2 (27 slots;") && after.contains("\n17: STONE x64\n18: DIAMOND x5\n"), after);
            assertEquals(9, times(after, "STONE x64"), after);
            log.append(poor).append(up).append(after);
            // The start log and every command output must be free of SEVERE lines and exceptions.
            assertFalse(log.toString().contains("SEVERE") || log.toString().contains("Exception"), log.toString());
        }
    }

    /**
     * The edits zero the per-level and level-2 costs of both the upgradeable and bulk sections and
     * raise the upgradeable chest's max level to 6. Five free clicks take it from level 1 to 6
     * with 54 slots; the sixth click is refused and the button becomes a nether star. The bulk
     * chest stops at 5/5 after four clicks, with capacity shown as 8.2K (1024 doubled four times
     * is 8192), and the balance stays 0.
     */
    @Test
    void upgradesCostingZeroAreFreeAndStopAtMaxLevel() {
        try (Session s = start()) {
            s.edit("ladak.yml", "upgrade_cost_per_level: 1000.0", "upgrade_cost_per_level: 0.0");
            s.edit("ladak.yml", "    2: 500.0", "    2: 0.0");
            s.edit("ladak.yml", "upgrade_cost_per_level: 10000.0", "upgrade_cost_per_level: 0");
            s.edit("ladak.yml", "    2: 5000.0", "    2: 0");
            s.edit("ladak.yml", "max_level: 5", "max_level: 6");
            place(s, "upgradeable");
            s.run("cmd Steve /pc ad Steve bulk", "place Steve 0 5 64 0", "use Steve 0 64 0");
            for (int i = 0; i < 5; i++) s.run("click Steve 3", "tick 1");
            String top = s.run("view Steve", "click Steve 3", "tick 1", "view Steve", "close Steve");
            assertTrue(top.contains("3: NETHER_STAR x1 \"Maximális szint!\""), top);
            assertTrue(top.contains("[Steve] [PixelChests] A láda elérte a maximális szintet.\n"), top);
            // Two matches because the view runs both before and after the refused click.
            assertEquals(2, times(top, "Szint 6 (54 slots;"), top);

            s.run("use Steve 5 64 0");
            for (int i = 0; i < 4; i++) s.run("click Steve 6");
            String bulk = s.run("view Steve", "click Steve 6", "view Steve", "money Steve");
            assertTrue(bulk.contains("[Steve] [PixelChests] A láda elérte a maximális szintet.\n"), bulk);
            assertEquals(2, times(bulk, "Szint: 5/5 | Anyag: nincs | Tárolt: 0 | Kapacitás: 8.2K]"), bulk);
            assertTrue(bulk.contains("6: NETHER_STAR") && bulk.endsWith("Steve balance: 0 Coins\n"), bulk);
        }
    }

    /**
     * Depositing 150 ingots empties Steve's inventory. Withdrawing takes one stack, leaving 150-64
     * = 86 stored. The upgrade costs exactly 5000 and doubles capacity to 2K. Breaking returns the
     * 86, merged with the held 64, as 64, 64 and 22, followed by the chest item.
     */
    @Test
    void bulkDepositsWithdrawsUpgradesAndHandsItsStoreBackInStacksWhenBroken() {
        try (Session s = start()) {
            place(s, "bulk");
            s.run("give Steve IRON_INGOT 150", "use Steve 0 64 0");
            String in = s.run("click Steve 2", "view Steve");
            assertEquals("", s.run("inv Steve"));
            assertTrue(in.contains("Betöltve: 150x iron_ingot"), in);
            assertTrue(in.contains("Szint: 1/5 | Anyag: iron ingot | Tárolt: 150 | Kapacitás: 1K]"), in);
            assertTrue(s.run("click Steve 4", "view Steve").contains("Tárolt: 86 |"));
            assertEquals("0: IRON_INGOT x64\n", s.run("inv Steve"));
            String up = s.run("money Steve 5000", "click Steve 6", "view Steve", "money Steve");
            assertTrue(up.contains("Szint: 2/5 | Anyag: iron ingot | Tárolt: 86 | Kapacitás: 2K]"), up);
            assertTrue(up.endsWith("Steve balance: 0 Coins\n"), up);
            String broken = s.run("close Steve", "break Steve 0 64 0", "inv Steve");
            assertTrue(broken.contains(STACKS + "3: CHEST x1 \"BulkLáda\""), broken);
        }
    }

    /**
     * Deposits stop at capacity: 1024 of 1100 at level 1, then the remaining 76 after the upgrade
     * to 2K, and the gold is never taken. A second bulk chest loads the three plain chests but not
     * the tagged seller chest item, which stays in slot 0.
     */
    @Test
    void bulkTakesOnlyItsMaterialUpToItsCapacity() {
        try (Session s = start()) {
            place(s, "bulk");
            s.run("give Steve IRON_INGOT 1100", "give Steve GOLD_INGOT 10", "use Steve 0 64 0");
            assertTrue(s.run("click Steve 2").contains("» Betöltve: 1024x iron_ingot «"));
            assertTrue(s.run("click Steve 2").contains("» Nem fér be több vagy másik tárgytípus «"));
            s.run("money Steve 5000", "click Steve 6");
            assertTrue(s.run("click Steve 2").contains("» Betöltve: 76x iron_ingot «"));
            assertTrue(s.run("click Steve 2").contains("» Nem fér be több vagy másik tárgytípus «"));
            assertEquals("18: GOLD_INGOT x10\n", s.run("inv Steve"));

            s.run("close Steve", "cmd Steve /pc ad Steve bulk", "place Steve 0 5 64 0", "cmd Steve /pc ad Steve seller",
                    "give Steve CHEST 3", "use Steve 5 64 0");
            assertTrue(s.run("click Steve 2").contains("» Betöltve: 3x chest «"));
            assertTrue(s.run("inv Steve").startsWith("0: CHEST x1 \"EladóLáda\""));
        }
    }

    /**
     * A serialized 50-ingot stack, Base64-encoded and written as slot 0 of the stored inventory,
     * acts as the buffer. 19 ticks after the join, the store still shows 100; one tick later it
     * shows 150. The block at 0 64 0 is set to a chest before Steve joins.
     */
    @Test
    void bulkMovesItsBufferIntoStorageEverySyncInterval() throws IOException {
        try (Session s = start()) {
            place(s, "bulk");
            s.run("give Steve IRON_INGOT 100", "use Steve 0 64 0", "click Steve 2", "close Steve");
        }
        String buffer = Base64.getEncoder().encodeToString(new ItemStack(Material.IRON_INGOT, 50).serializeAsBytes());
        String text = Files.readString(Session.file(dir, "data/chests.yml").toPath());
        // After the first session the stored inventory entry is empty, and the replacement below
        // depends on that exact line.
        assertTrue(text.contains("    inventory: ''\n"), text);
        Session.write(dir, "data/chests.yml", text.replace("    inventory: ''\n", "    inventory: 0:" + buffer + "\n"));
        try (Session s = start()) {
            s.console.server().getWorld("world").getBlockAt(0, 64, 0).setType(Material.CHEST);
            assertTrue(s.run("join Steve op", "tick 19", "use Steve 0 64 0", "view Steve").contains("Tárolt: 100 |"));
            assertTrue(s.run("close Steve", "tick 1", "use Steve 0 64 0", "view Steve").contains("Tárolt: 150 |"));
            String broken = s.run("close Steve", "break Steve 0 64 0", "inv Steve");
            assertTrue(broken.contains(STACKS + "3: CHEST x1 \"BulkLáda\""), broken);
        }
    }

    /**
     * Starts each Session with the Vault plug-in.
     */
    private Session start() {
        return new Session(dir, "Vault");
    }

    /**
     * Counts non-overlapping occurrences. Split with limit -1 keeps trailing empty pieces, so
     * splitting "xAyA" on "A" gives 3 pieces, meaning 2 matches.
     */
    private static int times(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Steve joins as op, receives a chest of the type and places it from inventory slot 0 at 0 64
     * 0; the output is returned for logging.
     */
    private static String place(Session s, String type) {
        return s.run("join Steve op", "cmd Steve /pc ad Steve " + type, "place Steve 0 0 64 0");
    }

    /** Opens the chest at 0 64 0, clicks raw slot take (0: none), closes it. */
    private static String view(Session s, int take) {
        // The optional click runs while the chest is still open, before the close.
        return s.run("use Steve 0 64 0", "view Steve") + (take > 0 ? s.run("click Steve " + take) : "")
                + s.run("close Steve");
    }

    /**
     * Sums stack sizes of the material on slots 9 and up, leaving out the button row. The
     * multiline flag makes ^ and $ match each listed line.
     */
    private static int count(String view, String material) {
        Matcher m = Pattern.compile("(?m)^(\\d+): " + material + " x(\\d+)$").matcher(view);
        int sum = 0;
        while (m.find()) if (Integer.parseInt(m.group(1)) >= 9) sum += Integer.parseInt(m.group(2));
        return sum;
    }

    /**
     * Sums the amounts of dropped item entities of the material lying in the world.
     */
    private static int lying(Session s, Material material) {
        return s.console.server().getWorld("world").getEntities().stream()
                .filter(e -> e instanceof Item i && i.getItemStack().getType() == material)
                .mapToInt(e -> ((Item) e).getItemStack().getAmount()).sum();
    }
}
