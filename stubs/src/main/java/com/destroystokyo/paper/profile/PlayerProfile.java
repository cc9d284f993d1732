// Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile (see README: stubs/).
package com.destroystokyo.paper.profile;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Paper's PlayerProfile is an interface obtained from the server, whereas here it is a plain class
 * built directly.
 */
public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }

    public Set<ProfileProperty> getProperties() {
        return new LinkedHashSet<>(properties.values());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerProfile other && Objects.equals(id, other.id)
                && Objects.equals(name, other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, properties);
    }
}
