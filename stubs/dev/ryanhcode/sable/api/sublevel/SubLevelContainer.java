// Stand-in for Sable's per-level sub-level container.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final List<SubLevel> subLevels = new ArrayList<>();

    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    /** The level's sub-levels; the host adds to it as Sable loads them. */
    public List<SubLevel> getAllSubLevels() {
        return subLevels;
    }
}
