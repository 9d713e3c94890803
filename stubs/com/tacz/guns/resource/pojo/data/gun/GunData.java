// Stand-in for TaCZ's GunData: a gun's stats, read from the gun pack's data/<ns>/data/guns/<id>.json.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class GunData {
    private final ResourceLocation ammoId;
    private final int ammoAmount;
    private final int[] extendedMagAmmoAmount;
    private final Bolt bolt;
    private final float weight, damage, headShotMultiplier;
    private final List<FireMode> fireModeSet = new ArrayList<>();
    private final GunReloadData reloadData;
    private final boolean useInventoryAmmo;
    private final Map<InaccuracyType, Float> inaccuracy = new EnumMap<>(InaccuracyType.class);
    private final Set<AttachmentType> allowAttachmentTypes = EnumSet.noneOf(AttachmentType.class);

    /** Fields: ammo, ammo_amount, extended_mag_ammo_amount[], bolt, weight, fire_mode[], reload{infinite},
     *  use_inventory_ammo, inaccuracy{stand,move,sneak,lie,aim}, bullet{damage, extra_damage{head_shot_multiplier}},
     *  allow_attachment_types[] (missing = every type). */
    public GunData(JsonObject j) {
        ammoId = j.has("ammo") ? ResourceLocation.parse(j.get("ammo").getAsString()) : null;
        ammoAmount = j.has("ammo_amount") ? j.get("ammo_amount").getAsInt() : 0;
        var ext = j.has("extended_mag_ammo_amount") ? j.getAsJsonArray("extended_mag_ammo_amount") : null;
        extendedMagAmmoAmount = new int[ext == null ? 0 : ext.size()];
        for (int i = 0; i < extendedMagAmmoAmount.length; i++) extendedMagAmmoAmount[i] = ext.get(i).getAsInt();
        bolt = j.has("bolt") ? Bolt.valueOf(j.get("bolt").getAsString().toUpperCase(Locale.ROOT)) : Bolt.CLOSED_BOLT;
        weight = j.has("weight") ? j.get("weight").getAsFloat() : 0f;
        if (j.has("fire_mode"))
            for (JsonElement m : j.getAsJsonArray("fire_mode")) fireModeSet.add(FireMode.valueOf(m.getAsString().toUpperCase(Locale.ROOT)));
        else fireModeSet.add(FireMode.SEMI);
        JsonObject reload = j.has("reload") ? j.getAsJsonObject("reload") : new JsonObject();
        reloadData = new GunReloadData(reload.has("infinite") && reload.get("infinite").getAsBoolean());
        useInventoryAmmo = j.has("use_inventory_ammo") && j.get("use_inventory_ammo").getAsBoolean();
        JsonObject inacc = j.has("inaccuracy") ? j.getAsJsonObject("inaccuracy") : new JsonObject();
        for (InaccuracyType t : InaccuracyType.values()) {
            String k = t.name().toLowerCase(Locale.ROOT);
            inaccuracy.put(t, inacc.has(k) ? inacc.get(k).getAsFloat() : 0f);
        }
        JsonObject bullet = j.has("bullet") ? j.getAsJsonObject("bullet") : new JsonObject();
        damage = bullet.has("damage") ? bullet.get("damage").getAsFloat() : 0f;
        JsonObject extra = bullet.has("extra_damage") ? bullet.getAsJsonObject("extra_damage") : new JsonObject();
        headShotMultiplier = extra.has("head_shot_multiplier") ? extra.get("head_shot_multiplier").getAsFloat() : 1f;
        if (j.has("allow_attachment_types"))
            for (JsonElement t : j.getAsJsonArray("allow_attachment_types")) allowAttachmentTypes.add(AttachmentType.valueOf(t.getAsString().toUpperCase(Locale.ROOT)));
        else for (AttachmentType t : AttachmentType.values()) if (t != AttachmentType.NONE) allowAttachmentTypes.add(t);
    }

    public ResourceLocation getAmmoId() { return ammoId; }
    public int getAmmoAmount() { return ammoAmount; }
    public int[] getExtendedMagAmmoAmount() { return extendedMagAmmoAmount; }
    public Bolt getBolt() { return bolt; }
    public float getWeight() { return weight; }
    public List<FireMode> getFireModeSet() { return fireModeSet; }
    public GunReloadData getReloadData() { return reloadData; }
    public boolean useInventoryAmmo() { return useInventoryAmmo; }
    public Map<InaccuracyType, Float> getInaccuracy() { return inaccuracy; }
    public float getDamage() { return damage; }
    public float getHeadShotMultiplier() { return headShotMultiplier; }
    public Set<AttachmentType> getAllowAttachmentTypes() { return allowAttachmentTypes; }
}
