// Stand-in for brigadier's CommandExceptionType: only what this project uses.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
