// Stand-in for Paper's skull meta implementation (CraftMetaSkull) (see README: stubs/).
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;

final class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private PlayerProfile profile;

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = copy(profile);
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return copy(profile);
    }

    private static PlayerProfile copy(PlayerProfile profile) {
        if (profile == null) return null;
        PlayerProfile copy = new PlayerProfile(profile.getId(), profile.getName());
        profile.getProperties().forEach(copy::setProperty);
        return copy;
    }

    @Override
    public boolean appliesTo(Material type) {
        return type == Material.PLAYER_HEAD;
    }

    @Override
    void copyFrom(StandInItemMeta source) {
        super.copyFrom(source);
        if (source instanceof StandInSkullMeta skull) profile = skull.profile;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        if (profile != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", profile.getId() == null ? null : profile.getId().toString());
            p.addProperty("name", profile.getName());
            JsonArray properties = new JsonArray();
            for (ProfileProperty property : profile.getProperties()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", property.getName());
                entry.addProperty("value", property.getValue());
                properties.add(entry);
            }
            p.add("properties", properties);
            json.add("profile", p);
        }
        return json;
    }

    @Override
    void readJson(JsonObject json) {
        super.readJson(json);
        if (json.has("profile")) {
            JsonObject p = json.getAsJsonObject("profile");
            String id = p.get("id").isJsonNull() ? null : p.get("id").getAsString();
            String name = p.get("name").isJsonNull() ? null : p.get("name").getAsString();
            profile = new PlayerProfile(id == null ? null : UUID.fromString(id), name);
            for (JsonElement element : p.getAsJsonArray("properties")) {
                JsonObject entry = element.getAsJsonObject();
                profile.setProperty(new ProfileProperty(entry.get("name").getAsString(), entry.get("value").getAsString()));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(profile, ((StandInSkullMeta) o).profile);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(profile);
    }
}
