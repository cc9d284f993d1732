package hu.evvovo.pixelchests.storage;

import hu.evvovo.pixelchests.chest.PlacedChest;

import java.util.Collection;
import java.util.UUID;

/**
 * Perzisztálási absztrakció – minden chest-művelet ezen keresztül megy.
 * Aktuális implementációk:
 *   YamlStorageProvider   → data/chests.yml
 *   SqliteStorageProvider → data/pixelchests.db
 */
public interface StorageProvider {

    /**
     * Inicializálja a backend-et (fájl/táblák létrehozása).
     */
    void init();

    /**
     * Egy láda mentése. Ha a UUID már létezett, felülírja az adatait.
     */
    void saveChest(PlacedChest chest);

    /**
     * Törli a megadott UUID-jü láda bejegyzést.
     */
    void deleteChest(UUID chestUuid);

    /**
     * Betölti az összes mentett ládát.
     */
    Collection<PlacedChest> loadAll();

    /**
     * Menti az összes megadott ládát egyszerre, a korábbi bejegyzések helyére.
     */
    void saveAll(Collection<PlacedChest> chests);

    /**
     * Erőforrások felszabadítása (SQLite kapcsolat lezárása).
     * YAML esetén: utolsó flush.
     */
    void close();
}
