// Stand-in for Sable's sub-level helpers: the chain of sub-levels joined by constraints.
package dev.ryanhcode.sable.api;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import dev.ryanhcode.sable.sublevel.SubLevel;

public final class SubLevelHelper {
    private SubLevelHelper() {}

    /** Every sub-level reachable from the given one through constraint links, itself included. */
    public static Collection<SubLevel> getConnectedChain(SubLevel subLevel) {
        Set<SubLevel> chain = new LinkedHashSet<>();
        Deque<SubLevel> queue = new ArrayDeque<>();
        queue.add(subLevel);
        while (!queue.isEmpty()) {
            SubLevel next = queue.poll();
            if (chain.add(next)) queue.addAll(next.getConstrained());
        }
        return chain;
    }
}
