package hu.evvovo.pixelchests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartIT {

    @TempDir
    File dir;

    @Test
    void firstStartWritesTheFilesRegistersEachChestTypeAndStopSaves() {
        try (Session s = new Session(dir)) {
            for (String name : new String[] {"config.yml", "ladak.yml", "gui.yml", "uzenetek.yml"}) {
                assertTrue(s.file(name).isFile(), name);
            }
            for (String module : new String[] {"SellerChestModule registered: seller",
                    "PixelChestModule registered: pixel", "CollectorChestModule registered: collector",
                    "QuarryChestModule registered: quarry", "FarmerChestModule registered: farmer",
                    "UpgradeableChestModule registered: upgradeable", "BulkChestModule registered: bulk"}) {
                assertTrue(s.startLog.contains(module), module);
            }
            assertTrue(s.startLog.contains("PixelChests loaded."));
            assertTrue(s.run("stop").contains("PixelChests disabled."));
            assertTrue(s.file("data/chests.yml").isFile());
        }
    }

    @Test
    void invalidYamlIsSetAsideAndTheDefaultWrittenBack() {
        // Both files are written before the first start, so the plug-in meets broken YAML on its
        // very first load.
        Session.write(dir, "config.yml", "storage: [unclosed\n");
        Session.write(dir, "ladak.yml", "seller: type: seller\n");
        try (Session s = new Session(dir)) {
            assertTrue(s.startLog.contains("PixelChests loaded."));
            // Each unparsable file is kept under a name containing .broken-, giving two. The
            // rewritten ladak.yml still registers the seller type.
            File[] broken = s.file("").listFiles((d, name) -> name.contains(".broken-"));
            assertEquals(2, broken.length);
            assertTrue(s.read("ladak.yml").contains("type: seller"));
            assertTrue(s.startLog.contains("SellerChestModule registered: seller"));
            String cannotLoad = "[SEVERE] Cannot load " + s.file("config.yml");
            assertTrue(s.startLog.contains(cannotLoad));
            Session.write(dir, "config.yml", "limits: [unclosed\n");
            // A reload with config.yml broken again logs the same SEVERE line and sets a third
            // copy aside.
            assertTrue(s.run("cmd console /pc reload").contains(cannotLoad));
            assertEquals(3, s.file("").listFiles((d, name) -> name.contains(".broken-")).length);
            // Alex, with a limit of 5, can still place a seller, and /pc list counts 1 of 5.
            s.run("join Alex", "perm Alex pixelchests.limit.5 true");
            s.place("Alex", "seller", "0 64 0");
            assertTrue(s.run("cmd Alex /pc list").contains("Ládáid (1/5):"));
        }
    }
}
