// Stand-in for Brigadier's CommandSyntaxException: a parse or dispatch error worded as the game words it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
