package hu.evvovo.pixelchests;

import static hu.evvovo.pixelchests.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HookIT {

    @TempDir
    File dir;

    @Test
    void decentHologramsShowEachCategorysLinesAboveItsChestUntilToggledOffOrBroken() {
        try (Session s = new Session(dir, "Vault", "DecentHolograms")) {
            s.run("join Steve op", "perm Steve pixelchests.limit.5 true");
            s.place("Steve", "seller", "0 64 0");
            s.place("Steve", "quarry", "10 64 0");
            s.place("Steve", "bulk", "20 64 0");
            s.place("Steve", "upgradeable", "30 64 0");
            // Holograms must not appear during the first three ticks after placing; one more tick
            // shows all four.
            assertEquals("no holograms\n", s.run("tick 3", "holo"));

            String holo = s.run("tick 1", "holo");
            // Each hologram sits at the block centre two blocks above its chest, so 0 64 0 gives
            // 0.5 66.5 0.5, followed by one indented line per field of that chest type.
            has(holo, "world 0.5 66.5 0.5\n  EladóLáda\n  Tulajdonos: Steve\n  Bevétel: 0\n  Eladva: 0 db\n");
            has(holo, "world 10.5 66.5 0.5\n  BányászLáda\n  Tulajdonos: Steve\n  Termelt: 0 db\n"
                    + "  Következő: 10 mp\n");
            has(holo, "world 20.5 66.5 0.5\n  BulkLáda\n  Anyag: nincs\n  Tárolt: 0/1K\n");
            has(holo, "world 30.5 66.5 0.5\n  FejleszthetőLáda\n  Tulajdonos: Steve\n"
                    + "  Típus: FejleszthetőLáda | Szint: 1\n  Tárolt: 0/576\n");

            // Twenty diamonds go into the seller, and 6004 ticks pass the 6000-tick sale point, so
            // the lines are expected to show 2K revenue from 20 sold.
            s.run("give Steve DIAMOND 20", "use Steve 0 64 0", "click Steve 36", "close Steve", "tick 6004");
            has(s.run("holo"), "world 0.5 66.5 0.5\n  EladóLáda\n  Tulajdonos: Steve\n  Bevétel: 2K\n"
                    + "  Eladva: 20 db\n");

            // Clicking slot 4 in the open GUI turns this chest's hologram off; the check after 8
            // more ticks proves a refresh does not bring it back.
            s.run("use Steve 0 64 0", "click Steve 4", "close Steve");
            assertFalse(s.run("holo").contains("world 0.5 66.5"));
            assertFalse(s.run("tick 8", "holo").contains("world 0.5 66.5"));
            // Breaking the bulk chest must remove its hologram too.
            s.run("break Steve 20 64 0");
            assertFalse(s.run("holo").contains("20.5 66.5 0.5"));
        }
    }

    @Test
    void placeholdersGiveChestLimitPlacedChestsAndRevenue() {
        try (Session s = new Session(dir, "Vault", "PlaceholderAPI")) {
            // All four placeholders are resolved in one string, so each papi line prints max,
            // placed count, revenue and raw revenue separated by spaces.
            String all = " %pixelchest_max% %pixelchest_lerakott% %pixelchest_bevetel% %pixelchest_bevetel_raw%";
            s.run("join Steve op", "join Alex", "perm Alex pixelchests.limit.5 true");
            s.place("Steve", "seller", "0 64 0");
            s.place("Steve", "seller", "10 64 0");
            s.run("give Steve DIAMOND 64", "give Steve WHEAT 3", "use Steve 0 64 0", "click Steve 36",
                    "click Steve 37", "close Steve", "tick 6000");
            // Steve has no limit permission and gets the default max of 3. His 64 diamonds at 100
            // plus 3 wheat at 2 give 6406, shown abbreviated as 6.4K and raw with two decimals.
            assertEquals("3 2 6.4K 6406.00\n", s.run("papi Steve" + all));
            // Alex's pixelchests.limit.5 permission raises his max to 5; with no chests his counts
            // are zero.
            assertEquals("5 0 0 0.00\n", s.run("papi Alex" + all));
            // A player who never joined still gets the default max of 3.
            assertEquals("3\n", s.run("papi Nobody %pixelchest_max%"));
        }
    }

    @Test
    void sellerSellsAtTheFirstPositiveShopPriceInHookOrderElseAtItsFallbackPrice() {
        try (Session s = new Session(new File(dir, "premium"), "Vault", "EconomyShopGUI-Premium", "ShopGUIPlus")) {
            // Wheat is priced by both shops but expected to sell at EconomyShopGUI's 5. Potato's
            // price of 0 there is not positive, so ShopGUIPlus's 3 applies.
            s.run("join Steve op", "price EconomyShopGUI WHEAT 5", "price ShopGUIPlus WHEAT 7",
                    "price EconomyShopGUI POTATO 0", "price ShopGUIPlus POTATO 3");
            s.place("Steve", "seller", "0 64 0");
            s.run("give Steve WHEAT 1", "give Steve POTATO 10", "give Steve CARROT 100", "give Steve DIRT 1");
            s.run("use Steve 0 64 0", "click Steve 36", "click Steve 37", "click Steve 38", "click Steve 39",
                    "click Steve 40", "close Steve", "tick 6000");
            // 185 = 5 for one wheat + 30 for ten potatoes at 3 + 150 for a hundred unpriced
            // carrots at the fallback price, 1.5 each. The dirt is expected to stay unsold in slot
            // 13.
            assertEquals("Steve balance: 185 Coins\n", s.run("money Steve"));
            assertEnds(gui(s), "\n13: DIRT x1\n");
        }
        try (Session s = new Session(new File(dir, "free"), "Vault", "EconomyShopGUI", "ShopGUIPlus")) {
            s.run("join Steve op", "price EconomyShopGUI WHEAT 5", "price ShopGUIPlus WHEAT 7");
            s.place("Steve", "seller", "0 64 0");
            assertEquals("Steve balance: 7 Coins\n", sellOneWheat(s));
            s.edit("config.yml", "shopguiplus: true", "shopguiplus: false");
            s.run("restart");
            // Once shopguiplus is off in config.yml and the server has restarted, the next wheat
            // sells at EconomyShopGUI's 5, taking 7 to 12.
            assertEquals("Steve balance: 12 Coins\n", sellOneWheat(s));
        }
    }

    @Test
    void wildStackerStackIsPickedUpWholeUnlessTheTypeCountsTheEntitysAmount() {
        try (Session s = new Session(dir, "Vault", "WildStacker")) {
            s.run("join Steve op");
            s.place("Steve", "seller", "0 64 0");
            // The drop stands for 200 cobblestone, and with wildstacker_stack_size on the seller
            // takes all of it: 64+64+64+8 in slots 9 to 12.
            s.run("drop 2 64 0 COBBLESTONE 200", "tick 100");
            assertEnds(gui(s), "\n9: COBBLESTONE x64\n10: COBBLESTONE x64\n11: COBBLESTONE x64\n12: COBBLESTONE x8\n");

            s.edit("ladak.yml", "wildstacker_stack_size: true", "wildstacker_stack_size: false");
            s.run("drop 2 64 0 COBBLESTONE 200", "tick 100");
            // With the flag off only 64 more arrive, topping slot 12 up from 8 to 64 and putting 8
            // into slot 13.
            assertEnds(gui(s), "\n12: COBBLESTONE x64\n13: COBBLESTONE x8\n");
        }
    }

    @Test
    void headDatabaseIdGivesThatHeadElseTheBase64TextureOrTheMaterial() {
        try (Session s = new Session(new File(dir, "hdb"), "HeadDatabase")) {
            s.run("join Steve op", "head 123 abc");
            // Three seller chests are given under different ladak.yml settings: a known hdb id,
            // then an unknown id with a base64 texture, then neither. Each edit reloads before the
            // next give.
            s.edit("ladak.yml", "hdb: \"\"", "hdb: \"123\"");
            s.run("cmd console /pc ad Steve seller");
            s.edit("ladak.yml", "hdb: \"123\"", "hdb: \"999\"");
            s.edit("ladak.yml", "base64: \"\"", "base64: \"xyz\"");
            s.run("cmd console /pc ad Steve seller");
            s.edit("ladak.yml", "base64: \"xyz\"", "base64: \"\"");
            s.run("cmd console /pc ad Steve seller");
            String inv = s.run("inv Steve");
            // Slot 0 holds the catalogued head, slot 1 a head carrying the base64 texture, and
            // slot 2 falls back to a plain chest.
            has(inv, "0: PLAYER_HEAD x1 \"EladóLáda\"");
            has(inv, "tags={pixelchests:chest_type=seller} texture=abc\n1: PLAYER_HEAD x1");
            has(inv, "texture=xyz\n2: CHEST x1 \"EladóLáda\"");
        }
        // Without HeadDatabase loaded, the hdb id is ignored and the base64 texture still gives a
        // textured head.
        try (Session s = new Session(new File(dir, "none"))) {
            s.run("join Steve op");
            s.edit("ladak.yml", "hdb: \"\"", "hdb: \"123\"");
            s.edit("ladak.yml", "base64: \"\"", "base64: \"xyz\"");
            String inv = s.run("cmd console /pc ad Steve seller", "inv Steve");
            has(inv, "0: PLAYER_HEAD x1 \"EladóLáda\"");
            has(inv, "texture=xyz\n");
        }
    }

    /**
     * Adds one wheat to the seller at 0 64 0 and waits a full 6000-tick sale cycle, so the
     * returned balance line shows that wheat's price added.
     */
    private static String sellOneWheat(Session s) {
        s.run("give Steve WHEAT 1", "use Steve 0 64 0", "click Steve 36", "close Steve", "tick 6000");
        return s.run("money Steve");
    }

    private static String gui(Session s) {
        return s.run("use Steve 0 64 0", "view Steve", "close Steve");
    }

    /**
     * Every printout from gui ends with the close message, so the expected tail is matched just
     * before that line.
     */
    private static void assertEnds(String out, String tail) {
        assertTrue(out.endsWith(tail + "Steve closed the inventory.\n"), () -> "not ending in \"" + tail + "\":\n" + out);
    }
}
