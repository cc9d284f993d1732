/*
 * Holds one module per type id. register stores the module and then calls its register, and a
 * second module with the same id replaces the first in the map. unregisterAll calls unregister on
 * each module, then empties the map.
 */
package hu.evvovo.pixelchests.module;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ModuleRegistry {

    private final Map<String, ChestModule> modules = new HashMap<>();

    public void register(ChestModule module) {
        modules.put(module.getTypeId(), module);
        module.register();
    }

    public ChestModule get(String typeId)       { return modules.get(typeId); }
    public Collection<ChestModule> getAll()     { return Collections.unmodifiableCollection(modules.values()); }

    public void unregisterAll() {
        modules.values().forEach(ChestModule::unregister);
        modules.clear();
    }
}
