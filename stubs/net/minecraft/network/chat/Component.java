// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without the siblings. */
    String ownText();

    @Override default String getString() { return FormattedText.super.getString(); }

    @Override default <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> r = consumer.accept(ownText());
        for (Component sibling : getSiblings()) {
            if (r.isPresent()) return r;
            r = sibling.visit(consumer);
        }
        return r;
    }

    @Override default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = consumer.accept(style, ownText());
        for (Component sibling : getSiblings()) {
            if (r.isPresent()) return r;
            r = sibling.visit(consumer, style);
        }
        return r;
    }

    /**
     * Casts this to MutableComponent, so a Component of any other class throws ClassCastException
     * here; Minecraft's plainCopy builds a new MutableComponent from the contents of any
     * Component.
     */
    default MutableComponent plainCopy() { return ((MutableComponent) this).plain(); }

    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        copy.getSiblings().addAll(getSiblings());
        return copy;
    }

    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, text) -> {
            parts.add(FormattedCharSequence.forward(text, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, null); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
