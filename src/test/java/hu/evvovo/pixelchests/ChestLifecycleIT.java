/*
 * Follows chests from the item /pc ad gives through placing, opening, storing, persisting across
 * restarts in YAML or SQLite, and breaking. It also checks the refusals for owner limits, minimum
 * distance and other players' chests. Each test runs scripted commands on a Session in a temporary
 * folder and compares the text printed, the files written and the database.
 */
package hu.evvovo.pixelchests;

import static hu.evvovo.pixelchests.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ChestLifecycleIT {

    private static final String P = "[PixelChests] ";
    private static final String BROKEN = P + "A láda felszedve, a tartalmát visszakaptad.";
    /**
     * Statistics book expected in slot 0 of the button row for a chest with no sales yet.
     */
    private static final String STAT = "0: BOOK x1 \"STATISZTIKÁK\" lore=[ | ┏ Tulajdonos: Steve | ┃ Összes bevétel: $0 Coins"
            + " | ┃ Eladott tárgyak: 0 db | ┗ Utolsó eladás: Még nem volt | ]";

    @TempDir
    File dir;

    /**
     * The default limit of 3 shows in the (2/3) header. Both list and stat name each placed chest,
     * and chests.yml records both types.
     */
    @Test
    void aChestItemFromPcAdPlacedBecomesARegisteredChestShownByListAndStat() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Steve op");
            has(s.run("cmd Steve /pc list"), "[Steve] " + P + "Nincs lerakott ládád.");
            has(s.run("cmd console /pc ad Steve seller", "inv Steve"),
                    "[CONSOLE] " + P + "Steve kapott egy ládát: EladóLáda",
                    "0: CHEST x1 \"EladóLáda\" lore=[Automatikusan eladja a tartalmát.] tags={pixelchests:chest_type=seller}");
            has(s.run("place Steve 0 0 64 0"), "[Steve] " + P + "Leraktad: EladóLáda.", "Steve placed CHEST at 0 64 0.");
            has(s.place("Steve", "quarry", "4 64 0"), "[Steve] " + P + "Leraktad: BányászLáda.");
            has(s.run("cmd Steve /pc list"), P + "Ládáid (2/3):",
                    P + "- seller @ world 0, 64, 0", P + "- quarry @ world 4, 64, 0");
            has(s.run("cmd Steve /pc stat"), P + "Ládáid (2/3):",
                    "[Steve] - seller | Bevétel: 0 Coins | Eladva: 0 db", "[Steve] - quarry | Bevétel: 0 Coins | Eladva: 0 db");
            has(s.read("data/chests.yml"), "type: seller", "type: quarry");
        }
    }

    /**
     * Size is the button row plus storage: 36 for most types and 45 for the collector. Clicks on
     * raw slots size and size+1 move the diamonds and coal in, and slot 9 moves the diamonds back
     * out.
     */
    @ParameterizedTest
    @CsvSource({"seller,EladóLáda,36", "pixel,PixelLáda,36", "collector,GyűjtőLáda,45",
            "quarry,BányászLáda,36", "farmer,FarmerLáda,36"})
    void openingShowsTheButtonRowOverStorageThatKeepsItsItemsAfterCloseAndRestart(String type, String title, int size) {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Steve op");
            s.place("Steve", type, "0 64 0");
            s.run("give Steve DIAMOND 5", "give Steve COAL 2", "use Steve 0 64 0");
            has(s.run("view Steve"), "Open inventory of Steve: " + title + " (" + size + " slots;", STAT,
                    "1: GRAY_STAINED_GLASS_PANE x1 \" \"", "7: GRAY_STAINED_GLASS_PANE x1 \" \"",
                    "4: ENDER_EYE x1 \"Hologram: Bekapcsolva\"", "8: BARRIER x1 \"BEZÁRÁS\"");
            has(s.run("click Steve " + size, "click Steve " + (size + 1), "click Steve 9"),
                    "moved 5 DIAMOND", "moved 2 COAL", "Clicked raw slot 9: moved 5 DIAMOND.");
            // Clicks on button slots are cancelled. A drag touching button slot 5 is cancelled as
            // a whole, while one inside storage is allowed. The stat book stays unchanged.
            has(s.run("click Steve 0", "click Steve 2", "drag Steve 5 11", "drag Steve 11 12", "view Steve"),
                    "Click on raw slot 0 was cancelled.", "Click on raw slot 2 was cancelled.",
                    "Drag over raw slots [5, 11] was cancelled.", "Drag over raw slots [11, 12] was allowed.", STAT);
            // Slot 4 toggles the hologram flag, shown by the ender eye turning into an ender
            // pearl.
            has(s.run("click Steve 4", "view Steve"), "Click on raw slot 4 was cancelled.",
                    "4: ENDER_PEARL x1 \"Hologram: Kikapcsolva\"");
            s.run("close Steve");
            String reopened = s.run("use Steve 0 64 0", "view Steve", "close Steve");
            has(reopened, "10: COAL x2", "4: ENDER_PEARL x1 \"Hologram: Kikapcsolva\"", STAT);
            assertFalse(reopened.contains("\n9: "), reopened);
            has(s.run("inv Steve"), "0: DIAMOND x5");
            s.run("restart");
            // The reopened view must match exactly after a restart.
            assertEquals(reopened, s.run("use Steve 0 64 0", "view Steve", "close Steve"));
            // Setting every type's inventory_rows to 6 gives 54 slots after a restart, with the
            // coal still in slot 10.
            Session.write(dir, "ladak.yml", s.read("ladak.yml").replaceAll("inventory_rows: \\d", "inventory_rows: 6"));
            has(s.run("restart", "use Steve 0 64 0", "view Steve"), "Open inventory of Steve: " + title + " (54 slots;",
                    "10: COAL x2", STAT);
        }
    }

    /**
     * A non-op owner breaking the chest gets no block drop. Instead the five diamonds and the
     * tagged chest item go to the inventory. The record leaves chests.yml, stays gone after a
     * restart, and the item can be placed again.
     */
    @Test
    void breakingGivesTheOwnerTheContentsAndTheChestItemAndDropsTheRecord() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Alex");
            s.place("Alex", "seller", "0 64 0");
            s.run("give Alex DIAMOND 5", "use Alex 0 64 0", "click Alex 36", "close Alex");
            has(s.run("break Alex 0 64 0", "inv Alex", "cmd Alex /pc list"), "[Alex] " + BROKEN,
                    "Alex broke CHEST at 0 64 0 (no drops).", "0: DIAMOND x5",
                    "1: CHEST x1 \"EladóLáda\" lore=[Automatikusan eladja a tartalmát.] tags={pixelchests:chest_type=seller}",
                    "[Alex] " + P + "Nincs lerakott ládád.");
            assertFalse(s.read("data/chests.yml").contains("type: seller"));
            has(s.run("restart", "cmd Alex /pc list"), "[Alex] " + P + "Nincs lerakott ládád.");
            has(s.run("place Alex 1 0 64 0"), "[Alex] " + P + "Leraktad: EladóLáda.");
        }
    }

    /**
     * Runs once per storage type, switching the config and restarting before anything is placed.
     * It sets up a seller with contents and its hologram off, a quarry, and a farmer that is
     * broken again. Contents, the printed holograms and the list must be identical after a
     * restart.
     */
    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE"})
    void chestsContentsHologramFlagTitleAndNameSurviveRestart(String storage) {
        try (Session s = new Session(dir, "Vault", "DecentHolograms")) {
            Session.write(dir, "config.yml", s.read("config.yml").replace("type: YAML", "type: " + storage));
            s.run("restart", "join Steve op");
            s.place("Steve", "seller", "0 64 0");
            s.place("Steve", "quarry", "4 64 0");
            s.place("Steve", "farmer", "8 64 0");
            s.run("give Steve DIAMOND 5", "use Steve 0 64 0", "click Steve 36", "click Steve 4", "close Steve",
                    "break Steve 8 64 0", "tick 4");
            String[] look = {"use Steve 0 64 0", "view Steve", "close Steve", "holo"};
            String before = s.run(look);
            has(before, "Open inventory of Steve: EladóLáda (36 slots;", "9: DIAMOND x5",
                    "4: ENDER_PEARL x1 \"Hologram: Kikapcsolva\"", "  BányászLáda\n");
            // The seller's hologram is off, so its name must not be followed by an owner line.
            assertFalse(before.contains("EladóLáda\n  Tulajdonos"), before);
            s.run("restart", "tick 4");
            assertEquals(before, s.run(look));
            has(s.run("cmd Steve /pc list"), P + "Ládáid (2/3):", P + "- seller @ world 0, 64, 0",
                    P + "- quarry @ world 4, 64, 0");
            // Only the chosen back end leaves data: the database file exists for SQLite, and
            // chests.yml holds the seller only for YAML.
            assertEquals(storage.equals("SQLITE"), s.file("data/pixelchests.db").isFile());
            assertEquals(storage.equals("YAML"), s.read("data/chests.yml").contains("type: seller"));
        }
    }

    /**
     * A stored slot whose Base64 holds JSON text rather than a serialized stack is reported at
     * start-up and written back under unreadable_items instead of being dropped. Then, under
     * SQLite, a trigger makes inserts of quarry rows fail. The save on restart logs an error, yet
     * the list still shows both chests, including the quarry.
     */
    @Test
    void anUnreadableStoredItemAndTheChestsOfAFailedSqliteSaveAreKept() throws Exception {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Steve op");
            s.place("Steve", "seller", "0 64 0");
        }
        // Slot 3 of the seller's stored inventory gets this undecodable entry.
        String unreadable = "3:" + Base64.getEncoder().encodeToString("{\"type\":\"FUTURE_BLOCK\",\"amount\":1}".getBytes());
        Session.write(dir, "data/chests.yml",
                Files.readString(Session.file(dir, "data/chests.yml").toPath()).replace("inventory: ''", "inventory: " + unreadable));
        try (Session s = new Session(dir, "Vault")) {
            has(s.startLog, "Nem olvasható tárgy");
            s.run("restart");
            has(s.read("data/chests.yml"), "unreadable_items: " + unreadable);

            Session.write(dir, "config.yml", s.read("config.yml").replace("type: YAML", "type: SQLITE"));
            s.run("restart", "join Steve op");
            s.place("Steve", "seller", "0 64 0");
            s.place("Steve", "quarry", "4 64 0");
            // The driver shaded into the plug-in jar, from the plug-in's class loader
            Driver sqlite = (Driver) Class.forName("hu.evvovo.pixelchests.libs.sqlite.JDBC", true, s.console.server()
                    .getPluginManager().getPlugin("PixelChests").getClass().getClassLoader()).getConstructor().newInstance();
            // The trigger aborts only rows whose type is quarry, so just that chest's insert fails
            // on the next save.
            try (Connection db = sqlite.connect("jdbc:sqlite:" + s.file("data/pixelchests.db"), new Properties())) {
                db.createStatement().execute("CREATE TRIGGER no_quarry BEFORE INSERT ON chests WHEN NEW.type = 'quarry'"
                        + " BEGIN SELECT RAISE(ABORT, 'no quarry'); END");
            }
            has(s.run("restart", "cmd Steve /pc list"), "SQLite saveAll hiba", P + "Ládáid (2/3):", P + "- quarry @ world 4, 64, 0");
        }
    }

    /**
     * Alex places three chests and reaches the default limit of 3. Placing either the seller or
     * the second pixel is then refused with the same two lines. Granting pixelchests.limit.5 and
     * reloading lets a fourth placement through, shown as 4/5.
     */
    @Test
    void placingIsRefusedAtTheOwnersLimitWhichAPermissionRaises() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Alex op", "cmd Alex /pc ad Alex pixel", "cmd console /pc ad Alex quarry",
                    "cmd console /pc ad Alex farmer", "cmd console /pc ad Alex seller",
                    "place Alex 0 0 64 0", "place Alex 1 3 64 0", "place Alex 2 6 64 0", "cmd console /pc ad Alex pixel");
            String refused = "[Alex] " + P + "Elérted a ládalimitet (3)!\nPlacing CHEST at 9 64 0 was cancelled.\n";
            assertEquals(refused + refused, s.run("place Alex 3 9 64 0", "place Alex 0 9 64 0"));
            has(s.run("perm Alex pixelchests.limit.5 true", "cmd Alex /pc reload", "place Alex 3 9 64 0", "cmd Alex /pc list"),
                    "[Alex] " + P + "Konfiguráció újratöltve.", "[Alex] " + P + "Leraktad: EladóLáda.", P + "Ládáid (4/5):", P + "- seller @ world 9, 64, 0");
        }
    }

    /**
     * Spots one block off on each axis, above or below, are too close to Alex's farmer at 0 64 0.
     * A spot two blocks away along x is accepted. With min_distance off, the close spot is
     * accepted too.
     */
    @Test
    void placingIsRefusedWithinOneBlockOfAnyonesChestUnlessMinDistanceIsOff() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Alex", "join Bob", "cmd console /pc ad Bob seller", "cmd console /pc ad Bob quarry");
            s.place("Alex", "farmer", "0 64 0");
            has(s.run("place Bob 0 1 65 1"), "[Bob] " + P + "Túl közel van egy másik ládához!",
                    "Placing CHEST at 1 65 1 was cancelled.");
            has(s.run("place Bob 1 -1 63 -1"), "[Bob] " + P + "Túl közel van egy másik ládához!");
            has(s.run("place Bob 1 2 64 0"), "[Bob] " + P + "Leraktad: BányászLáda.");
            s.edit("config.yml", "min_distance: true", "min_distance: false");
            has(s.run("place Bob 0 1 65 1", "cmd Bob /pc list"), "[Bob] " + P + "Leraktad: EladóLáda.",
                    P + "Ládáid (2/3):");
        }
    }

    /**
     * Bob, without rights, can break neither of Alex's chests and gets nothing. With
     * pixelchests.admin, the breaker rather than the owner receives the three diamonds and the
     * chest item, and Alex's count drops to 1/3. An op, Carl, can break the other chest.
     */
    @Test
    void breakingAnothersChestIsRefusedUnlessTheBreakerHoldsAdmin() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Alex", "join Bob");
            s.place("Alex", "farmer", "0 64 0");
            s.place("Alex", "seller", "4 64 0");
            s.run("give Alex DIAMOND 3", "use Alex 0 64 0", "click Alex 36", "close Alex");
            has(s.run("break Bob 0 64 0", "break Bob 4 64 0"), "[Bob] " + P + "Ehhez nincs jogod.",
                    "Breaking CHEST at 0 64 0 was cancelled.", "Breaking CHEST at 4 64 0 was cancelled.");
            assertEquals("", s.run("inv Bob"));
            has(s.run("cmd Alex /pc list"), P + "Ládáid (2/3):");
            has(s.run("perm Bob pixelchests.admin true", "break Bob 0 64 0", "inv Bob", "cmd Alex /pc list"),
                    "[Bob] " + BROKEN, "0: DIAMOND x3", "1: CHEST x1 \"FarmerLáda\"", P + "Ládáid (1/3):");
            has(s.run("join Carl op", "break Carl 4 64 0"), "[Carl] " + BROKEN);
        }
    }

    /**
     * In creative mode the contents still come back and the record is removed, but no chest item
     * is given.
     */
    @Test
    void breakingInCreativeGivesTheContentsButNoChestItem() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Alex");
            s.place("Alex", "quarry", "0 64 0");
            s.run("give Alex COAL 7", "use Alex 0 64 0", "click Alex 36", "close Alex", "gamemode Alex creative");
            String out = s.run("break Alex 0 64 0", "inv Alex", "cmd Alex /pc list");
            has(out, "[Alex] " + BROKEN, "0: COAL x7", P + "Nincs lerakott ládád.");
            assertFalse(out.contains("CHEST x"), out);
        }
    }
}
