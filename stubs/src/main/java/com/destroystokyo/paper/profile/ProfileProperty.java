// Stand-in for Paper's com.destroystokyo.paper.profile.ProfileProperty (see README: stubs/).
package com.destroystokyo.paper.profile;

import java.util.Objects;

/**
 * Paper's ProfileProperty also holds an optional signature, while this one holds only name and
 * value.
 */
public final class ProfileProperty {
    private final String name;
    private final String value;

    public ProfileProperty(String name, String value) {
        this.name = Objects.requireNonNull(name, "name");
        this.value = Objects.requireNonNull(value, "value");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileProperty other && name.equals(other.name) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
