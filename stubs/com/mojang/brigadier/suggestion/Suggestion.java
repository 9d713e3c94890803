// Stand-in for Brigadier's Suggestion: one completion text for a range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange getRange, String getText, Message getTooltip) {
    public Suggestion(StringRange range, String text) { this(range, text, null); }

    public Suggestion expand(String command, StringRange range) {
        if (range.equals(getRange)) return this;
        String text = command.substring(range.getStart(), getRange.getStart()) + getText + command.substring(getRange.getEnd(), range.getEnd());
        return new Suggestion(range, text, getTooltip);
    }
}
