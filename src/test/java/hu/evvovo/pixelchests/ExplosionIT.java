/*
 * Checks through a Session that an explosion at 1 64 0 destroys the ordinary chest placed at 2 64
 * 0 but spares the seller chest at 0 64 0 and its five wheat. It then checks that the same holds
 * after /pc reload, with a second explosion set off directly through WorldActions.
 */
package hu.evvovo.pixelchests;

import static hu.evvovo.pixelchests.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WorldActions;

class ExplosionIT {

    @TempDir
    File dir;

    @Test
    void explosionsRemoveAPlainChestButLeaveThePixelChestWithItsContentsAlsoAfterReload() {
        try (Session s = new Session(dir)) {
            s.run("join Steve op", "cmd Steve /pc ad Steve seller", "place Steve 0 0 64 0", "give Steve WHEAT 5",
                    "give Steve CHEST 2", "place Steve 1 2 64 0", "use Steve 0 64 0", "click Steve 36", "close Steve");
            // Using the seller chest is expected to report a cancelled use yet still open its GUI,
            // with the clicked-in wheat kept in slot 9.
            has(s.run("explode 1 64 0 3", "use Steve 2 64 0", "use Steve 0 64 0", "view Steve", "close Steve"),
                    "The explosion destroyed 1 blocks.", "Steve used AIR at 2 64 0.",
                    "Steve used CHEST at 0 64 0 (cancelled).", "Open inventory of Steve: EladóLáda", "\n9: WHEAT x5\n");
            has(s.run("cmd Steve /pc reload", "place Steve 1 2 64 0"), "Steve placed CHEST at 2 64 0.");
            // WorldActions returns the blocks the explosion removed, so exactly one block at x 2
            // shows that the reloaded plug-in still shields the seller chest.
            List<Block> destroyed = WorldActions.explodeBlock(
                    new Location(s.console.server().getWorld("world"), 1, 64, 0), 3);
            assertEquals(1, destroyed.size());
            assertEquals(2, destroyed.get(0).getX());
            has(s.run("use Steve 2 64 0", "use Steve 0 64 0", "view Steve"), "Steve used AIR at 2 64 0.",
                    "Steve used CHEST at 0 64 0 (cancelled).", "Open inventory of Steve: EladóLáda", "\n9: WHEAT x5\n");
        }
    }
}
