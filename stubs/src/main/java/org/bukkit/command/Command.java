// Stand-in for Bukkit's Command: what an executor is handed for the command it runs.
package org.bukkit.command;

/**
 * Empty here; Bukkit's Command carries a name, aliases and usage.
 */
public abstract class Command {
}
