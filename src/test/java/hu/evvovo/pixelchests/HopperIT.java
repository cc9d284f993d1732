/*
 * Checks how hoppers feed the plug-in's chests: a hopper above pushes items in and a hopper below
 * pulls them out. Each hopper moves one item per 8-tick run. Materials a chest does not take,
 * named items, full targets and chests with an open GUI are skipped. Both tests place chests
 * through a Session, stock hoppers with console actions and read hopper contents and GUIs back as
 * text. The gui helper opens, prints and closes one chest.
 */
package hu.evvovo.pixelchests;

import static hu.evvovo.pixelchests.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Hopper;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HopperIT {

    @TempDir
    File dir;

    @Test
    void hoppersFillChestsFromAboveAndEmptyThemBelowOneItemARun() {
        try (Session s = new Session(dir, "Vault")) {
            String ladak = s.read("ladak.yml");
            // Cuts the quarry's drops list, up to the farmer section, and replaces it with COAL at
            // min 3 and max 3, so the quarry's yield is fixed for the counts below.
            int drops = ladak.indexOf("  drops:", ladak.indexOf("\nquarry:"));
            s.edit("ladak.yml", ladak.substring(drops, ladak.indexOf("\nfarmer:")),
                    "  drops:\n    - material: COAL\n      min_amount: 3\n      max_amount: 3\n");
            s.run("join Steve op");
            s.place("Steve", "seller", "0 64 0");
            s.place("Steve", "bulk", "10 64 0");
            s.place("Steve", "quarry", "20 64 0");
            // After the first 8 ticks each hopper above has moved exactly one item, so the seller
            // shows 1 wheat and the bulk chest stores 1.
            s.run("hopper 0 65 0 WHEAT 3", "hopper 10 65 0 COBBLESTONE 3", "hopper 20 63 0", "tick 8");

            has(s.run("hopper 0 65 0"), "0: WHEAT x2\n");
            has(gui(s, "0 64 0"), "\n9: WHEAT x1\n");
            has(gui(s, "10 64 0"), "Anyag: cobblestone | Tárolt: 1 |");

            // Two more runs in 16 ticks empty both upper hoppers of their 3 items.
            s.run("tick 16");
            assertEquals("Hopper at 0 65 0:\n", s.run("hopper 0 65 0"));
            has(gui(s, "0 64 0"), "\n9: WHEAT x3\n");
            has(gui(s, "10 64 0"), "Tárolt: 3 |");

            s.run("hopper 10 63 0", "tick 8");
            has(s.run("hopper 10 63 0"), "0: COBBLESTONE x1\n");
            has(gui(s, "10 64 0"), "Tárolt: 2 |");

            // By now the quarry has produced its 3 coal, and the hopper below has pulled two of
            // them.
            s.run("tick 184");
            has(s.run("hopper 20 63 0"), "0: COAL x2\n");
            has(gui(s, "20 64 0"), "\n9: COAL x1\n");

            // 8+16+8+184+5784 = 6000 ticks after the first run, the seller's sale is due: 3 wheat
            // at 2 each give the 6.
            s.run("tick 5784");
            assertEquals("Steve balance: 6 Coins\n", s.run("money Steve"));
        }
    }

    @Test
    void hoppersSkipOtherMaterialsFullTargetsAndOpenGuisAndRunOncePerPeriodAfterReload() {
        try (Session s = new Session(dir, "Vault")) {
            s.run("join Steve op");
            s.place("Steve", "bulk", "10 64 0");
            // The bulk chest holds 1020 cobblestone, and the hopper above gets dirt, a renamed
            // stone and 10 plain stones. Only 4 plain stones may enter, reaching 1020 + 4 = 1024;
            // the dirt and the named stone stay.
            s.run("give Steve COBBLESTONE 1020", "use Steve 10 64 0", "click Steve 2", "close Steve",
                    "hopper 10 65 0 DIRT 2");
            ItemStack named = new ItemStack(Material.COBBLESTONE);
            ItemMeta meta = named.getItemMeta();
            meta.setDisplayName("Kő");
            named.setItemMeta(meta);
            ((Hopper) s.console.server().getWorld("world").getBlockAt(10, 65, 0).getState()).getInventory().addItem(named);
            s.run("hopper 10 65 0 COBBLESTONE 10");
            s.place("Steve", "seller", "0 64 0");
            // 320 dirt fills all five slots of the lower hopper with 64 each, so the seller cannot
            // push anything out.
            s.run("hopper 0 65 0 WHEAT 10", "hopper 0 63 0 DIRT 320");

            // While Steve has the seller GUI open, the hopper above moves nothing over 16 ticks.
            s.run("use Steve 0 64 0", "tick 16");
            has(s.run("hopper 0 65 0"), "0: WHEAT x10\n");
            // After closing, 32 ticks give four runs, moving 4 wheat and leaving 6.
            s.run("close Steve", "tick 32");

            has(s.run("hopper 10 65 0"), "0: DIRT x2\n1: COBBLESTONE x1 \"Kő\"\n2: COBBLESTONE x6\n");
            has(gui(s, "10 64 0"), "Anyag: cobblestone");
            has(s.run("hopper 0 65 0"), "0: WHEAT x6\n");
            has(s.run("hopper 0 63 0"), "4: DIRT x64\n");
            has(gui(s, "0 64 0"), "\n9: WHEAT x4\n");

            // One 8-tick period after /pc reload moves exactly one wheat, from 6 to 5, so the
            // reload must not leave a second transfer running.
            has(s.run("cmd console /pc reload"), "[PixelChests] Konfiguráció újratöltve.");
            s.run("tick 8");
            has(s.run("hopper 0 65 0"), "0: WHEAT x5\n");

            // Session.edit reloads after the change, so once hoppers.enabled is false no wheat
            // moves over 16 ticks.
            s.edit("config.yml", "hoppers:\n  enabled: true", "hoppers:\n  enabled: false");
            s.run("tick 16");
            has(s.run("hopper 0 65 0"), "0: WHEAT x5\n");
        }
    }

    private static String gui(Session s, String at) {
        return s.run("use Steve " + at, "view Steve", "close Steve");
    }
}
