// Stand-in for Minecraft's ComponentSerialization: the Codec of Components (text/translate/with, style keys, extra).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class ComponentSerialization {
    private ComponentSerialization() {}

    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::write, ComponentSerialization::read);
    /** As stored in item components: the component's JSON as a string (plain text is read as a literal). */
    public static final Codec<Component> FLAT_CODEC = Codec.of(c -> JsonOps.INSTANCE.create(write(c)).toString(), o -> {
        if (!(o instanceof String s)) return read(o);
        // Text that is not JSON is read here as a literal, while Minecraft's flat codec reports a
        // parse error for it.
        try { return read(JsonOps.INSTANCE.plain(com.google.gson.JsonParser.parseString(s))); } catch (RuntimeException e) { return Component.literal(s); }
    });

    private static Object write(Component c) {
        MutableComponent m = (MutableComponent) c;
        if (m.text != null && m.getStyle().isEmpty() && m.getSiblings().isEmpty()) return m.text;
        Map<String, Object> out = new LinkedHashMap<>();
        if (m.text != null) out.put("text", m.text);
        else {
            out.put("translate", m.key);
            if (m.args.length > 0) {
                List<Object> with = new ArrayList<>();
                for (Object a : m.args) {
                    Object w = a instanceof Component ac ? write(ac) : a instanceof Number || a instanceof Boolean ? a : String.valueOf(a);
                    with.add(a instanceof Component && w instanceof String t ? Map.of("text", t) : w);
                }
                out.put("with", with);
            }
        }
        // Only the colour, the five formats and the font are written; click and hover events are
        // dropped, unlike Minecraft, which serializes them.
        Style s = m.getStyle();
        if (s.color != null) out.put("color", s.color.toString());
        if (s.bold != null) out.put("bold", s.bold);
        if (s.italic != null) out.put("italic", s.italic);
        if (s.underlined != null) out.put("underlined", s.underlined);
        if (s.strikethrough != null) out.put("strikethrough", s.strikethrough);
        if (s.obfuscated != null) out.put("obfuscated", s.obfuscated);
        if (s.font != null) out.put("font", s.font.toString());
        if (!m.getSiblings().isEmpty()) {
            List<Object> extra = new ArrayList<>();
            for (Component sibling : m.getSiblings()) extra.add(write(sibling));
            out.put("extra", extra);
        }
        return out;
    }

    private static Component read(Object o) {
        if (o instanceof String s) return Component.literal(s);
        if (o instanceof Number || o instanceof Boolean) return Component.literal(String.valueOf(o));
        if (o instanceof List<?> l) {
            if (l.isEmpty()) throw new IllegalArgumentException("Empty component list");
            MutableComponent first = read(l.get(0)).copy();
            for (int i = 1; i < l.size(); i++) first.append(read(l.get(i)));
            return first;
        }
        Map<?, ?> map = (Map<?, ?>) o;
        MutableComponent m;
        if (map.get("translate") instanceof String key) {
            List<Object> args = new ArrayList<>();
            if (map.get("with") instanceof List<?> with)
                for (Object a : with) args.add(a instanceof Map || a instanceof List ? read(a) : a);
            m = Component.translatable(key, args.toArray());
        } else {
            m = Component.literal(String.valueOf(map.containsKey("text") ? map.get("text") : ""));
        }
        // Click and hover events are always read as null here, whereas Minecraft reads them from
        // the JSON.
        Style s = new Style(color(map.get("color")), bool(map.get("bold")), bool(map.get("italic")), bool(map.get("underlined")),
            bool(map.get("strikethrough")), bool(map.get("obfuscated")), null, null,
            map.get("font") instanceof String f ? ResourceLocation.parse(f) : null);
        m.setStyle(s);
        if (map.get("extra") instanceof List<?> extra) for (Object e : extra) m.append(read(e));
        return m;
    }

    private static Boolean bool(Object o) { return o instanceof Boolean b ? b : o instanceof Number n ? n.intValue() != 0 : null; }

    private static TextColor color(Object o) {
        if (!(o instanceof String s)) return null;
        if (s.startsWith("#")) return TextColor.fromRgb(Integer.parseInt(s.substring(1), 16));
        ChatFormatting f = ChatFormatting.valueOf(s.toUpperCase(java.util.Locale.ROOT));
        return TextColor.fromLegacyFormat(f);
    }
}
