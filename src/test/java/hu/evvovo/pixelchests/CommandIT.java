/*
 * Checks the /pc command: help text, tab completion, giving chest items, info, list and stat, the
 * bevetel and recap toggles with their persistence, and reload. Sessions here start without extra
 * plug-ins. Each check reads the text run prints or the files the Session reads back.
 */
package hu.evvovo.pixelchests;

import static hu.evvovo.pixelchests.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Set;

import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandIT {

    /**
     * Every chest type name that tab completion must offer.
     */
    private static final Set<String> TYPES =
            Set.of("seller", "pixel", "collector", "quarry", "farmer", "upgradeable", "bulk");

    @TempDir
    File dir;

    @Test
    void pcPrintsTheHelpAndTabCompletesSubCommandsTypesAndPlayers() {
        try (Session s = new Session(dir)) {
            s.run("join Steve op", "join Alex");
            String help = s.run("cmd Alex /pc");
            has(help, "[Alex] --- PixelChests ---", "[Alex] /pc ad <játékos> <típus> - Ládát ad",
                    "[Alex] /pc recap <on|off|now> - 10 perces recap kapcsolása", "[Alex] /pc reload - Config újratölt");
            assertEquals(8, help.lines().count());
            // The give form used below is not among the offered subcommands.
            assertEquals(Set.of("ad", "stat", "info", "list", "bevetel", "recap", "reload"), tab(s, "/pc "));
            assertEquals(TYPES, tab(s, "/pc info "));
            assertEquals(TYPES, tab(s, "/pc ad Steve "));
            assertEquals(Set.of("Steve", "Alex"), tab(s, "/pc ad "));
        }
    }

    /**
     * Ad and give add the chest item with its name, lore and chest_type tag. Each bad request
     * prints its own message and leaves both inventories as they were: a non-op sender, a missing
     * type, an unknown player or an unknown type.
     */
    @Test
    void adAndGivePutTheTaggedChestItemIntoTheInventoryAndRefuseEachBadRequest() {
        try (Session s = new Session(dir)) {
            s.run("join Steve op", "join Alex");
            has(s.run("cmd Steve /pc ad Steve seller", "inv Steve"),
                    "[Steve] [PixelChests] Steve kapott egy ládát: EladóLáda",
                    "0: CHEST x1 \"EladóLáda\" lore=[Automatikusan eladja a tartalmát.] "
                            + "tags={pixelchests:chest_type=seller}");
            has(s.run("cmd console /pc give Alex pixel", "inv Alex"),
                    "[CONSOLE] [PixelChests] Alex kapott egy ládát: PixelLáda",
                    "0: CHEST x1 \"PixelLáda\" lore=[Felszedi a közeli tárgyakat és eladja őket.] "
                            + "tags={pixelchests:chest_type=pixel}");
            String held = s.run("inv Alex", "inv Steve");
            has(s.run("cmd Alex /pc ad Alex seller", "cmd Steve /pc ad Steve", "cmd Steve /pc ad Bob seller",
                            "cmd Steve /pc give Steve nope"),
                    "[Alex] [PixelChests] Ehhez nincs jogod.",
                    "[Steve] [PixelChests] Használat: /pc ad <játékos> <típus>",
                    "[Steve] [PixelChests] Nincs ilyen játékos: Bob",
                    "[Steve] [PixelChests] Ismeretlen ládatípus: nope");
            assertEquals(held, s.run("inv Alex", "inv Steve"));
            // 2304 stone is 36 stacks and fills the whole inventory, so the given chest item is
            // dropped in the world instead. Every entity is cast to Item, so only item entities
            // may exist here.
            s.run("give Alex STONE 2304", "cmd console /pc give Alex seller");
            has(s.console.server().getWorld("world").getEntities().stream()
                    .map(e -> ((Item) e).getItemStack().toString()).toList().toString(), "CHEST x1 \"EladóLáda\"");
        }
    }

    @Test
    void infoListAndStatAnswerAndPlayerOnlySubCommandsRefuseTheConsole() {
        try (Session s = new Session(dir)) {
            s.run("join Alex");
            has(s.run("cmd Alex /pc info seller", "cmd Alex /pc info", "cmd Alex /pc info nope"),
                    "[Alex] [PixelChests] --- EladóLáda ---",
                    "[Alex] [PixelChests] Név: EladóLáda",
                    "[Alex] [PixelChests] Leírás: Automatikusan eladja a tartalmát.",
                    "[Alex] [PixelChests] Használat: /pc info <típus>",
                    "[Alex] [PixelChests] Ismeretlen ládatípus: nope");
            // Alex has no chests, so list and stat give the same line. Each of the four
            // player-only subcommands refuses the console once.
            assertEquals("[Alex] [PixelChests] Nincs lerakott ládád.\n".repeat(2),
                    s.run("cmd Alex /pc list", "cmd Alex /pc stat"));
            assertEquals("[CONSOLE] Ezt a parancsot csak játékos használhatja.\n".repeat(4),
                    s.run("cmd console /pc list", "cmd console /pc stat", "cmd console /pc bevetel",
                            "cmd console /pc recap now"));
        }
    }

    /**
     * /pc bevetel flips the actionbar setting written to config.yml, and recap off stores a
     * per-player override keyed by a 36-character UUID. After a restart, bevetel flips the setting
     * back on and recap still reports off. Recap now still answers, with an empty period.
     */
    @Test
    void bevetelAndRecapChoicesAreKeptAcrossRestart() {
        try (Session s = new Session(dir)) {
            s.run("join Alex");
            has(s.run("cmd Alex /pc bevetel"), "[Alex] [PixelChests] Bevétel értesítések kikapcsolva.");
            assertTrue(s.read("config.yml").contains("actionbar:\n  enabled: false\n"));
            has(s.run("cmd Alex /pc recap off"), "[Alex] [PixelChests] Recap kikapcsolva.");
            assertTrue(s.read("config.yml").matches("(?s).*player_overrides:\n    [0-9a-f-]{36}: false\n.*"));
            s.run("restart");
            has(s.run("cmd Alex /pc bevetel", "cmd Alex /pc recap", "cmd Alex /pc recap now"),
                    "[Alex] [PixelChests] Bevétel értesítések bekapcsolva.",
                    "[Alex] [PixelChests] Recap: kikapcsolva",
                    "[Alex] [PixelChests] Az elmult 10 perc tranzakcioi: [Recept]\n"
                            + "  hover: Nem tortent tranzakcio az idoszakban.");
            assertTrue(s.read("config.yml").contains("actionbar:\n  enabled: true\n"));
            has(s.run("cmd Alex /pc recap on", "restart", "cmd Alex /pc recap"),
                    "[Alex] [PixelChests] Recap bekapcsolva.", "[Alex] [PixelChests] Recap: bekapcsolva");
        }
    }

    /**
     * A non-op is refused. A new seller type, arany, appended to ladak.yml, is registered on
     * reload alongside the built-in modules. The edited message must appear in the console reply
     * within the output edit returns. Placing an arany chest must print its placed message exactly
     * once.
     */
    @Test
    void reloadRereadsTheFilesAndRegistersTheModulesAgain() {
        try (Session s = new Session(dir)) {
            s.run("join Steve op", "join Alex");
            has(s.run("cmd Alex /pc reload"), "[Alex] [PixelChests] Ehhez nincs jogod.");
            Session.write(dir, "ladak.yml", s.read("ladak.yml")
                    + "\narany:\n  type: seller\n  name: \"&eAranyLáda\"\n  inventory_rows: 1\n");
            String reload = s.edit("uzenetek.yml", "Konfiguráció újratöltve.", "Minden újratöltve.");
            has(reload, "[CONSOLE] [PixelChests] Minden újratöltve.", "SellerChestModule registered: arany",
                    "SellerChestModule registered: seller", "BulkChestModule registered: bulk");
            String placed = s.run("cmd Steve /pc ad Steve arany", "place Steve 0 0 64 0");
            has(placed, "[Steve] [PixelChests] Steve kapott egy ládát: AranyLáda");
            assertEquals(1, placed.split("Leraktad: AranyLáda\\.", -1).length - 1, placed);
        }
    }

    /**
     * Strips the output, requires the "[tab] " prefix and splits the rest on ", "; 6 is that
     * prefix's length.
     */
    private static Set<String> tab(Session s, String line) {
        String out = s.run("tab Steve " + line).strip();
        assertTrue(out.startsWith("[tab] "), out);
        return Set.of(out.substring(6).split(", "));
    }
}
