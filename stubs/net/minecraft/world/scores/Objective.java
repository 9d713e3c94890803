// Stand-in for Minecraft's Objective: a named scoreboard objective with display name and number format.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private final ObjectiveCriteria criteria;
    private Component displayName;
    private ObjectiveCriteria.RenderType renderType;
    private boolean displayAutoUpdate;
    private NumberFormat numberFormat;

    public Objective(Scoreboard scoreboard, String name, ObjectiveCriteria criteria, Component displayName,
                     ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
        this.displayAutoUpdate = displayAutoUpdate;
        this.numberFormat = numberFormat;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public ObjectiveCriteria getCriteria() { return criteria; }
    public Component getDisplayName() { return displayName; }
    /**
     * Each setter here only stores the value; Minecraft's setDisplayName, setRenderType and
     * setNumberFormat also call scoreboard.onObjectiveChanged.
     */
    public void setDisplayName(Component name) { displayName = name; }
    public ObjectiveCriteria.RenderType getRenderType() { return renderType; }
    public void setRenderType(ObjectiveCriteria.RenderType type) { renderType = type; }
    public boolean displayAutoUpdate() { return displayAutoUpdate; }
    public NumberFormat numberFormat() { return numberFormat; }
    public void setNumberFormat(NumberFormat format) { numberFormat = format; }
    public NumberFormat numberFormatOrDefault(NumberFormat fallback) { return numberFormat != null ? numberFormat : fallback; }
}
