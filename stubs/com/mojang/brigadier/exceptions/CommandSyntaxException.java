// Stand-in for Mojang Brigadier's CommandSyntaxException (built from a message, not an exception type).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return super.getMessage(); }

    /// As Brigadier: "Unknown command at position 4: tick <--[HERE]" (the ten characters before the cursor).
    @Override public String getMessage() {
        if (input == null || cursor < 0) return getRawMessage();
        int from = Math.max(0, cursor - 10);
        return getRawMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
