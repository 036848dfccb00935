// Stand-in for the Paper API: who holds a permission that isn't set on them.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || this == (op ? OP : NOT_OP);
    }
}
